/*
 * Shows a non-modal notice after downloading a newer language pack from a server. The constructor
 * builds the dialog and schedules one daemon timer task 5 seconds later, which calls
 * checkForUpdate unless checks are disabled or the last check was under an hour ago.
 * checkForUpdate reads a link from the server's first response line and compares a date-like part
 * of its file name with compileDate. If the pack is newer and not yet in localPath, it downloads
 * the file and then shows the dialog on the Swing event thread. lastCheckTime, in epoch seconds,
 * is the state shared by the timer, checkForUpdate and getLastCheckTime.
 */
package eg.components;

import eg.common.debug.Debug;
import eg.common.debug.DebugInterface;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class UpdateLangDialog extends JDialog {

	private Frame parent;
	private Debug debug;
	
	private String serverURL;
	private boolean checkEnabled;
	private int lastCheckTime;
	private String localPath;
	private String compileDate;
	
    public UpdateLangDialog(Frame pParent, String pServerURL, boolean pCheckEnabled, 
    		int pLastCheckTime, String pLocalPath, String pCompileDate) {
        // Passing false makes the dialog non-modal, so showing it never blocks input to the parent
        // frame.
        super(pParent, false);
        parent = pParent;
        
        serverURL = pServerURL;
        checkEnabled = pCheckEnabled;
        lastCheckTime = pLastCheckTime;
        localPath = pLocalPath;
        compileDate = pCompileDate;
        
        // Must run before the listener is added below, because closeButton is only created inside
        // initComponents.
        initComponents();
        
	    // Created before the timer is scheduled, since the timer task and checkForUpdate both log
	    // through it.
	    debug = new Debug();
	    
	    closeButton.addActionListener(new ActionListener(){
	    	public void actionPerformed(ActionEvent ae) {
	    		dispose();
	    	}
	    });
	    
	    (new Timer(true)).schedule(new TimerTask() {
    		// Runs once on the daemon timer thread, so the check and any download happen off the
    		// Swing event thread.
    		public void run() {
    			if(!checkEnabled) {
    				debug.debug(Debug.LEVEL_DEBUG, "timer", "Sprawdzanie aktualizacji paczek jezykowych wylaczone.");
    			} else {
    				int nowTime = (int)(System.currentTimeMillis()/1000L);
    				// Example: lastCheckTime 1000 and nowTime 3000 gives 4600 > 3000, so the check
    				// is skipped and (3000-1000)/60 = 33 minutes is logged.
    				if(lastCheckTime + 3600 > nowTime) { // jeden godzina
    					debug.debug(Debug.LEVEL_DEBUG, "timer", "Ostatnie sprawdzanie paczek jezykowych mialo miejsce %d min temu.", ((nowTime - lastCheckTime)/60));	    					
    				} else {
	    		        checkForUpdate();
    				}
    			}
    		}
    	}, 5000);
    }
    
    /**
     * Metoda sprawdza czy na serwerze dostepna jest nowa paczka jezykowa.
     * @return -1:blad sprawdz znaczenia w logu; 0:brak nowego pliku na serwerze; 1:pobrano nowa paczke jezykowa;      
     */
    public int checkForUpdate() {
        debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Sprawdzanie aktualizacji paczek jezykowych.");    
        
        String langPackLink = "";
    
        try {
        	// otworzenie strony do wczytywania
        	URL url = new URL(serverURL);
        	debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", serverURL);
        	URLConnection conn = url.openConnection();
	           
        	// przedstaw sie
        	conn.addRequestProperty("User-Agent", "Sampleco software");
		           
        	// pobierz
        	try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
        		// Only the first line is used; an empty response gives null, which the guard below
        		// treats as no pack.
        		langPackLink = br.readLine();
        	}
		           
		    // jezeli format == aktualny to zapamietaj czas                 
		    if(langPackLink == null || langPackLink.length() < 17 || !langPackLink.endsWith(".zip")) {
		    	// The length and suffix test guarantees the 17-character slice taken below is in
		    	// range; lastCheckTime is left unchanged on this path.
		    	debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Brak paczki jezykowej na serwerze.");
		    	return 0;
		    }
        } catch (Exception e) {
            // Any failure here, such as a malformed URL or an I/O error, returns -1 without
            // updating lastCheckTime.
            debug.debug(Debug.LEVEL_DEBUG, "timer", "Błąd nawiązywania połączenia z serwerem.");
            return -1;
        }
        
        // aktualizuj czas sprawdzenia
        lastCheckTime = (int)(System.currentTimeMillis()/1000L);

        // porownaj daty wersji na serwerze i lokalnej
        String langPackFileName = langPackLink.substring(langPackLink.length()-17);
        // For a file name like "abcde12345678.zip", dropping the first 5 and last 4 characters
        // gives remoteDate "12345678".
        String remoteDate = langPackFileName.substring(5, langPackFileName.length()-4);
        // The comparison is lexicographic, so it matches numeric order only when both strings have
        // the same number of digits; equal counts as not newer.
        if(remoteDate.compareTo(compileDate) <= 0) {
        	debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Brak nowszej paczki jezykowej na serwerze.");
            return 0;
        }
        // A file of the same name already in localPath means this pack was downloaded before, so
        // it is not fetched again.
        if(new File(localPath + "/" + langPackFileName).exists()) {
        	debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Posiadasz najnowsza paczke jezykowa: %s", langPackFileName);
            return 0;
        }
        
        // pobierz nowa paczke
        try {
            // The server line is used directly as the download address, so it must be an absolute
            // URL.
            URL url = new URL(langPackLink);
            URLConnection conn = url.openConnection();
           
	        // przedstaw sie
	        conn.addRequestProperty("User-Agent", "Sampleco software");
	           
		    // pobierz
		    try (ReadableByteChannel rbc = Channels.newChannel(conn.getInputStream());
		         FileOutputStream fos = new FileOutputStream(localPath + "/" + langPackFileName)) {
		        // Copies until the stream ends; FileOutputStream creates or truncates the target
		        // file first.
		        fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
		    }
            
        } catch(Exception ex) {
        	// a part of the pack must not pass for the newest one
        	new File(localPath + "/" + langPackFileName).delete();
        	debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Blad podczas pobierania paczki jezykowej.");
        	return -1;
        }
           
	    debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Pobrano nowa paczje jezykowa: %s", langPackFileName);
	    // Swing components must be changed on the event thread, and this method runs on the timer
	    // thread.
	    SwingUtilities.invokeLater(new Runnable() {
	    	public void run() {
	        	// Packing before positioning gives the dialog its final size, so it can be
	        	// centered over the parent.
	        	pack();
	            setLocationRelativeTo(parent);
	            setVisible(true);
	    	}
	    });
        // Returns as soon as the download finishes; the dialog appears later, once the queued task
        // runs.
        return 1;
    }
    
	public void setDebugInterface(String pObjectName, DebugInterface pInterface) {
		debug.setDebugInterface(pObjectName, pInterface);
	}
	
	/**
	 * Holds the constructor's value until a check gets a valid link from the server.
	 */
	public int getLastCheckTime() {
		return lastCheckTime;
	}
	
    /**
     * Lays out a bordered panel with two message labels and a Close button stacked in one column.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        closeButton = new JButton();

        // Closing the window disposes it, just as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Update");
        setName("updateDialog");
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jPanel1.setLayout(new GridBagLayout());

        jLabel1.setText("The latest language package was downloaded.");
        jLabel1.setName("updateLangPack1");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 2, 10);
        jPanel1.add(jLabel1, gridBagConstraints);

        jLabel2.setText("If you want to update the language package please restart program.");
        jLabel2.setName("updateLangPack2");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 10, 12, 10);
        jPanel1.add(jLabel2, gridBagConstraints);

        closeButton.setText("Close");
        closeButton.setName("closeButton");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanel1.add(closeButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // Weights of 1.0 and BOTH fill let the bordered panel stretch with the dialog.
        getContentPane().add(jPanel1, gridBagConstraints);

        // Sizes the dialog to its preferred layout.
        pack();
    }

    // Variables declaration - do not modify
    private JButton closeButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    // End of variables declaration
    
}
