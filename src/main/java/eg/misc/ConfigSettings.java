package eg.misc;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.Timer;

/**
 * The program's settings file. Keys missing from the file take their values from the defaults
 * resource.
 */
public class ConfigSettings {

    private final String fileName;
    private final Properties properties;
    private final Timer saveTimer;

    /**
     * @param pFileName the settings file
     * @param pDefaultResource class path resource with the default values, or null
     */
    public ConfigSettings(String pFileName, String pDefaultResource) {
        fileName = pFileName;
        Properties defaults = new Properties();
        if (pDefaultResource != null) {
            try (InputStream in = ConfigSettings.class.getClassLoader().getResourceAsStream(pDefaultResource)) {
                defaults.load(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        properties = new Properties(defaults);
        try (InputStream in = new FileInputStream(pFileName)) {
            properties.load(in);
        } catch (Exception e) {
            // no settings file yet: the defaults hold
        }
        saveTimer = new Timer(300, ae -> save());
        saveTimer.setRepeats(false);
    }

    /**
     * @return the value, or null when the key is absent
     */
    public String getValue(String pKey) {
        return properties.getProperty(pKey);
    }

    public void setValue(String pKey, String pValue) {
        properties.setProperty(pKey, pValue);
    }

    /**
     * Writes the file shortly after, once for many calls.
     */
    public void saveLater() {
        saveTimer.restart();
    }

    private synchronized void save() {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            properties.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The box shows "1" or "0" of the key and writes it back when clicked.
     */
    public void addCheckBox(final JCheckBox pBox, final String pKey) {
        pBox.setSelected("1".equals(getValue(pKey)));
        pBox.addActionListener(ae -> {
            setValue(pKey, pBox.isSelected() ? "1" : "0");
            saveLater();
        });
    }
}
