/*
 * Drives a WaitingDialog owned by a visible frame, with one extra button registered as a blockade,
 * creating and disposing all of them on the event thread. Each id passed to on or onProgress is a
 * separate busy entry. The dialog stays shown, and the frame and blockade stay disabled, while any
 * entry is on. Tests also cover the cancel button, timed closing and offAll with one exempted id.
 * The last test checks ConfigSettings defaults, a bound check box and a delayed save.
 */
package eg.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;
import static testutil.Wait.until;

import eg.misc.ConfigSettings;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WaitingDialogTest {

    private JFrame frame;
    private JButton other;
    private WaitingDialog dialog;

    @Before
    public void setUp() throws Exception {
        onEdt(() -> {
            frame = new JFrame("parent");
            frame.setSize(300, 200);
            frame.setVisible(true);
            other = new JButton("other");
            dialog = new WaitingDialog(frame);
            dialog.addBlockade(other);
        });
    }

    @After
    public void tearDown() throws Exception {
        onEdt(() -> {
            dialog.dispose();
            frame.dispose();
        });
    }

    /**
     * Depth-first search by component name; the first match wins and null means none.
     */
    private static JButton findButton(Container pContainer, String pName) {
        for (Component c : pContainer.getComponents()) {
            if (c instanceof JButton && pName.equals(c.getName())) {
                return (JButton) c;
            }
            if (c instanceof Container) {
                JButton b = findButton((Container) c, pName);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void busyProgressAndBlockade() throws Exception {
        // Turning on id 1 shows the dialog and disables both the frame and the blockade.
        onEdt(() -> dialog.on(1, "Reading"));
        assertTrue(dialog.isOn(1));
        assertTrue(dialog.isVisible());
        assertFalse(frame.isEnabled());
        assertFalse(other.isEnabled());

        // onProgress returns a bar showing its value as a percentage. A second call with the same
        // id returns the same bar rather than a new one.
        JProgressBar bar = onEdt(() -> dialog.onProgress(2, "Writing"));
        onEdt(() -> bar.setValue(30));
        assertEquals("30 %", bar.getString());
        assertEquals(bar, onEdt(() -> dialog.onProgress(2, "again")));

        // off returns true only if the id was on. The frame stays disabled until the last id, 2,
        // goes off, and a second off(2) returns false.
        assertTrue(onEdt(() -> dialog.off(1)));
        assertFalse(frame.isEnabled());
        assertTrue(onEdt(() -> dialog.off(2)));
        assertFalse(onEdt(() -> dialog.off(2)));
        assertTrue(frame.isEnabled());
        assertTrue(other.isEnabled());
        assertFalse(dialog.isVisible());
    }

    @Test
    public void cancelTimedCloseAndOffAll() throws Exception {
        int[] calls = new int[2];
        onEdt(() -> dialog.onProgress(3, "Cancel me", frame, ae -> calls[0]++));
        // The dialog's cancel button is found by its component name, "cancelButton"; clicking it
        // calls the listener given to onProgress once.
        onEdt(() -> findButton(dialog.getContentPane(), "cancelButton").doClick());
        assertEquals(1, calls[0]);

        // With a delay of 300 ms, the entry closes by itself and calls its listener once.
        onEdt(() -> dialog.on(4, "Closing", 300, ae -> calls[1]++));
        until("timed close", 3000, () -> !dialog.isOn(4));
        assertEquals(1, calls[1]);
        // closed early and opened again: the old timer no longer closes it
        onEdt(() -> dialog.on(4, "Closing", 300, ae -> calls[1]++));
        onEdt(() -> dialog.off(4));
        onEdt(() -> dialog.on(4, "Again"));
        // 600 ms is twice the old timer's delay, so any effect of that timer would have shown by
        // now.
        Thread.sleep(600);
        assertTrue(dialog.isOn(4));
        assertEquals(1, calls[1]);
        onEdt(() -> dialog.off(4));

        onEdt(() -> {
            dialog.on(5, "five");
            dialog.on(6, "six");
            // Id 6 is exempt from offAll, so only it survives. The frame then stays disabled until
            // id 6 goes off.
            dialog.setOffAllDisabledId(6);
            dialog.offAll();
        });
        assertFalse(dialog.isOn(5));
        assertFalse(dialog.isOn(3));
        assertTrue(dialog.isOn(6));
        assertFalse(frame.isEnabled());
        onEdt(() -> dialog.off(6));
        assertTrue(frame.isEnabled());
    }

    @Test
    public void settingsKeepValuesAndFollowACheckBox() throws Exception {
        File file = File.createTempFile("settings", ".cfg");
        // Deleting the file makes ConfigSettings start from eco2/default.cfg, where checkUpdates
        // is "1" and language has no value.
        file.delete();
        ConfigSettings settings = new ConfigSettings(file.getPath(), "eco2/default.cfg");
        assertEquals("1", settings.getValue("checkUpdates"));
        assertEquals(null, settings.getValue("language"));
        JCheckBox box = new JCheckBox();
        onEdt(() -> settings.addCheckBox(box, "checkUpdates"));
        assertTrue(box.isSelected());
        // Clicking the bound box stores "0", the unchecked value.
        onEdt(() -> box.doClick());
        assertEquals("0", settings.getValue("checkUpdates"));
        settings.setValue("language", "de");
        settings.saveLater();
        // saveLater writes later, so the test polls for a non-empty file and then waits 100 ms
        // more before reading it back.
        until("saved", 3000, () -> file.length() > 0);
        Thread.sleep(100);

        ConfigSettings again = new ConfigSettings(file.getPath(), "eco2/default.cfg");
        assertEquals("0", again.getValue("checkUpdates"));
        assertEquals("de", again.getValue("language"));
        // This key was never set in this run, so its "0" comes from the defaults.
        assertEquals("0", again.getValue("lastCheckUpdateTime"));
    }
}
