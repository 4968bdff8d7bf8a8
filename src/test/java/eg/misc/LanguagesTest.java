/*
 * Builds Languages over a temporary folder of code_Name.txt files and a folder of lang_*.zip
 * packs, and checks which language is chosen and which files fill the language menu. It also
 * checks how a registered window's components are translated. Keys in the files are a component's
 * name plus a property, such as plainLabel.text, combo.item.0 or panel.border.title. Choosing a
 * language in the menu retranslates the window and stores the short name in the settings.
 */
package eg.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.junit.Before;
import org.junit.Test;

public class LanguagesTest {

    private File langDir;
    private File zipDir;

    @Before
    public void setUp() throws Exception {
        langDir = Files.createTempDirectory("lang").toFile();
        zipDir = Files.createTempDirectory("zip").toFile();
        // The prefix before '_' is the short name, and the rest is the text shown in the language
        // menu.
        write("en_English.txt", "plainLabel.text=Text\n");
        write("de_Deutsch.txt", "plainLabel.text=Hallo\nbutton.text=Knopf\npanel.border.title=Rahmen\n"
                + "page.TabConstraints.tabTitle=Seite\ncombo.item.0=Eins\ncombo.item.1=Zwei\n"
                + "menu.text=Datei\nitem.text=Offnen\n");
        write("pl_Polski.txt", "plainLabel.text=Czesc\n");
    }

    private void write(String pName, String pText) throws Exception {
        Files.write(new File(langDir, pName).toPath(), pText.getBytes());
    }

    private ConfigSettings settings(String pLanguage) throws Exception {
        // The settings start from an empty temporary file, with no defaults resource.
        ConfigSettings settings = new ConfigSettings(File.createTempFile("cfg", ".cfg").getPath(), null);
        if (pLanguage != null) {
            settings.setValue("language", pLanguage);
        }
        return settings;
    }

    /**
     * pMenu takes either a JMenu or a JList. pCompileDate decides which zip packs count, and null
     * is passed when packs do not matter.
     */
    private Languages languages(Object pMenu, ConfigSettings pSettings, String pCompileDate) {
        return new Languages(pMenu, "testlang.Default", "testlang.Bind", langDir.getPath(), pSettings, "language",
                zipDir.getPath(), pCompileDate);
    }

    @Test
    public void configuredThenSystemThenEnglish() throws Exception {
        // user.language is changed for the test and always restored in finally, so later tests see
        // the real value.
        String system = System.getProperty("user.language");
        try {
            System.setProperty("user.language", "pl");
            // A configured language wins over the system one. Without a setting the system
            // language is used, and if neither has a file English is used.
            assertEquals("de", languages(new JMenu(), settings("de"), null).getShortName());
            assertEquals("pl", languages(new JMenu(), settings(null), null).getShortName());
            System.setProperty("user.language", "xx");
            assertEquals("en", languages(new JMenu(), settings("yy"), null).getShortName());
        } finally {
            System.setProperty("user.language", system);
        }
    }

    /**
     * Each pack holds one language file, whose only phrase is plainLabel.text=Zip.
     */
    private void zip(String pName, String pEntry) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zipDir, pName)))) {
            out.putNextEntry(new ZipEntry(pEntry));
            out.write("plainLabel.text=Zip\n".getBytes());
        }
    }

    @Test
    public void newestPackAfterTheCompileDateWins() throws Exception {
        // This pack is dated before the compile date, so it is ignored and the three text files
        // fill the menu.
        zip("lang_20250101.zip", "es_Espanol.txt");
        JMenu menu = new JMenu();
        languages(menu, settings("es"), "20260101");
        // no pack newer than the compile date: the text files
        assertEquals(3, menu.getItemCount());

        // Both packs are dated after the compile date. Only the newest is used, so the menu holds
        // just its one language and the phrases come from its entry.
        zip("lang_20270101.zip", "fr_Francais.txt");
        zip("lang_20261201.zip", "it_Italiano.txt");
        menu = new JMenu();
        Languages fromZip = languages(menu, settings("fr"), "20260101");
        assertEquals(1, menu.getItemCount());
        assertEquals("Francais", menu.getItem(0).getText());
        assertEquals("fr", fromZip.getShortName());
        assertEquals("Zip", fromZip.getValue("plainLabel.text", null));
    }

    @Test
    public void windowIsTranslatedAndChoiceKept() throws Exception {
        JMenu languageMenu = new JMenu();
        ConfigSettings settings = settings("en");
        Languages languages = languages(languageMenu, settings, null);
        // The menu lists the text files' languages as de, en, pl.
        assertEquals("Deutsch", languageMenu.getItem(0).getText());
        assertEquals("English", languageMenu.getItem(1).getText());
        assertEquals("Polski", languageMenu.getItem(2).getText());
        JList<String> list = new JList<String>();
        languages(list, settings, null);
        assertEquals(3, list.getModel().getSize());

        // The frame is built on the event thread, and every component's name is the key prefix
        // used in the language files.
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            JPanel panel = new JPanel();
            panel.setName("panel");
            panel.setBorder(BorderFactory.createTitledBorder("Frame"));
            JLabel label = new JLabel("Label");
            label.setName("plainLabel");
            // boundLabel has no key in any file, yet the test expects it to show the same text as
            // plainLabel in both languages.
            JLabel bound = new JLabel("Bound");
            bound.setName("boundLabel");
            // defaultOnly has no key in any file; its text is expected from the testlang.Default
            // bundle.
            JLabel fromDefault = new JLabel("x");
            fromDefault.setName("defaultOnly");
            JButton button = new JButton("Button");
            button.setName("button");
            JComboBox<String> combo = new JComboBox<String>(new String[]{"One", "Two"});
            combo.setName("combo");
            combo.setSelectedIndex(1);
            JTabbedPane tabs = new JTabbedPane();
            JPanel page = new JPanel();
            page.setName("page");
            tabs.addTab("Page", page);
            panel.add(label);
            panel.add(bound);
            panel.add(fromDefault);
            panel.add(button);
            panel.add(combo);
            panel.add(tabs);
            f.getContentPane().add(panel);
            JMenuBar bar = new JMenuBar();
            JMenu menu = new JMenu("File");
            menu.setName("menu");
            JMenuItem item = new JMenuItem("Open");
            item.setName("item");
            menu.add(item);
            bar.add(menu);
            f.setJMenuBar(bar);
            return f;
        });
        // Registering the frame and calling reload applies the current language, English.
        languages.addContainer(frame, false);
        onEdt(() -> languages.reload());
        assertEquals("Text", label(frame, 0).getText());
        assertEquals("Text", label(frame, 1).getText());
        assertEquals("From the default bundle", label(frame, 2).getText());

        // Clicking the first menu item, Deutsch, retranslates the registered frame, marks the item
        // selected and stores "de" in the settings.
        onEdt(() -> languageMenu.getItem(0).doClick());
        assertEquals("Hallo", label(frame, 0).getText());
        assertEquals("Hallo", label(frame, 1).getText());
        JPanel panel = (JPanel) frame.getContentPane().getComponent(0);
        assertEquals("Knopf", ((JButton) panel.getComponent(3)).getText());
        JComboBox<?> combo = (JComboBox<?>) panel.getComponent(4);
        assertEquals("Eins", combo.getItemAt(0));
        // Replacing the combo's items keeps the selected index.
        assertEquals(1, combo.getSelectedIndex());
        assertEquals("Seite", ((JTabbedPane) panel.getComponent(5)).getTitleAt(0));
        assertEquals("Rahmen", ((TitledBorder) panel.getBorder()).getTitle());
        assertEquals("Datei", frame.getJMenuBar().getMenu(0).getText());
        assertEquals("Offnen", frame.getJMenuBar().getMenu(0).getItem(0).getText());
        assertTrue(languageMenu.getItem(0).isSelected());
        assertEquals("de", settings.getValue("language"));

        // printPhrases writes to System.out, so output is captured in a buffer and System.out is
        // restored in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            languages.printPhrases();
        } finally {
            System.setOut(out);
        }
        String phases = printed.toString();
        assertTrue(phases.contains("plainLabel.text = Hallo"));
        assertTrue(phases.contains("button.text = Knopf"));
        assertTrue(phases.contains("combo.item.1 = Zwei"));
        assertTrue(phases.contains("item.text = Offnen"));
        assertTrue(phases.contains("panel.border.title = Rahmen"));
        onEdt(() -> frame.dispose());
    }

    /**
     * Returns the child at pIndex of the panel in the content pane, counted in the order the
     * children were added.
     */
    private static JLabel label(JFrame pFrame, int pIndex) {
        return (JLabel) ((JPanel) pFrame.getContentPane().getComponent(0)).getComponent(pIndex);
    }
}
