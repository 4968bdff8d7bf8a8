/*
 * Checks an update server for a newer program version and, if one is found, shows a non-modal
 * dialog with both version numbers, a change log and a download link. The constructor builds the
 * widgets, wires the link and buttons, and starts a one-shot daemon timer that calls
 * checkForUpdate unless checks are switched off or the last check was under an hour ago.
 * checkForUpdate sends the version and licence flags to the server and reads back a properties
 * reply. It stores the offered version and file link, records the check time, and posts the dialog
 * updates to the Swing event thread.
 */
package eg.components;

import eg.common.Base64;
import eg.common.debug.Debug;
import eg.common.debug.DebugInterface;
import eg.misc.ConfigSettings;
import eg.misc.LicenceFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class UpdateSoftwareDialog extends JDialog {

	private Frame parent;

	private Debug debug;
	private String serverUrl;
	private String progVer;
	private ConfigSettings configSettings;
	private String paramCheckForUpdates;
	private String paramLastCheckUpdateTime;

	/**
	 * Version string from the server's "ver" property; set by checkForUpdate and shown in
	 * updateVerLabel.
	 */
	private String onServerVer;
	/**
	 * Download address from the server's "file" property; both the link label and the download
	 * button open it, so it must be set by a successful checkForUpdate before either is used.
	 */
	protected String fileUrl;

	public UpdateSoftwareDialog(
			Frame pParent,
			String pServerUrl,
			String pProgVer,
			ConfigSettings pConfigSettings,
			String pParamCheckForUpdates,
			String pParamLastCheckUpdateTime) {
		// False makes the dialog non-modal, so the parent frame stays usable while it is open.
		super(pParent, false);
		parent = pParent;
		serverUrl = pServerUrl;
		progVer = pProgVer;
		configSettings = pConfigSettings;
		paramCheckForUpdates = pParamCheckForUpdates;
		paramLastCheckUpdateTime = pParamLastCheckUpdateTime;
		// Must run before the listeners and the checkbox setup below, because it creates every
		// widget field they use.
		initComponents();
		debug = new Debug();
		downloadButton.requestFocusInWindow();
		// A click on the link label opens fileUrl in the system browser, like the download button;
		// any failure is only printed.
		linkLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					Desktop.getDesktop().browse(new URI(fileUrl));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		downloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					Desktop.getDesktop().browse(new URI(fileUrl));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});
		// With a config key the checkbox is handed to configSettings under that key. Without one
		// it is hidden, and the timer skips the on/off test and fires after 2 s instead of 10 s.
		if (paramCheckForUpdates != null) {
			configSettings.addCheckBox(jCheckBox1, paramCheckForUpdates);
		} else {
			jCheckBox1.setVisible(false);
		}
		long timerDelay = 10000;
		if (paramCheckForUpdates == null) {
			timerDelay = 2000;
		}
		// Daemon timer, so a pending check never keeps the JVM alive; it fires once after
		// timerDelay ms.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				if ( (paramCheckForUpdates != null) &&
				     configSettings.getValue(paramCheckForUpdates).equals("0") ) {
					debug.debug(Debug.LEVEL_DEBUG, "timer", "aktualizacje wylaczone.");
					return;
				}
				// Times are whole seconds since the epoch. Example: last check 1000 and now 3000
				// gives 4600 > 3000, so the check is skipped and 33 minutes is logged.
				int lastCheckTime = Integer.valueOf(configSettings.getValue(paramLastCheckUpdateTime));
				int nowTime = (int)(System.currentTimeMillis() / 1000);
				if (lastCheckTime + 3600 > nowTime) {
					debug.debug(Debug.LEVEL_DEBUG, "timer",
							"ostatnie sprawdzanie aktualizacji mialo miejsce %d min temu.",
							(nowTime - lastCheckTime) / 60);
					return;
				}
				checkForUpdate();
			}
		}, timerDelay);
	}

	public void setDebugInterface(String pObjectName, DebugInterface pInterface) {
		debug.setDebugInterface(pObjectName, pInterface);
	}

	/**
	 * Returns -1 if the request fails or the reply lacks "ver" or "file", 1 if the server version
	 * is newer (the dialog is then shown), and 0 otherwise. It can run off the event thread (the
	 * timer calls it), so all widget changes go through invokeLater.
	 */
	public int checkForUpdate() {
		Properties fileInfo = new Properties();
		JFileChooser jfc = new JFileChooser();
		String myDocumentsDir = jfc.getFileSystemView().getDefaultDirectory().getAbsolutePath();
		int pcId = LicenceFile.getPcId();
		String developLic;
		// Each licence flag is "1" if the matching .lic file in the user's default documents
		// folder passes checkFile for this pcId, else "0".
		if (LicenceFile.checkFile("eg_develop", pcId, myDocumentsDir + "/eg_develop.lic")) {
			developLic = "1";
		} else {
			developLic = "0";
		}
		String debugLic;
		if (LicenceFile.checkFile("eg_debug", pcId, myDocumentsDir + "/eg_debug.lic")) {
			debugLic = "1";
		} else {
			debugLic = "0";
		}
		String expertLic;
		if (LicenceFile.checkFile("eg_expert", pcId, myDocumentsDir + "/eg_expert.lic")) {
			expertLic = "1";
		} else {
			expertLic = "0";
		}
		debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "sprawdzanie dostepnosci aktualizacji.");
		try {
			String dataJson = "{\"ver\":\"" + progVer + "\"," +
					"\"user\":\"" + System.getProperty ("user.name") + "\"," +
					"\"pcid\":\"" + LicenceFile.getPcIdString() + "\"," +
					"\"develop\":\"" + developLic + "\"," +
					"\"debug\":\"" + debugLic + "\"," +
					"\"expert\":\"" + expertLic + "\"" +
					"}";
			debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", dataJson);
			// The JSON is Base64-encoded into the query, and then every space in the whole URL,
			// server part included, becomes an underscore.
			String strUrl = serverUrl + "?repository&values=" + Base64.encode(dataJson.getBytes());
			strUrl = strUrl.replace(' ', '_');
			debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", strUrl);
			URLConnection openConnection = (new URL(strUrl)).openConnection();
			openConnection.addRequestProperty("User-Agent", "Acme software");
			// The reply is parsed as a java.util.Properties text (key=value lines), and the stream
			// is closed by try-with-resources.
			try (InputStream in = openConnection.getInputStream()) {
				fileInfo.load(in);
			}
		} catch (FileNotFoundException fnfe) {
			debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "plik z informacjami o dostepnej wersji nie istnieje.");
			return -1;
		} catch (UnknownHostException uhe) {
			debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "nie mozna polaczyc sie z serwerem aktualizacji.");
			return -1;
		} catch(IOException eio){
			debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "403 - Brak dostępu na serwer.");
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		onServerVer = fileInfo.getProperty("ver");
		fileUrl = fileInfo.getProperty("file");
		// A null or empty version or file link ends the check with -1 before the check time is
		// saved, so the next timer run tries again.
		if (	(onServerVer == null) ||
				(onServerVer.length() == 0) ||
				(fileUrl == null) ||
				(fileUrl.length() == 0)	) {
			return -1;
		}
		debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "dostepna wersja oprogramowania: %s", onServerVer);
		// The last-check time is stored only after a usable reply; this is the value the hourly
		// limit in the timer compares against.
		configSettings.setValue(
				paramLastCheckUpdateTime,
				String.valueOf((int)(System.currentTimeMillis() / 1000)));
		configSettings.saveLater();

		// serwer moze zazadac usuniecia pliku licencji danej opcji
		try {
			// Each property is tested on its own. If it is absent, getProperty gives null, and the
			// empty catch ignores the exception, so a missing key does not stop the other two.
			// When the value is "1", genKey is called for that option with pcId 0.
			if(fileInfo.getProperty("eg_develop").equals("1")) {
				debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "delete DEVELOP");
				LicenceFile.genKey("eg_develop", 0, myDocumentsDir + "/eg_develop.lic");
			}
		} catch (Exception e) {}
		try {
			if(fileInfo.getProperty("eg_debug").equals("1")) {
				debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "delete DEBUG");
				LicenceFile.genKey("eg_debug", 0, myDocumentsDir + "/eg_debug.lic");
			}
		} catch (Exception e) {}
		try {
			if(fileInfo.getProperty("eg_expert").equals("1")) {
				debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "delete EXPERT");
				LicenceFile.genKey("eg_expert", 0, myDocumentsDir + "/eg_expert.lic");
			}
		} catch (Exception e) {}
		// the dialog is filled and shown on the event thread
		final String changelog = fileInfo.getProperty("changelog");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (changelog != null) {
					changelogTextPanel.removeAll();
					// Entries are separated by ';' and empty pieces are skipped. For example "Fix
					// A;;Fix B" gives two labels, and a text with no non-empty piece hides the
					// change-log panel.
					String[] lines = changelog.split(";");
					for (String line : lines) {
						if (line.length() > 0) {
							changelogTextPanel.add(new JLabel(line));
						}
					}
					changelogMainPanel.setVisible(changelogTextPanel.getComponentCount() > 0);
				} else {
					changelogMainPanel.setVisible(false);
				}
			}
		});
		// The comparison is numeric via getVerNr, so "1.10.0" counts as newer than "1.9.0", though
		// a plain string comparison would not.
		if (getVerNr(onServerVer) > getVerNr(progVer)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progVerLabel.setText(progVer);
					updateVerLabel.setText(onServerVer);
					// pack runs after the labels get their real texts so the dialog is sized to
					// them, and it is then centred on the parent frame.
					pack();
					setLocationRelativeTo(parent);
					setVisible(true);
				}
			});
			return 1;
		}
		return 0;
	}

	/**
	 * Packs a dotted version into one int, with the rightmost part weighted 1, the next 1000, and
	 * so on. Example: "1.2.3-beta" loses its "-beta", then gives 3 + 2*1000 + 1*1000000 = 1002003.
	 * Ordering holds only while each part is below 1000. Any part that is not a number makes the
	 * result 0.
	 */
	private int getVerNr(String pVer) {
		int retVal = 0;
		int m = 1;
		try {
			while (pVer.length() > 0) {
				// Cuts a trailing "-suffix" on each pass; a '-' at index 0 is left, and
				// Integer.valueOf then reads it as a sign.
				int i = pVer.lastIndexOf('-');
				if (i > 0) {
					pVer = pVer.substring(0, i);
				}
				i = pVer.lastIndexOf('.');
				if (i == -1) {
					return retVal + (Integer.valueOf(pVer) * m);
				}
				// Adds the part after the last dot at the current weight, then drops it and moves
				// the weight up by 1000 for the next part to the left.
				retVal += Integer.valueOf(pVer.substring(i + 1)) * m;
				m *= 1000;
				pVer = pVer.substring(0, i);
			}
		} catch (Exception e) {
			return 0;
		}
		return retVal;
	}

	/**
	 * Builds the layout. gradientPanel1 holds, top to bottom, the link (row 0), the version grid
	 * (row 1), the checkbox (row 2), the change log (row 3) and the buttons (row 4).
	 */
	private void initComponents() {
		gradientPanel1 = new GradientPanel();
		linkLabel = new JLabel();
		jCheckBox1 = new JCheckBox();
		jPanel1 = new JPanel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		progVerLabel = new JLabel();
		updateVerLabel = new JLabel();
		jPanel2 = new JPanel();
		cancelButton = new JButton();
		downloadButton = new JButton();
		changelogMainPanel = new JPanel();
		changelogScrollPane = new JScrollPane();
		changelogTextPanel = new JPanel();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Update");
		setName("updateDialog");
		getContentPane().setLayout(new GridBagLayout());
		gradientPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		gradientPanel1.setEnabledGradient(false);
		gradientPanel1.setEndColor(new Color(220, 220, 236));
		gradientPanel1.setLayout(new GridBagLayout());
		
		linkLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
		linkLabel.setText("<html><a href=\\\"\\\">New software version is available to download</a></html>");
		linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		linkLabel.setName("usdNewSoftwareAvailableLabel");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 2, 4);
		gradientPanel1.add(linkLabel, gridBagConstraints);
		jCheckBox1.setText("Check for updates at program start");
		jCheckBox1.setName("prefCheckUpdateCheck");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 4, 2, 4);
		gradientPanel1.add(jCheckBox1, gridBagConstraints);
		jPanel1.setOpaque(false);
		jPanel1.setLayout(new GridBagLayout());
		jLabel2.setText("Current version:");
		jLabel2.setName("usdCurrentVersionLabel");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel2, gridBagConstraints);
		jLabel3.setText("New version:");
		jLabel3.setName("usdNewVersionLabel");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(jLabel3, gridBagConstraints);
		// Placeholder texts only; checkForUpdate replaces both labels before the dialog is shown.
		progVerLabel.setText("0.9.0");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(progVerLabel, gridBagConstraints);
		updateVerLabel.setText("0.9.5");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		jPanel1.add(updateVerLabel, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(2, 4, 2, 4);
		gradientPanel1.add(jPanel1, gridBagConstraints);
		jPanel2.setLayout(new GridBagLayout());
		cancelButton.setText("Close");
		cancelButton.setName("closeButton");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 2, 0, 0);
		jPanel2.add(cancelButton, gridBagConstraints);
		downloadButton.setText("Download");
		downloadButton.setName("downloadButton");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 2);
		jPanel2.add(downloadButton, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 4, 4, 4);
		gradientPanel1.add(jPanel2, gridBagConstraints);
		changelogMainPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(new Color(0, 0, 0)), "Change log"));
		changelogMainPanel.setName("usdChangelogPanel");
		changelogMainPanel.setLayout(new BorderLayout());
		// The fixed preferred size keeps a long change log from growing the dialog; extra lines
		// scroll instead.
		changelogScrollPane.setPreferredSize(new Dimension(100, 120));
		changelogTextPanel.setBackground(Color.white);
		changelogTextPanel.setLayout(new BoxLayout(changelogTextPanel, BoxLayout.PAGE_AXIS));
		changelogScrollPane.setViewportView(changelogTextPanel);
		changelogMainPanel.add(changelogScrollPane, BorderLayout.CENTER);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		// Only the change-log row has vertical weight, so it alone takes extra height when the
		// dialog is resized.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		gradientPanel1.add(changelogMainPanel, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(gradientPanel1, gridBagConstraints);
		pack();
	}

	/**
	 * Widgets created in initComponents. The change-log panels, version labels and buttons are
	 * also used later by the listeners and by checkForUpdate.
	 */
	private GradientPanel gradientPanel1;
	private JPanel changelogMainPanel;
	private JPanel changelogTextPanel;
	private JScrollPane changelogScrollPane;
	private JLabel linkLabel;
	private JPanel jPanel2;
	private JButton cancelButton;
	private JButton downloadButton;

	private JPanel jPanel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel progVerLabel;
	private JLabel updateVerLabel;
	private JCheckBox jCheckBox1;
}
