package eg.protocol.layers;

/**
 * A message of MessageGenericLayer: its data, its reply and what is done with the outcome.
 */
public abstract class AbstractMessageType {

    public int priority;
    public byte[] txData;
    public byte[] rxData;
    /** a reply is awaited */
    public boolean confirmation;
    /** may be sent again */
    public boolean reTransmit;
    public boolean isConfirm;

    /**
     * Decides whether rxData is the reply to txData.
     */
    public abstract boolean isRxDataCorrect();

    /**
     * Called before a retransmission.
     */
    public void resend() {
    }

    public void confirm() {
    }

    public void noResponse() {
    }

    public void withoutConfirm() {
    }

    public String txString() {
        return hex(txData);
    }

    public String rxString() {
        return hex(rxData);
    }

    /**
     * Null gives an empty string; bytes print as "0A FF".
     */
    private static String hex(byte[] pData) {
        StringBuilder text = new StringBuilder();
        if (pData != null) {
            for (byte b : pData) {
                text.append(String.format("%02X ", b));
            }
        }
        return text.toString().trim();
    }
}
