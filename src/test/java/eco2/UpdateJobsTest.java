package eco2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;
import static testutil.Wait.message;
import static testutil.Wait.until;

import ecu.EcuStandIn;
import eg.misc.LicenceFile;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import javax.swing.JFileChooser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testutil.EcuConnection;

import update.UpdateServer;

/**
 * The update jobs of the program, with the update server stand-in named in the settings.
 */
public class UpdateJobsTest {

    private static EcuStandIn ecu;
    private static UpdateServer server;
    private static MainProgram mp;

    /**
     * Creates parent folders as needed, so nested paths can be written into a fresh folder.
     */
    private static void write(File pFolder, String pPath, String pText) throws Exception {
        File file = new File(pFolder, pPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pText.getBytes());
    }

    /**
     * Deletes depth-first, files before their folder; listFiles returns null for a plain file or a
     * missing path, which ends the recursion.
     */
    private static void deleteFolder(File pFolder) {
        File[] files = pFolder.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolder(f);
            }
        }
        pFolder.delete();
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // Clears language files left in the working directory before the program starts.
        deleteFolder(new File("lang"));
        ecu = new EcuStandIn(0, EcuConnection.IMAGE);
        File folder = Files.createTempDirectory("server").toFile();
        // Holds the version, changelog entries separated by semicolons, and an eg_expert entry
        // that the first test checks against the licence file.
        write(folder, "version.properties", "ver=1.0.1\nfile=http://localhost/eco2.zip\nchangelog=Dual ECU;Map trace\neg_expert=1\n");
        write(folder, "lang/de_Deutsch.txt", "fileMenu.text=Datei\n");
        // The name of the downloaded zip checked in newerLanguagePackDownloaded is expected to
        // carry this modification time.
        new File(folder, "lang/de_Deutsch.txt").setLastModified(Timestamp.valueOf("2026-12-05 10:00:00").getTime());
        // A file under repo is expected to be fetched into the local lang folder.
        write(folder, "repo/lang/xx_Test.txt", "fileMenu.text=Test\n");
        server = new UpdateServer(0, folder);
        File settings = File.createTempFile("eco2", ".cfg");
        Files.write(settings.toPath(), ("ecuAddress=localhost:" + ecu.getPort() + "\nupdateServer=http://localhost:"
                + server.getPort() + "\n").getBytes());
        mp = onEdt(() -> new MainProgram(settings.getPath()));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        onEdt(() -> mp.dispose());
        server.close();
        ecu.close();
        deleteFolder(new File("lang"));
        deleteFolder(new File("data"));
    }

    @Test
    public void newerVersionOpensTheDialogAndRevokesAnOption() throws Exception {
        // The 20-second limits allow for update work that starts by itself after startup.
        until("update dialog", 20000, () -> mp.updateSoftwareDialog.isVisible());
        assertNotNull(ProgramJobsTest.findLabel(mp.updateSoftwareDialog.getContentPane(), "1.0.1"));
        assertNotNull(ProgramJobsTest.findLabel(mp.updateSoftwareDialog.getContentPane(), "Map trace"));
        String documents = new JFileChooser().getFileSystemView().getDefaultDirectory().getPath();
        File licence = new File(documents, "eg_expert.lic");
        // The licence file in the default documents folder is expected to exist but no longer pass
        // the check for this PC.
        assertTrue(licence.exists());
        assertFalse(LicenceFile.checkFile("eg_expert", LicenceFile.getPcId(), licence.getPath()));
    }

    @Test
    public void newerLanguagePackDownloaded() throws Exception {
        until("language pack dialog", 20000, () -> mp.updateLangDialog.isVisible());
        assertTrue(new File("lang/lang_20261205.zip").length() > 0);
    }

    @Test
    public void listedFilesFetched() throws Exception {
        // The message must be closed before the listed file is expected to arrive.
        until("update message", 20000, () -> message() != null);
        onEdt(() -> message().dispose());
        until("file", 3000, () -> new File("lang/xx_Test.txt").exists());
    }

}
