package eco2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;
import static testutil.Wait.message;
import static testutil.Wait.until;

import ecu.EcuStandIn;
import eg.misc.LicenceFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testutil.EcuConnection;

/**
 * The program's jobs, through MainProgram as it joins the classes, with the ECU stand-in.
 */
public class ProgramJobsTest {

    /**
     * Serves the memory image from EcuConnection.IMAGE; tests change cells with set and read what
     * the program wrote with get, each taking an address and a byte width.
     */
    private EcuStandIn ecu;
    private File settingsFile;
    /**
     * Null until a test builds the program, which is why tearDown checks it before disposing.
     */
    private MainProgram mp;

    @Before
    public void setUp() throws Exception {
        ecu = new EcuStandIn(0, EcuConnection.IMAGE);
        settingsFile = File.createTempFile("eco2", ".cfg");
        Files.write(settingsFile.toPath(), ("ecuAddress=localhost:" + ecu.getPort() + "\n").getBytes());
    }

    @After
    public void tearDown() throws Exception {
        if (mp != null) {
            // Disposing on the event thread keeps Swing teardown off the test thread.
            onEdt(() -> mp.dispose());
        }
        ecu.close();
    }

    private void start() throws Exception {
        // The constructor builds Swing components, so it runs on the event thread; onEdt hands the
        // new instance back to the test thread.
        mp = onEdt(() -> new MainProgram(settingsFile.getPath()));
        until("connected and read", 5000, () -> mp.readManager.isConnectReadEnd() && mp.mem.settings.cylinders.getInt() == 8);
    }

    /** Reads config and settings again, as at a new connection. */
    private void reread() throws Exception {
        // Assertions after a reread can run at once, because this helper only returns once the
        // program reports the connect read finished again.
        onEdt(() -> mp.readManager.runConnectTasks());
        until("read again", 5000, () -> mp.readManager.isConnectReadEnd());
    }

    /** Lets two reading periods pass. */
    private void readings() throws Exception {
        // A fixed wait, not a condition: it lets periodic readings arrive, or gives the program
        // time to write something it should not.
        Thread.sleep(500);
    }

    @Test
    public void connectsAndReadsWithTheWaitingDialog() throws Exception {
        // One-element array so the listener lambda can set the flag; the |= keeps it true once any
        // showing window is the waiting dialog.
        boolean[] waiting = new boolean[1];
        mp = onEdt(() -> new MainProgram(settingsFile.getPath()));
        // The listener is added after construction but is expected to fire when the connect phase
        // begins, while the dialog is up.
        mp.readManager.addConnectBeginListener(ae -> {
            for (Window w : Window.getWindows()) {
                waiting[0] |= "waitingDialog".equals(w.getName()) && w.isShowing();
            }
        });
        until("connected and read", 5000, () -> mp.readManager.isConnectReadEnd());
        assertTrue(waiting[0]);
        assertTrue(mp.connectManager.getConnectState());
        assertEquals(0x1000, mp.mem.config.ecuType.getInt());
        assertEquals(8, mp.mem.settings.cylinders.getInt());
        assertEquals(2500, mp.mem.settings.rpmLow.getInt());
        // The window is expected to be disabled while connecting and to be enabled again once
        // reading ends.
        until("window enabled again", 2000, () -> mp.isEnabled());
    }

    @Test
    public void injectorsPanelFollowsTheEcu() throws Exception {
        start();
        // Visible level 4 and enabled level 3 are expected to follow the bytes placed at 0x0002
        // and 0x0102; the words at 0x020E and 0x0210 feed the injector states.
        ecu.set(0x0002, 1, 4);
        ecu.set(0x0102, 1, 3);
        ecu.set(0x020E, 2, 0b0001);
        ecu.set(0x0210, 2, 0b0010);
        reread();
        // Waiting for state 0b0010, the word set at 0x0210, shows the read has reached the
        // injector panel before the other checks run.
        until("states", 3000, () -> mp.ctrl.iface.injectorsActiveState.getStateTest() == 0b0010);
        assertEquals(4, mp.ctrl.iface.injectorsActiveVisible.getLevelVisible());
        // With visible level 4, the panel of injector index 4 (the fifth) is expected to be
        // detached, so its grandparent is null.
        assertEquals(null, mp.ctrl.checkBox.activeInjector[4].getParent().getParent());
        assertEquals(3, mp.ctrl.iface.injectorsActiveEnabled.getLevelEnabled());
        // Enabled level 3 leaves indices 0 to 2 enabled and index 3 disabled.
        assertTrue(mp.ctrl.checkBox.activeInjector[2].isEnabled());
        assertFalse(mp.ctrl.checkBox.activeInjector[3].isEnabled());
        // Each injector panel's colour shows its state: index 0 green, index 1 red, index 2 grey.
        assertEquals(new Color(78, 200, 46), mp.ctrl.checkBox.activeInjector[0].getParent().getBackground());
        assertEquals(new Color(253, 116, 116), mp.ctrl.checkBox.activeInjector[1].getParent().getBackground());
        assertEquals(new Color(155, 155, 155), mp.ctrl.checkBox.activeInjector[2].getParent().getBackground());
    }

    @Test
    public void injectorSwitchedToPetrol() throws Exception {
        start();
        assertTrue(mp.ctrl.checkBox.activeInjector[2].isSelected());
        // Deselecting injector index 2 clears bit 2 of the byte at 0x0104: 0xFF with bit 2 cleared
        // is 0xFB. Clicking again sets it back to 0xFF.
        onEdt(() -> mp.ctrl.checkBox.activeInjector[2].doClick());
        until("written", 3000, () -> ecu.get(0x0104, 1) == 0xFB);
        onEdt(() -> mp.ctrl.checkBox.activeInjector[2].doClick());
        until("written", 3000, () -> ecu.get(0x0104, 1) == 0xFF);
    }

    @Test
    public void carSettingsAndDualEcu() throws Exception {
        start();
        JComboBox<?> cylinders = mp.ctrl.comboBox.cylinderNumbers;
        assertEquals("8", cylinders.getSelectedItem());
        onEdt(() -> cylinders.setSelectedItem("6"));
        onEdt(() -> mp.ctrl.comboBox.petrolInjectionType.setSelectedIndex(2));
        // Both choices are written, cylinders to 0x0102 and injection-type index 2 to 0x0103; the
        // enabled injector level then follows the new count of 6.
        until("written", 3000, () -> ecu.get(0x0102, 1) == 6 && ecu.get(0x0103, 1) == 2);
        assertEquals(6, mp.ctrl.iface.injectorsActiveEnabled.getLevelEnabled());

        // a fresh start against an ECU of type 0x9000 selects "Dual", which the program adds for it
        onEdt(() -> mp.dispose());
        ecu.set(0x0000, 2, 0x9000);
        ecu.set(0x0102, 1, 4);
        Throwable[] thrown = new Throwable[1];
        // Exceptions on other threads, such as the event thread, would not fail the test by
        // themselves; the default handler is swapped to record them and restored in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        try {
            mp = onEdt(() -> new MainProgram(settingsFile.getPath()));
            // For this type the program is expected to write 3 to 0x0103 and select Dual, so
            // waiting for that byte shows the choice was made and stored.
            until("connected and Dual written", 5000, () -> mp.readManager.isConnectReadEnd() && ecu.get(0x0103, 1) == 3);
            JComboBox<?> fresh = mp.ctrl.comboBox.cylinderNumbers;
            assertEquals("Dual", mp.ctrl.comboBox.petrolInjectionType.getSelectedItem());
            assertFalse(mp.ctrl.comboBox.petrolInjectionType.isVisible());
            // For this type the cylinder list is expected to hold only 4 entries.
            assertEquals(4, fresh.getItemCount());
            assertEquals("4", fresh.getSelectedItem());
            assertFalse(mp.ctrl.checkBox.activeInjector[0].getParent().isVisible());
            // With 4 cylinders, one duo injector per two cylinders leaves duo indices 0 and 1
            // shown and index 2 hidden, while the single-injector panels are hidden.
            assertTrue(mp.ctrl.checkBox.activeInjectorDuo[1].getParent().isVisible());
            assertFalse(mp.ctrl.checkBox.activeInjectorDuo[2].getParent().isVisible());
            // choosing 4 cylinders again keeps one duo injector per two cylinders
            onEdt(() -> fresh.setSelectedItem("3"));
            // Going to 3 and back to 4 checks that the duo panels are recomputed from the count
            // and not left over from the 3-cylinder state.
            onEdt(() -> fresh.setSelectedItem("4"));
            assertFalse(mp.ctrl.checkBox.activeInjectorDuo[2].getParent().isVisible());
            // another ECU, with 8 cylinders and Sequential, puts the counts 5 to 8 back and drops "Dual"
            ecu.set(0x0000, 2, 0x1000);
            // After the reread, the same combo box object is expected to hold 8 entries again, and
            // the type list its 3 entries without Dual.
            ecu.set(0x0102, 1, 8);
            ecu.set(0x0103, 1, 0);
            reread();
            assertEquals(8, fresh.getItemCount());
            assertEquals("8", fresh.getSelectedItem());
            assertEquals(3, mp.ctrl.comboBox.petrolInjectionType.getItemCount());
            readings();
            assertEquals(8, ecu.get(0x0102, 1));
            assertEquals(0, ecu.get(0x0103, 1));
            // No uncaught exception may have been recorded on any thread across the rebuild and
            // reread.
            assertEquals(null, thrown[0]);
        } finally {
            // Restoring the previous handler keeps the recorder from affecting later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void startAndStopChoiceWritten() throws Exception {
        start();
        JComboBox<?> mode = mp.ctrl.comboBox.advStartStopMode;
        // The start/stop panel is expected to be shown for the image's type and features.
        assertTrue(mode.getParent().isVisible());
        onEdt(() -> mode.setSelectedItem("ON"));
        // Choosing ON is expected to write 1 into the byte at 0x0105.
        until("written", 3000, () -> ecu.get(0x0105, 1) == 1);
    }

    @Test
    public void serviceData() throws Exception {
        start();
        assertEquals("2026-11-20", mp.ctrl.label.srvLastDateValue.getText());
        assertEquals("1234-5678", mp.ctrl.label.srvLastPcIdValue.getText());
        assertEquals("A5C3", mp.ctrl.label.srvChecksum.getText());
        // The own-PC label is expected to match LicenceFile's id string for the machine running
        // the test.
        assertEquals(LicenceFile.getPcIdString(), mp.ctrl.label.srvThisPcIdValue.getText());
    }

    @Test
    public void visibilityByTypeAndFeatures() throws Exception {
        start();
        Component startStop = mp.ctrl.comboBox.advStartStopMode.getParent();
        assertTrue(startStop.isVisible());
        // Clearing the four-byte word at 0x0004 hides the panel. Bit 14 alone is not enough while
        // the type is 0x3000, but with type 0x6000 and that bit the panel shows again.
        ecu.set(0x0004, 4, 0);
        reread();
        assertFalse(startStop.isVisible());
        ecu.set(0x0004, 4, 1 << 14);
        ecu.set(0x0000, 2, 0x3000);
        reread();
        assertFalse(startStop.isVisible());
        ecu.set(0x0000, 2, 0x6000);
        reread();
        assertTrue(startStop.isVisible());
    }

    @Test
    public void valvetronicShowsMafOrObdLoad() throws Exception {
        start();
        // The oscilloscope's plot visibility is read by name through getPlot, next to the checkbox
        // visibility.
        eco2.diagrams.OscillDiagram osc = mp.ctrl.misc.oscillDiagram;
        assertTrue(mp.ctrl.checkBox.oscMapPressure.isVisible());
        assertFalse(mp.ctrl.checkBox.oscMaf.isVisible());
        // The plots switch some time after the read, so they are polled rather than asserted at
        // once.
        until("MAP plot only", 2000,
            () -> osc.getPlot("pressMap").visible && !osc.getPlot("maf").visible && !osc.getPlot("engineLoadOBD").visible);
        // Bits 14 and 20 at 0x0004, plus bit 14 at 0x0106, switch the load source from MAP
        // pressure to MAF, hiding one checkbox and showing the other.
        ecu.set(0x0004, 4, (1 << 14) | (1 << 20));
        ecu.set(0x0106, 2, 1 << 14);
        reread();
        assertFalse(mp.ctrl.checkBox.oscMapPressure.isVisible());
        assertTrue(mp.ctrl.checkBox.oscMaf.isVisible());
        assertFalse(mp.ctrl.checkBox.oscEngineLoadOBD.isVisible());
        until("MAF plot only", 2000,
            () -> !osc.getPlot("pressMap").visible && osc.getPlot("maf").visible && !osc.getPlot("engineLoadOBD").visible);
        // Clicking the MAF box turns the MAF plot off, and the plot's visible field is expected to
        // follow the click at once.
        onEdt(() -> mp.ctrl.checkBox.oscMaf.doClick());
        assertFalse(osc.getPlot("maf").visible);
        // A 1 at 0x010A moves the load source to OBD engine load; the MAF plot is expected to stay
        // off and the OBD plot to come on.
        ecu.set(0x010A, 1, 1);
        reread();
        assertFalse(mp.ctrl.checkBox.oscMaf.isVisible());
        assertTrue(mp.ctrl.checkBox.oscEngineLoadOBD.isVisible());
        until("OBD plot only", 2000, () -> !osc.getPlot("maf").visible && osc.getPlot("engineLoadOBD").visible);
    }

    @Test
    public void extraInjectionAreas() throws Exception {
        start();
        // With the image values the low-rpm area starts hidden.
        assertFalse(mp.ctrl.misc.mapTablePanel.getLowRpmArea().visible);
        // 0b10 at 0x0108, with 500 and 800 in the words at 0x010C and 0x0110, is expected to show
        // the low and high areas but not the medium one.
        ecu.set(0x0108, 2, 0b10);
        ecu.set(0x010C, 2, 500);
        ecu.set(0x0110, 2, 800);
        reread();
        assertTrue(mp.ctrl.misc.mapTablePanel.getLowRpmArea().visible);
        assertFalse(mp.ctrl.misc.mapTablePanel.getMedRpmArea().visible);
        assertTrue(mp.ctrl.misc.mapTablePanel.getHghRpmArea().visible);
        // A 1 at 0x010B is expected to hide the low area again.
        ecu.set(0x010B, 1, 1);
        reread();
        assertFalse(mp.ctrl.misc.mapTablePanel.getLowRpmArea().visible);
    }

    @Test
    public void liveReadings() throws Exception {
        start();
        // Raw values appear divided by one hundred: 1234 as 12.3 and 567 as 5.7, rounded to one
        // decimal, and 420 as 4.20 with two decimals.
        ecu.set(0x0220, 2, 1234);
        ecu.set(0x0232, 2, 567);
        ecu.set(0x0200, 2, 420);
        readings();
        until("labels", 2000, () -> "12.3".equals(mp.ctrl.label.readGasTimes[0].getText()));
        // The gas time at 0x0220 is expected in both the single and the duo label of injector 0;
        // the petrol calibration time of 2.80 comes from the image.
        assertEquals("12.3", mp.ctrl.label.readGasTimesDuo[0].getText());
        assertEquals("5.7", mp.ctrl.label.readPetrolTimes[1].getText());
        assertEquals("4.20", mp.ctrl.label.calibGasInjectionTime.getText());
        assertEquals("2.80", mp.ctrl.label.calibPetrolInjectionTime.getText());
    }

    /** Paints the chart at 230 x 140; called on the event thread. */
    private static BufferedImage paint(Component pChart) {
        // Uses the same 230 x 140 size as ChartTest, so the pixel mapping in painted applies.
        BufferedImage image = new BufferedImage(230, 140, BufferedImage.TYPE_INT_RGB);
        // Resizing and painting the live component directly gives a fixed layout; the white
        // background makes any non-white pixel count as drawn.
        pChart.setSize(230, 140);
        pChart.setBackground(Color.WHITE);
        pChart.paint(image.getGraphics());
        return image;
    }

    private static boolean painted(BufferedImage pImage, float pX, float pXEnd, float pY, float pYEnd) {
        // Maps a value to its pixel in the plot area, x 30..199 and y 119 up to 20, for axes
        // ending at pXEnd and pYEnd. For 800 of 8000 and 2.8 of 20: x = 30 + (int) 16.9 = 46 and y
        // = 119 - (int) 13.86 = 106.
        int x = 30 + (int) (169 * pX / pXEnd);
        int y = 119 - (int) (99 * pY / pYEnd);
        // Checks only this one pixel; the alpha byte is masked off before comparing with white.
        return (pImage.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
    }

    @Test
    public void calibrationPointerAndAssistant() throws Exception {
        start();
        onEdt(() -> mp.ctrl.checkBox.calibAdjustmentAssistant.setSelected(true));
        ecu.set(0x0202, 2, 1000);
        ecu.set(0x0208, 2, 125);
        // With 1000 at 0x0202 and 125 at 0x0208, the pointer is expected at the plot centre in
        // pure red: x = 30 + 169 / 2 = 114 and y = 119 - 99 / 2 = 70.
        until("pointer at 10 ms and 125 kPa", 3000,
            () -> new Color(paint(mp.ctrl.misc.calibrationDiagram).getRGB(30 + 169 / 2, 119 - 99 / 2)).equals(Color.RED));
        // The key event is handed to the listeners directly instead of being dispatched, so
        // keyboard focus does not matter.
        KeyEvent up = new KeyEvent(mp.ctrl.misc.calibrationDiagram, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
        onEdt(() -> {
            for (KeyListener l : mp.ctrl.misc.calibrationDiagram.getKeyListeners()) {
                l.keyPressed(up);
            }
        });
        // One Up press is expected to raise the calibration value at x = 10 to 1.01.
        assertEquals(1.01f, mp.ctrl.misc.calibrationDiagram.edit.plot.getY(10), 0.001);
    }

    @Test
    public void mapTraceAndPoints() throws Exception {
        start();
        // The trace and current point are expected at pixel (46, 106), while pixel (46, 45), the
        // value 15, stays white until an extra point is enabled.
        until("trace and current point", 3000, () -> painted(paint(mp.ctrl.misc.mapTableRes), 800, 8000, 2.8f, 20));
        assertFalse(onEdt(() -> painted(paint(mp.ctrl.misc.mapTableRes), 800, 8000, 15, 20)));
        // Bit 8 at 0x020C with 150 at 0x0206 adds the extra point at 15, which is pixel row 119 -
        // (int) 74.25 = 45.
        ecu.set(0x020C, 2, 1 << 8);
        ecu.set(0x0206, 2, 150);
        until("extra point", 3000, () -> painted(paint(mp.ctrl.misc.mapTableRes), 800, 8000, 15, 20));
    }

    @Test
    public void oscilloscopeRecords() throws Exception {
        start();
        // 950 at 0x020A is expected as the newest rpm sample.
        ecu.set(0x020A, 2, 950);
        readings();
        until("samples over time", 3000, () -> {
            eg.chart.Point[] rpm = mp.ctrl.misc.oscillDiagram.getPlotPoints("rpm");
            // An x that grows from the first to the last sample shows recording over time, not one
            // repeated point.
            return rpm.length > 1 && rpm[rpm.length - 1].x > rpm[0].x;
        });
        eg.chart.Point[] rpm = mp.ctrl.misc.oscillDiagram.getPlotPoints("rpm");
        assertEquals(950, rpm[rpm.length - 1].y, 0);
        // Turning rpm off is expected to leave the other plots, such as MAP pressure, on.
        onEdt(() -> mp.ctrl.checkBox.oscRpm.doClick());
        assertFalse(mp.ctrl.misc.oscillDiagram.getPlot("rpm").visible);
        assertTrue(mp.ctrl.misc.oscillDiagram.getPlot("pressMap").visible);
    }


    @Test
    public void saveAndLoadSettings() throws Exception {
        start();
        File file = File.createTempFile("settings", ".eco");
        // 0 is the expected result of a normal save and load; 2 is expected further down, when the
        // file is refused.
        assertEquals(0, mp.saveSettings(file));
        // Changing the ECU after saving lets the load show that it writes the saved 8 and 2500
        // back.
        ecu.set(0x0102, 1, 4);
        ecu.set(0x0112, 2, 1000);
        reread();
        assertEquals("4", mp.ctrl.comboBox.cylinderNumbers.getSelectedItem());
        assertEquals(0, (int) onEdt(() -> mp.loadSettings(file)));
        until("loaded into the ECU", 3000, () -> ecu.get(0x0102, 1) == 8 && ecu.get(0x0112, 2) == 2500);
        assertEquals("8", mp.ctrl.comboBox.cylinderNumbers.getSelectedItem());

        // a file of another layout is refused with a message
        ecu.set(0x0100, 2, 0x0200);
        // A different word at 0x0100 gives the ECU another layout, so the saved file no longer
        // fits it.
        ecu.set(0x0102, 1, 5);
        reread();
        int[] result = new int[1];
        // Uses invokeLater rather than onEdt because here loadSettings shows a modal message and
        // does not return until it is closed; the test closes it from its own thread.
        SwingUtilities.invokeLater(() -> result[0] = mp.loadSettings(file));
        until("message", 3000, () -> message() != null);
        onEdt(() -> message().dispose());
        until("result", 3000, () -> result[0] == 2);
        // The refused load leaves the ECU's 5 untouched.
        assertEquals(5, ecu.get(0x0102, 1));
    }

    @Test
    public void languageMenuTranslatesAndKeepsTheChoice() throws Exception {
        // The language file goes into the lang folder under the working directory before start, so
        // the menu built at startup lists it; the test expects the menu text Deutsch and the saved
        // choice de.
        File lang = new File("lang");
        lang.mkdirs();
        File german = new File(lang, "de_Deutsch.txt");
        Files.write(german.toPath(), "fileMenu.text=Datei\ncarTab.TabConstraints.tabTitle=Auto\n".getBytes());
        try {
            start();
            JMenu languageMenu = mp.getJMenuBar().getMenu(1);
            assertEquals("Deutsch", languageMenu.getItem(0).getText());
            onEdt(() -> languageMenu.getItem(0).doClick());
            assertEquals("Datei", mp.getJMenuBar().getMenu(0).getText());
            JTabbedPane tabs = (JTabbedPane) mp.getContentPane().getComponent(0);
            assertEquals("Auto", tabs.getTitleAt(0));
            // The save may happen after the click returns, so the settings file is polled; a read
            // failure counts as not yet saved.
            until("saved", 3000, () -> {
                try {
                    return new String(Files.readAllBytes(settingsFile.toPath())).contains("language=de");
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            // Only the file is deleted; the lang folder stays.
            german.delete();
        }
    }

    /**
     * Depth-first search through nested containers that returns the first JLabel whose text equals
     * pText, or null; it is package-private so UpdateJobsTest can use it on a dialog.
     */
    static JLabel findLabel(java.awt.Container pContainer, String pText) {
        for (Component c : pContainer.getComponents()) {
            if (c instanceof JLabel && pText.equals(((JLabel) c).getText())) {
                return (JLabel) c;
            }
            if (c instanceof java.awt.Container) {
                JLabel found = findLabel((java.awt.Container) c, pText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void windowHasItsSixTabs() throws Exception {
        start();
        JTabbedPane tabs = (JTabbedPane) mp.getContentPane().getComponent(0);
        assertEquals(6, tabs.getTabCount());
        assertNotNull(findLabel(tabs, "Number of cylinders"));
    }
}
