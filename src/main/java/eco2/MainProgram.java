/*
 * Builds the eco2 program in a set order, and the later steps depend on the earlier ones. First
 * the settings are read and the ECU chain is built: a TCP layer, a message layer over it, and
 * Memory over that. ConnectManager reopens the same TCP layer, and ReadManager reads cells on each
 * connect and every 200 ms. The window comes next, then every view hands its controls to the
 * shared Controls object, and only then do the visibility manager and the three binders read those
 * controls. Languages, which needs the menu from initComponents, and the update checks come last,
 * before the window is packed and shown.
 */
package eco2;

import eco2.binder.ControlsBind;
import eco2.binder.TimerBind;
import eco2.binder.VisibleBind;
import eco2.controls.Controls;
import eco2.diagrams.MapTableDiagram;
import eco2.memory.Memory;
import eco2.panels.AdvStartAndStopPanel;
import eco2.panels.CalibrationPanel;
import eco2.panels.CarSettingsPanel;
import eco2.panels.OscillPanel;
import eco2.panels.ServiceModificationPanel;
import eco2.panels.SwayActiveInjectorsPanel;
import eco2.visibility.VisibleManager;

import eg.common.debug.DebugInterface;
import eg.components.UpdateFileNotifier;
import eg.components.UpdateLangDialog;
import eg.components.UpdateSoftwareDialog;
import eg.components.WaitingDialog;
import eg.misc.ConfigSettings;
import eg.misc.Languages;
import eg.protocol.FileMemory;
import eg.protocol.ReadManager;
import eg.protocol.layers.MessageGenericLayer;
import eg.protocol.layers.TcpLayer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The start of eco2: reads the settings, joins the ECU memory, the connection and the views, and
 * shows the window.
 */
public class MainProgram extends JFrame
{
    /**
     * Used as the version named in saved settings files and as the current version for the update
     * checks.
     */
    public static final String VERSION = "1.0.0";
    /**
     * Passed to both Languages and UpdateLangDialog with the language directory.
     */
    public static final String COMPILE_DATE = "20261201";

    /**
     * Created before the constructor body runs, so every view and binder works on this one
     * instance.
     */
    public Controls ctrl = new Controls();
    public Memory mem;
    public ConnectManager connectManager;
    public int faceNr = 0;
    public ConfigSettings configSettings;
    public ReadManager readManager;
    public Languages languages;
    public UpdateSoftwareDialog updateSoftwareDialog;
    public UpdateLangDialog updateLangDialog;
    public UpdateFileNotifier updateFileNotifier;
    private FileMemory fileMemory;
    private JMenu languageMenu;
    /**
     * Filled by initComponents, so the constructor loop that uses it must come after that call.
     */
    private InterfaceControls[] views;

    /**
     * @param pSettingsFile the settings file
     */
    public MainProgram(String pSettingsFile)
    {
        configSettings = new ConfigSettings(pSettingsFile, "eco2/default.cfg");
        // The ecuAddress value must read host:port. For example, "localhost:5055" gives host
        // "localhost" and port 5055. A value without a colon fails on address[1], and a port that
        // is not a number throws NumberFormatException.
        String[] address = configSettings.getValue("ecuAddress").split(":");
        TcpLayer tcpLayer = new TcpLayer(address[0], Integer.parseInt(address[1]));
        MessageGenericLayer layer = new MessageGenericLayer(tcpLayer, 300, 2);
        mem = new Memory(layer);
        // Given the same TCP layer that the message layer wraps, so when it reopens the
        // connection, Memory can use it again.
        connectManager = new ConnectManager(tcpLayer);

        // The settings and config cells are read again on each new connection, so the views show
        // the ECU's current values.
        readManager = new ReadManager(connectManager);
        readManager.addConnectRead(mem.settings.memory);
        readManager.addConnectRead(mem.config.memory);
        // The readings cell is read every 200 ms, and each read adds one oscilloscope sample
        // stamped with the wall clock. The petrol time is divided by 100, so a raw 850 is plotted
        // as 8.5. ctrl.misc.oscillDiagram is looked up on each call, not when the lambda is
        // registered.
        readManager.addPeriodRead(200, mem.readings.memory, ae -> ctrl.misc.oscillDiagram.addSample(
                System.currentTimeMillis(), mem.readings.rpm.getInt(), mem.readings.petrolTime1.getInt() / 100f,
                mem.readings.pressMap.getInt(), mem.readings.maf.getInt(), mem.readings.engineLoadObd.getInt()));
        // Only the settings cell is added, so a saved file holds the settings and nothing else.
        fileMemory = new FileMemory("eco2 settings", "eco2 " + VERSION, readManager);
        fileMemory.addMemory(mem.settings.memory, 2);

        initComponents();
        // The dialog is shown when a connect read begins and hidden when it ends. The 1 passed to
        // both on and off pairs the two calls.
        final WaitingDialog waiter = new WaitingDialog(this);
        readManager.addConnectBeginListener(ae -> waiter.on(1, "Reading ECU settings"));
        readManager.addConnectEndListener(ae -> waiter.off(1));

        // Each view stores its components into ctrl here. The binders below read those fields, so
        // this loop must run before them.
        for (InterfaceControls view : views)
        {
            view.setControls(ctrl);
        }
        // No reference is kept; the manager is only given the three visibility objects, which are
        // then told which config variables to watch.
        new VisibleManager(ctrl.visibleEcuType, ctrl.visibleFeatures, ctrl.visibleExpertMode);
        ctrl.visibleEcuType.setEcuTypeVar(mem.config.ecuType);
        ctrl.visibleFeatures.setFeaturesVar(mem.config.firmFeatures);
        new VisibleBind().bind(this);
        new TimerBind().bind(this);
        new ControlsBind().bind(this);

        // Needs the languageMenu built in initComponents, and the translation keys it uses are the
        // component names set there.
        languages = new Languages(languageMenu, "eco2.lang.Default", null, "lang", configSettings, "language", "lang", COMPILE_DATE);
        languages.addContainer(this, false);
        // Reloaded after this window is added as a container, so its texts are translated.
        languages.reload();
        // Runs after Languages is built, because UpdateFileNotifier is given the languages object.
        startUpdates();

        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * The update checks, when the settings name an update server.
     */
    private void startUpdates()
    {
        String server = configSettings.getValue("updateServer");
        // With no server named, all three update fields stay null.
        if (server == null || server.isEmpty())
        {
            return;
        }
        // Prints the object, the method and the text, and drops the level.
        DebugInterface console = (pObject, pLevel, pMethod, pText) -> System.out.println(pObject + "." + pMethod + ": " + pText);
        // Updates are checked only when the value is exactly "1"; a missing or other value turns
        // the checks off.
        boolean check = "1".equals(configSettings.getValue("checkUpdates"));
        // The version URL is the server value followed by /version, and the language URL on the
        // next call is the server value followed by /lang.
        updateSoftwareDialog = new UpdateSoftwareDialog(this, server + "/version", VERSION, configSettings, "checkUpdates", "lastCheckUpdateTime");
        updateSoftwareDialog.setDebugInterface("updateSoftware", console);
        updateLangDialog = new UpdateLangDialog(this, server + "/lang", check, 0, "lang", COMPILE_DATE);
        updateLangDialog.setDebugInterface("updateLang", console);
        updateFileNotifier = new UpdateFileNotifier(this, server, languages, VERSION, check, 0, ".", ".", null, null);
        updateFileNotifier.setDebugInterface("updateFile", console);
        updateFileNotifier.addDirectory("lang", false, false, "fileUpdateLang.value", "Language files");
        updateFileNotifier.prepare(false);
    }

    /**
     * Saves the settings cell to the file.
     * @return 0 when saved
     */
    public int saveSettings(File pFile)
    {
        // Writes whatever the file layer has for the settings cell, which ReadManager keeps from
        // the ECU reads.
        return fileMemory.saveToFile(pFile);
    }

    /**
     * Loads the file into the ECU; a file that does not fit gets a message.
     * @return 0 when loading began
     */
    public int loadSettings(File pFile)
    {
        // Any non-zero result shows the message, and the result is still returned to the caller.
        int result = fileMemory.loadFromFileToDevice(pFile);
        if (result != 0)
        {
            JOptionPane.showMessageDialog(this, "The file does not fit the settings of this ECU.", "Load settings", JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    private void initComponents()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        JMenuItem saveMenuItem = new JMenuItem();
        JMenuItem loadMenuItem = new JMenuItem();
        languageMenu = new JMenu();
        JTabbedPane tabbedPane = new JTabbedPane();
        JPanel carPanel = new JPanel();
        CarSettingsPanel carSettingsPanel = new CarSettingsPanel();
        SwayActiveInjectorsPanel injectorsPanel = new SwayActiveInjectorsPanel();
        AdvStartAndStopPanel startAndStopPanel = new AdvStartAndStopPanel();
        JPanel advancedPanel = new JPanel();
        ServiceModificationPanel serviceModificationPanel = new ServiceModificationPanel();
        JPanel servicePanel = new JPanel();
        CalibrationPanel calibrationPanel = new CalibrationPanel();
        MapTableDiagram mapTableDiagram = new MapTableDiagram();
        OscillPanel oscillPanel = new OscillPanel();
        // Every panel here implements InterfaceControls, and the constructor hands ctrl to each
        // one in this order.
        views = new InterfaceControls[]{carSettingsPanel, injectorsPanel, startAndStopPanel,
            serviceModificationPanel, calibrationPanel, mapTableDiagram, oscillPanel};

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("eco2");
        setName("mainFrame");

        fileMenu.setText("File");
        fileMenu.setName("fileMenu");
        saveMenuItem.setText("Save settings...");
        saveMenuItem.setName("saveSettingsMenuItem");
        // Nothing happens when the dialog is cancelled, and the save result is ignored.
        saveMenuItem.addActionListener(ae -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                saveSettings(chooser.getSelectedFile());
            }
        });
        fileMenu.add(saveMenuItem);
        loadMenuItem.setText("Load settings...");
        loadMenuItem.setName("loadSettingsMenuItem");
        loadMenuItem.addActionListener(ae -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                loadSettings(chooser.getSelectedFile());
            }
        });
        fileMenu.add(loadMenuItem);
        menuBar.add(fileMenu);
        languageMenu.setText("Language");
        languageMenu.setName("languageMenu");
        menuBar.add(languageMenu);
        setJMenuBar(menuBar);

        carPanel.setName("carTab");
        carPanel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Car tab: the settings panel sits at the top and only stretches wide. The injectors panel
        // below it has weighty 1, so it takes all the extra height.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        carPanel.add(carSettingsPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        carPanel.add(injectorsPanel, gridBagConstraints);
        tabbedPane.addTab("Car", carPanel);

        advancedPanel.setName("advancedTab");
        advancedPanel.setLayout(new GridBagLayout());
        // With no gridx or gridy set, the panel takes the next free cell. weighty 1 with a
        // PAGE_START anchor keeps it at the top of the tab instead of centred.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        advancedPanel.add(startAndStopPanel, gridBagConstraints);
        tabbedPane.addTab("Advanced", advancedPanel);

        servicePanel.setName("serviceTab");
        servicePanel.setLayout(new GridBagLayout());
        // Cloned so the service tab uses the same layout as the advanced tab.
        servicePanel.add(serviceModificationPanel, gridBagConstraints.clone());
        tabbedPane.addTab("Service", servicePanel);

        calibrationPanel.setName("calibrationTab");
        tabbedPane.addTab("Calibration", calibrationPanel);
        tabbedPane.addTab("Map", mapTableDiagram);
        oscillPanel.setName("oscilloscopeTab");
        tabbedPane.addTab("Oscilloscope", oscillPanel);
        tabbedPane.setName("mainTabbedPane");
        // pack later sizes the window from this preferred size.
        tabbedPane.setPreferredSize(new java.awt.Dimension(820, 480));
        getContentPane().add(tabbedPane);
    }

    public static void main(String[] pArgs)
    {
        // With no argument, eco2.cfg in the working directory is used.
        final String settingsFile = pArgs.length > 0 ? pArgs[0] : "eco2.cfg";
        // The constructor shows the window with DISPOSE_ON_CLOSE, and this line then switches it
        // to EXIT_ON_CLOSE, so closing the main window ends the program.
        SwingUtilities.invokeLater(() -> new MainProgram(settingsFile).setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE));
    }
}
