/*
 * Drives MessageGenericLayer over ScriptedMedium, an in-memory AbstractLayer whose replies the
 * test controls. It checks confirmation, retransmission, no-response, statistics and queue order.
 * The layer calls send on its own thread and then waits for receive to return data that
 * isRxDataCorrect accepts. Message reports the result through one of three callbacks and counts
 * down its latch so the test can wait for it.
 */
package eg.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eg.protocol.layers.AbstractLayer;
import eg.protocol.layers.AbstractMessageType;
import eg.protocol.layers.MessageGenericLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * MessageGenericLayer over a scripted medium, for replies that are lost on purpose.
 */
public class MessageLayerTest {

    private MessageGenericLayer layer;

    @After
    public void tearDown() {
        layer.close();
    }

    /** A medium that records what is sent and answers with an echo while echo is on. */
    private static class ScriptedMedium extends AbstractLayer {
        /**
         * The first byte of each frame, in send order and including resends; this is the Message
         * id.
         */
        final List<Integer> sent = new ArrayList<Integer>();
        /**
         * Filled before the layer starts, or by echo or noise during send, and drained by receive.
         */
        final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
        volatile boolean echo;
        volatile boolean noise;
        /**
         * When set, send blocks until the latch opens, which holds the layer's thread on one
         * message while others queue up.
         */
        volatile CountDownLatch gate;

        public boolean isOpen() {
            return true;
        }

        public int send(byte[] pData) {
            try {
                if (gate != null) {
                    gate.await();
                }
            } catch (InterruptedException e) {
            }
            synchronized (sent) {
                sent.add((int) pData[0]);
            }
            // Noise adds a one-byte reply, 99, which matches no id used here.
            if (noise) {
                replies.add(new byte[]{99});
            }
            if (echo) {
                replies.add(pData);
            }
            return pData.length;
        }

        public byte[] receive(int pTimeout) {
            try {
                // Gives null when no data arrives within pTimeout ms.
                return replies.poll(pTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /**
     * The one-byte txData is the id, so a reply counts only when its first byte echoes that id.
     */
    private static class Message extends AbstractMessageType {
        final CountDownLatch done = new CountDownLatch(1);
        String outcome;

        Message(int pId, int pPriority, boolean pReTransmit, boolean pConfirmation) {
            txData = new byte[]{(byte) pId};
            priority = pPriority;
            reTransmit = pReTransmit;
            confirmation = pConfirmation;
        }

        /**
         * The stale 0 and the noise byte 99 never equal ids 1 to 5.
         */
        public boolean isRxDataCorrect() {
            return rxData[0] == txData[0];
        }

        public void confirm() {
            outcome = "confirm";
            done.countDown();
        }

        public void noResponse() {
            outcome = "noResponse";
            done.countDown();
        }

        public void withoutConfirm() {
            outcome = "withoutConfirm";
            done.countDown();
        }
    }

    @Test
    public void confirmationRetransmissionAndNoResponse() throws Exception {
        ScriptedMedium medium = new ScriptedMedium();
        // data already waiting in the medium when the layer starts
        medium.replies.add(new byte[]{0});
        // Built with 100 and 2: each attempt waits 100 ms, and a message may be sent again up to 2
        // times.
        layer = new MessageGenericLayer(medium, 100, 2);

        // The stale 0 does not match id 1 and no echo is on, so the message goes out 1 + 2 times
        // and ends with noResponse.
        Message lost = new Message(1, 0, true, true);
        assertTrue(layer.send(lost));
        assertTrue(lost.done.await(3, TimeUnit.SECONDS));
        assertEquals("noResponse", lost.outcome);
        assertEquals(List.of(1, 1, 1), medium.sent);

        // Without retransmission, a missing reply ends the message after one send.
        Message once = new Message(2, 0, false, true);
        layer.send(once);
        assertTrue(once.done.await(3, TimeUnit.SECONDS));
        assertEquals("noResponse", once.outcome);

        // Without confirmation, the message is sent once and ends with withoutConfirm, with no
        // waiting for a reply.
        Message free = new Message(3, 0, true, false);
        layer.send(free);
        assertTrue(free.done.await(3, TimeUnit.SECONDS));
        assertEquals("withoutConfirm", free.outcome);

        medium.echo = true;
        Message answered = new Message(4, 0, true, true);
        layer.send(answered);
        assertTrue(answered.done.await(3, TimeUnit.SECONDS));
        assertEquals("confirm", answered.outcome);
        assertEquals(List.of(1, 1, 1, 2, 3, 4), medium.sent);

        // Send counts every transmission, resends included, matching the six entries in sent. Lost
        // counts messages 1 and 2, and resend counts the two repeats of message 1.
        Statistic stat = layer.getStatistic();
        assertEquals(2, stat.getLost());
        assertEquals(2, stat.getResend());
        assertEquals(2, stat.getConfirm());
        assertEquals(6, stat.getSend());

        // unrelated data is no confirmation and does not cut the wait short
        medium.echo = false;
        medium.noise = true;
        // Each of the three sends gets only 99, which is rejected, so all three 100 ms waits pass;
        // 290 leaves 10 ms of slack.
        Message noisy = new Message(5, 0, true, true);
        long start = System.currentTimeMillis();
        layer.send(noisy);
        assertTrue(noisy.done.await(3, TimeUnit.SECONDS));
        assertEquals("noResponse", noisy.outcome);
        assertTrue(System.currentTimeMillis() - start >= 290);
    }

    @Test
    public void queueIsOrderedByPriority() throws Exception {
        ScriptedMedium medium = new ScriptedMedium();
        medium.echo = true;
        medium.gate = new CountDownLatch(1);
        // With 0 retransmissions each message is sent once.
        layer = new MessageGenericLayer(medium, 100, 0);
        Message first = new Message(9, 0, false, true);
        layer.send(first);
        // The sleep lets the layer's thread take message 9 and block in send, so the next three
        // are queued together.
        Thread.sleep(200);
        // queued while the first one is held in the medium; each add ages the queued ones by 10
        Message low = new Message(1, 0, false, true);
        Message high = new Message(2, 100, false, true);
        Message middle = new Message(3, 50, false, true);
        // Worked case: low is queued at 0. Adding high at 100 ages low to 10. Adding middle at 50
        // ages low to 20 and high to 110. Highest first gives 2, 3, 1.
        layer.send(low);
        layer.send(high);
        layer.send(middle);
        medium.gate.countDown();
        // low is sent last, so its latch covers all of them.
        assertTrue(low.done.await(3, TimeUnit.SECONDS));
        assertEquals(List.of(9, 2, 3, 1), medium.sent);

        // a closed layer refuses messages
        layer.close();
        // send on a closed layer returns false.
        assertTrue(!layer.send(new Message(5, 0, false, true)));
    }
}
