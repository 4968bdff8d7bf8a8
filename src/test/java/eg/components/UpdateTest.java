/*
 * Runs UpdateServer on a free port over a temporary folder whose files each test writes, then
 * points the update dialogs at its address and checks what they report, show, store and download.
 * UpdateSoftwareDialog is tested for its return codes (1 newer, 0 same, -1 unreadable), its timer
 * and its settings. UpdateLangDialog is tested for language pack downloads, and UpdateFileNotifier
 * for fetching listed files into a directory. setUp builds a fresh server and folder per test;
 * tearDown closes the server and disposes every window recorded in opened.
 */
package eg.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.message;
import static testutil.Wait.until;

import eg.misc.ConfigSettings;
import eg.misc.Languages;
import eg.misc.LicenceFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import update.UpdateServer;

/**
 * The update dialogs against the update server stand-in, serving a folder the test fills.
 */
public class UpdateTest {

    /**
     * The folder the server serves; write() puts files into it relative to this root.
     */
    private File folder;
    private UpdateServer server;
    private String url;
    /**
     * Each dialog a test creates is added here so tearDown can dispose it, even after a failed
     * assertion.
     */
    private final List<Window> opened = new ArrayList<Window>();

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        // Port 0 lets the system pick a free port; getPort returns the real one, which url is
        // built from.
        server = new UpdateServer(0, folder);
        url = "http://localhost:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.close();
        opened.forEach(Window::dispose);
    }

    /**
     * Creates parent directories first, so nested paths such as repo/lang/sub/de_Deutsch.txt can
     * be written.
     */
    private void write(String pPath, String pText) throws Exception {
        File file = new File(folder, pPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pText.getBytes());
    }

    /**
     * Each call uses its own temporary config file. pCheck is "1" or "0", and pLastCheck is in
     * seconds since the epoch, matching the currentTimeMillis() / 1000 values the tests compare
     * against.
     */
    private ConfigSettings settings(String pCheck, long pLastCheck) throws Exception {
        ConfigSettings settings = new ConfigSettings(File.createTempFile("cfg", ".cfg").getPath(), "eco2/default.cfg");
        settings.setValue("checkUpdates", pCheck);
        settings.setValue("lastCheckUpdateTime", String.valueOf(pLastCheck));
        return settings;
    }

    /**
     * Dialog for installed version "1.2.3" that reads url + "/version"; tests answer it by writing
     * version.properties into the served folder.
     */
    private UpdateSoftwareDialog software(ConfigSettings pSettings) {
        UpdateSoftwareDialog dialog = new UpdateSoftwareDialog(null, url + "/version", "1.2.3", pSettings,
                "checkUpdates", "lastCheckUpdateTime");
        opened.add(dialog);
        return dialog;
    }

    /**
     * Depth-first search of the whole component tree. A JLabel is itself a Container, so its
     * children are searched too.
     */
    private static List<JLabel> labels(Container pContainer) {
        List<JLabel> labels = new ArrayList<JLabel>();
        for (Component c : pContainer.getComponents()) {
            if (c instanceof JLabel) {
                labels.add((JLabel) c);
            }
            if (c instanceof Container) {
                labels.addAll(labels((Container) c));
            }
        }
        return labels;
    }

    @Test
    public void newerVersionOpensTheDialogAndRevokesLicences() throws Exception {
        // The changelog holds two entries separated by ';', and the test expects each as its own
        // label. eg_debug=1 is what the later licence assertions depend on.
        write("version.properties", "ver=1.3.0\nfile=" + url + "/setup.exe\nchangelog=Faster reads;New map\neg_debug=1\n");
        ConfigSettings settings = settings("1", 0);
        UpdateSoftwareDialog dialog = software(settings);
        // Taken before the check, so the stored lastCheckUpdateTime must be at least this many
        // seconds.
        long before = System.currentTimeMillis() / 1000;
        assertEquals(1, dialog.checkForUpdate());
        until("dialog", 3000, () -> dialog.isVisible());
        List<String> texts = labels(dialog.getContentPane()).stream().map(JLabel::getText).toList();
        assertTrue(texts.containsAll(List.of("1.2.3", "1.3.0", "Faster reads", "New map")));
        assertTrue(Integer.parseInt(settings.getValue("lastCheckUpdateTime")) >= before);

        // The licence is expected in the chooser's default directory, under the user's home. After
        // the check it must no longer pass LicenceFile.checkFile for this PC id.
        String documents = new JFileChooser().getFileSystemView().getDefaultDirectory().getAbsolutePath();
        assertTrue(documents.startsWith(System.getProperty("user.home")));
        File licence = new File(documents, "eg_debug.lic");
        assertTrue(licence.exists());
        assertFalse(LicenceFile.checkFile("eg_debug", LicenceFile.getPcId(), licence.getPath()));

        // An equal version returns 0 and shows nothing; an empty ver value returns -1.
        write("version.properties", "ver=1.2.3\nfile=x\n");
        UpdateSoftwareDialog same = software(settings("1", 0));
        assertEquals(0, same.checkForUpdate());
        assertFalse(same.isVisible());
        write("version.properties", "ver=\n");
        assertEquals(-1, same.checkForUpdate());
    }

    @Test
    public void timerChecksOnlyWhenOnAndNotWithinTheHour() throws Exception {
        // 1.2.4 is newer than 1.2.3, so any check that actually runs opens its dialog.
        write("version.properties", "ver=1.2.4\nfile=x\n");
        long now = System.currentTimeMillis() / 1000;
        // off has checks disabled; recent was checked 600 s ago, within the hour; due was checked
        // 7200 s ago, two hours back.
        ConfigSettings off = settings("0", 0);
        ConfigSettings recent = settings("1", now - 600);
        ConfigSettings due = settings("1", now - 7200);
        UpdateSoftwareDialog offDialog = software(off);
        UpdateSoftwareDialog recentDialog = software(recent);
        UpdateSoftwareDialog dueDialog = software(due);
        // the timer's check fills the dialog on the event thread
        List<Boolean> onEdt = new ArrayList<Boolean>();
        // The listeners are attached before the timer fires. The test expects exactly two label
        // text changes, both made on the event dispatch thread.
        for (JLabel label : labels(dueDialog.getContentPane())) {
            label.addPropertyChangeListener("text", pe -> onEdt.add(SwingUtilities.isEventDispatchThread()));
        }
        // The 15 s limit leaves time for the dialogs' timer to fire.
        until("the timer's check", 15000, () -> dueDialog.isVisible());
        assertEquals(List.of(true, true), onEdt);
        assertFalse(offDialog.isVisible());
        assertFalse(recentDialog.isVisible());
        // The stored times are unchanged, which shows no check ran for off or recent.
        assertEquals("0", off.getValue("lastCheckUpdateTime"));
        assertEquals(String.valueOf(now - 600), recent.getValue("lastCheckUpdateTime"));
    }

    @Test
    public void newerLanguagePackIsDownloaded() throws Exception {
        write("lang/de_Deutsch.txt", "a.text=b\n");
        // The file's last-modified date names the downloaded pack, as lang_ followed by yyyyMMdd.
        new File(folder, "lang/de_Deutsch.txt").setLastModified(java.sql.Timestamp.valueOf("2026-06-15 12:00:00").getTime());
        File local = Files.createTempDirectory("lang").toFile();
        // The last argument is a date later than the served file, so the check returns 0 and
        // nothing is downloaded.
        UpdateLangDialog older = new UpdateLangDialog(null, url + "/lang", true, 0, local.getPath(), "20270101");
        opened.add(older);
        assertEquals(0, older.checkForUpdate());
        assertEquals(0, local.list().length);

        // A date earlier than the served file makes the check return 1 and write the pack into
        // local.
        UpdateLangDialog dialog = new UpdateLangDialog(null, url + "/lang", true, 0, local.getPath(), "20260101");
        opened.add(dialog);
        assertEquals(1, dialog.checkForUpdate());
        File pack = new File(local, "lang_20260615.zip");
        assertTrue(pack.length() > 0);
        until("dialog", 3000, () -> dialog.isVisible());
        assertTrue(dialog.getLastCheckTime() > 0);
        // the pack is there already
        assertEquals(0, dialog.checkForUpdate());
    }

    @Test
    public void filesOfTheInfoListAreFetchedIntoTheDirectory() throws Exception {
        // The server holds two files under repo/lang, one in a subdirectory. The install folder
        // holds pl_Polski.txt and the target holds old.txt, so the test can see what is copied and
        // what is removed.
        write("repo/lang/en_English.txt", "x.text=English\n");
        write("repo/lang/sub/de_Deutsch.txt", "x.text=Deutsch\n");
        File target = Files.createTempDirectory("target").toFile();
        File install = Files.createTempDirectory("install").toFile();
        new File(install, "lang").mkdirs();
        Files.write(new File(install, "lang/pl_Polski.txt").toPath(), "x.text=Polski\n".getBytes());
        new File(target, "lang").mkdirs();
        Files.write(new File(target, "lang/old.txt").toPath(), "old".getBytes());
        Languages languages = new Languages(null, "eco2.lang.Default", null, "none");

        UpdateFileNotifier notifier = new UpdateFileNotifier(null, url, languages, "1.0", true, 0,
                target.getPath(), install.getPath(), null, null);
        // without an info list the install folder's files are copied
        notifier.addDirectory("lang", true, true, "fileUpdateLang.value", "Language files");
        // addDirectory already copied the install folder's file into the target.
        assertTrue(new File(target, "lang/pl_Polski.txt").exists());

        // The one-element array carries the result out of the lambda. The check runs on its own
        // thread because it shows a message, which the test closes before joining.
        int[] result = new int[1];
        Thread check = new Thread(() -> result[0] = notifier.checkForUpdate());
        check.start();
        until("message", 10000, () -> message() != null);
        assertTrue(message().isVisible());
        message().dispose();
        check.join(5000);
        // 1 means files were fetched, with the server's content and its subdirectory.
        assertEquals(1, result[0]);
        assertEquals("x.text=English\n", new String(Files.readAllBytes(new File(target, "lang/en_English.txt").toPath())));
        assertTrue(new File(target, "lang/sub/de_Deutsch.txt").exists());
        // an exact directory keeps only the listed files
        assertFalse(new File(target, "lang/old.txt").exists());
        // The file copied from the install folder is removed as well, because the info list does
        // not contain it.
        assertFalse(new File(target, "lang/pl_Polski.txt").exists());
    }

}
