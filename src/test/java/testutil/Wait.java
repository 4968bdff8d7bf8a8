package testutil;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers of the tests: run on the Swing event thread, wait for a condition.
 */
public class Wait {

    /**
     * Runs the call on the Swing event thread and waits for it; it must not be called from that
     * thread, where invokeAndWait throws. Any Exception of the call is rethrown as is, while an
     * Error reaches the caller wrapped by invokeAndWait.
     */
    public static <T> T onEdt(Callable<T> pCall) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = pCall.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static void onEdt(Runnable pRun) throws Exception {
        SwingUtilities.invokeAndWait(pRun);
    }

    /**
     * Waits until the condition, checked on the event thread, holds; fails after pMs.
     */
    public static void until(String pWhat, long pMs, BooleanSupplier pCondition) throws Exception {
        // The condition is checked at least once even when pMs is 0. Failure comes only after the
        // deadline has passed with the condition still false, about every 20 ms plus the event
        // thread's delay.
        long end = System.currentTimeMillis() + pMs;
        while (!onEdt(() -> pCondition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + pWhat);
            }
            Thread.sleep(20);
        }
    }

    /**
     * @return the message dialog showing, or null
     */
    public static JDialog message() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                return (JDialog) w;
            }
        }
        return null;
    }
}
