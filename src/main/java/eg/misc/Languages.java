package eg.misc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Languages {
    /** Defaut Resource für die Keys */
    private ResourceBundle defaultResource;
    /** Evtl. Resource für Key->key bindings*/
    private ResourceBundle bindResource;
    /** Aktuelle Sprache */
	private LangType active;
    /** Zu ladene Sprache (nächste aktuelle Sprache) */
	private LangType toActive;
	/** Namensprefix */
	private String prefix;
	/** Übergebene Konfiguration */
    private ConfigSettings configSettings;
	/** Konfigurationsfeld Prefferenz Sprache */
	private String configPrefLang;
	/** Toll Tip evtl. als HTML */
	private boolean toolTipTextHtml = false;
	
	/** Sprachen */
    private final ArrayList<LangType> langList = new ArrayList<LangType>();
    /** Dialoge (bzw. Windows, Frames, ...) */
	private final ArrayList<Container> containerList = new ArrayList<Container>();
	/** Prefixe zu den Containern */
	private final ArrayList<String> prefixList = new ArrayList<String>();
	/** Informiert andere Objekte über änderungen */
	private final ArrayList<ActionListener> reloadListenerList = new ArrayList<ActionListener>();
	/** Bereits ausgegebene Schlüssel */
	private final ArrayList<String> printPhraseList = new ArrayList<String>();
	/** Auf die Default Sprache umschalten, wenn es kein passendes File gibt */
	public final String DEFAULT_LANG_NAME = "en";
	
	/** Langversionen einlesen 
     * @param pLangObjectList - Anzeige-Objekt (JMenu oder JList)
     * @param pDefaultResourceName - Resource mit den Schlüsseln
     * @param pBindResource - Default schlüssel -> gewünschte Schlüssel
     * @param pPathName - Verzeichnis in dem nach den Sprachen gesucht wird
     * @param pConfigSettings - Managerobjekt für die Konfiguration
     * @param pPrefKey - Feldname in dem die Vorlieben gehalten werden
     * @param pPathLocalZip - Verzeichnis in dm nach lokal abgelegten ZIP-Files (Sprachen) gesucht wird.
	 */
	public Languages(Object pLangObjectList, String pDefaultResourceName, String pBindResource, String pPathName, ConfigSettings pConfigSettings, String pPrefKey, String pPathLocalZip, String pCompileDate) {
		init(pLangObjectList, pDefaultResourceName, pBindResource, pPathName, pConfigSettings, pPrefKey, pPathLocalZip, pCompileDate);
	}

	/** Langversionen einlesen 
     * @param pLangObjectList - Anzeige-Objekt (JMenu oder JList)
     * @param pDefaultResourceName - Resource mit den Schlüsseln
     * @param pBindResource - Default schlüssel -> gewünschte Schlüssel
     * @param pPathName - Verzeichnis in dem nach den Sprachen gesucht wird
     * @param pConfigSettings - Managerobjekt für die Konfiguration
     * @param pPrefKey - Feldname in dem die Vorlieben gehalten werden
     * @param pPathLocalZip - Verzeichnis in dm nach lokal abgelegten ZIP-Files (Sprachen) gesucht wird.
	 */
	public Languages(Object pLangObjectList, String pDefaultResourceName, String pBindResource, String pPathName, ConfigSettings pConfigSettings, String pPrefKey, String pPathLocalZip) {
		init(pLangObjectList, pDefaultResourceName, pBindResource, pPathName, pConfigSettings, pPrefKey, pPathLocalZip, null);
	}

	/** Langversionen einlesen 
     * @param pLangObjectList - Anzeige-Objekt (JMenu oder JList)
     * @param pDefaultResourceName - Resource mit den Schlüsseln
     * @param pBindResource - Default schlüssel -> gewünschte Schlüssel
     * @param pPathName - Verzeichnis in dem nach den Sprachen gesucht wird
     * @param pConfigSettings - Managerobjekt für die Konfiguration
     * @param pPrefKey - Feldname in dem die Vorlieben gehalten werden
	 */
	public Languages(Object pLangObjectList, String pDefaultResourceName, String pBindResource, String pPathName, ConfigSettings pConfigSettings, String pPrefKey) {
		init(pLangObjectList, pDefaultResourceName, pBindResource, pPathName, pConfigSettings, pPrefKey, null, null);
	}

	/** Langversionen einlesen 
     * @param pLangObjectList - Anzeige-Objekt (JMenu oder JList)
     * @param pDefaultResourceName - Resource mit den Schlüsseln
     * @param pBindResource - Default schlüssel -> gewünschte Schlüssel
     * @param pPathName - Verzeichnis in dem nach den Sprachen gesucht wird
	 */
	public Languages(Object pLangObjectList, String pDefaultResourceName, String pBindResource, String pPathName) {
		init(pLangObjectList, pDefaultResourceName, pBindResource, pPathName, null, null, null, null);
	}

	/** Langversionen initialiseren 
     * @param pLangObjectList - Anzeige-Objekt (JMenu oder JList)
     * @param pDefaultResourceName - Resource mit den Schlüsseln
     * @param pBindResource - Default schlüssel ("bind keys") -> gewünschte Schlüssel
     * @param pPathName - Verzeichnis in dem nach den Sprachen gesucht wird
     * @param pConfigSettings - Managerobjekt für die Konfiguration
     * @param pPrefKey - Feldname in dem die Vorlieben gehalten werden
     * @param pPathLocalZip - Verzeichnis in dm nach lokal abgelegten ZIP-Files (Sprachen) gesucht wird.
	 */
	private void init(Object pLangObjectList, String pDefaultResourceName, String pBindResource, String pPathName, ConfigSettings pConfigSettings, String pPrefKey, String pPathLocalZip, String pCompileDate) {
	    File[] file;
        String cfgLangName, sysLangName;
        int i;
        
        defaultResource = ResourceBundle.getBundle(pDefaultResourceName);
        if (pBindResource != null) {
            bindResource = ResourceBundle.getBundle(pBindResource);        	
        }
        configSettings = pConfigSettings;
        configPrefLang = pPrefKey;
        
        //Zuerst nach einem ZIP File suchen
        if (pPathLocalZip != null) {
        	File bestFile = null;
        	int bestDate = 0;
        	if (pCompileDate != null) {
        		try {
        			// A compile date that cannot be decoded leaves bestDate at 0, so any parsable
        			// zip file may then be chosen.
        			bestDate = Integer.decode(pCompileDate);
				} catch (Exception ex) {
				}
        	}
			try {
				file = new File(pPathLocalZip).listFiles();
				for (i = 0; i < file.length; i++) {
	        		if (file[i].isFile()) {
	    			    String fn1 = file[i].getName();
	        			// Only names of the exact form "lang_" + 8 characters + ".zip" qualify,
	        			// e.g. "lang_20240115.zip" has length 5+8+4 = 17; the 8 characters at
	        			// index 5..12 are parsed as the date.
	        			if (fn1.endsWith(".zip") && fn1.startsWith("lang_") && fn1.length() == 17) {
	        				int date1 = 0;
	        				try {
	        					// Integer.decode reads a leading "0" as octal and "0x"/"#" as hex,
	        					// so an 8-digit value starting with 0 is parsed as octal or fails;
	        					// on failure date1 stays 0 and the file can never win.
	        					date1 = Integer.decode(fn1.substring(5, 13));
							} catch (Exception e) {
							}
	        				// Strict greater-than: a file is only taken if it is newer than the
	        				// compile date (or than 0 when none was given), and on equal dates the
	        				// first file listed wins.
	        				if (date1 > bestDate) {
	        					bestDate = date1;
	        					bestFile = file[i];
	        				}
	        			}
	        		}
	        	}

			} catch (NullPointerException ex) {
			} catch (Exception ex) {
			    ex.printStackTrace();
			}
			
			//ZIP-File mit den Sprachdateien gefunden
			if (bestFile != null) {
                ZipFile zipFile;
			    
				try {
					zipFile = new ZipFile(bestFile);
                    Enumeration zipEntries = zipFile.entries();
                    ArrayList<String> zipEntriesNameList = new ArrayList<String>();
                    while(zipEntries.hasMoreElements())
                        zipEntriesNameList.add(((ZipEntry)zipEntries.nextElement()).getName());
                    Object[] zipEntriesNames = zipEntriesNameList.toArray();
					// Entries are ordered by their name after the first three characters, i.e.
					// after the "aa_" language prefix, so the list shows languages sorted by their
					// display name rather than by short code.
					Arrays.sort(zipEntriesNames, new Comparator<Object>() {
						@Override
						public int compare(Object o1, Object o2) {
							try {
								return ((String)o1).substring(3).compareTo(((String)o2).substring(3));
							} catch (Exception ex) {
								// A name shorter than three characters makes substring throw; such
								// pairs are treated as equal instead of aborting the sort.
								return 0;
							}
						}
					});

					for (i = 0; i < zipEntriesNames.length; i++) {
						// Each entry's stream is handed to the language object, which reads it
						// fully in its constructor; the ZipFile is closed after the last one.
						addLangToList(pLangObjectList, (String) zipEntriesNames[i], zipFile.getInputStream(zipFile.getEntry((String)zipEntriesNames[i])));
					}
					zipFile.close();
				} catch (NullPointerException ex) {
				} catch (Exception ex) {
				    ex.printStackTrace();
				}
			}

        }

        //Lokale Sprachdateien einlesen
        if (langList.isEmpty()) {
			try {
				file = new File(pPathName).listFiles();
				// Same ordering as for zip entries: by name from the fourth character on, so by
				// display name.
				Arrays.sort(file, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						try {
							return o1.getName().substring(3).compareTo(o2.getName().substring(3));
						} catch (Exception ex) {
							return 0;
						}
					}
				});

				for (i = 0; i < file.length; i++) {
	        		if (file[i].isFile()) {
                    	// Every regular file is offered; files not named "aa_name.txt" end with a
                    	// null shortName and are kept in the list but skipped during language
                    	// matching.
                    	try (InputStream in = new FileInputStream(file[i].getAbsolutePath())) {
                    		addLangToList(pLangObjectList, file[i].getName(), in);
                    	}
	        		}
	        	}

			} catch (NullPointerException ex) {
			} catch (Exception ex) {
			    ex.printStackTrace();
			}

        }
        
        //Bevorzugte Sprache: 1) Konfiguriert, 2) über die Sytem-Info-Java ermittelt, 3) Englisch.
        cfgLangName = null;
        try {
            if (configSettings != null) {
            	cfgLangName = configSettings.getValue(configPrefLang);
            }
        } catch (Exception ex) {
		}
    	if (cfgLangName == null) {    		
    		// An empty string instead of null lets the matches() call below run without a null
    		// check; "" never matches a two-character short name.
    		cfgLangName = "";
    	}
	    sysLangName = System.getProperty("user.language");
        LangType cfgLang = null;
        LangType sysLang = null;
        LangType defLang = null;
	    for (i = 0; i < langList.size(); i++) {
	        if (langList.get(i).shortName != null) {
		        // matches() treats shortName as a regular expression; for plain two-letter codes
		        // this is a whole-string equality test. If several files share a short name, the
		        // last one in list order wins.
		        if (cfgLangName.matches(langList.get(i).shortName)) {
 	                cfgLang = langList.get(i);
		        }
		        if (sysLangName.matches(langList.get(i).shortName)) {
 	                sysLang = langList.get(i);
		        }
		        if (DEFAULT_LANG_NAME.matches(langList.get(i).shortName)) {
		        	defLang = langList.get(i);
		        }
	        }
	    }
		active = null;
	    if (cfgLang != null) {
	    	active = cfgLang;
	    } else if (sysLang != null) {
	    	active = sysLang;
	    } else if (defLang != null) {
	    	active = defLang;
	    }
		// toActive mirrors active so that a reload() without a user selection keeps the chosen
		// language.
		toActive = active;
	}
	
	/** Langversionen initialiseren 
     * @param pLangObjectList - Anzeige-Objekt (JMenu oder JList)
     * @param pFileName - Name des Files
     * @param pFileStream - File					
	 */
	private void addLangToList(Object pLangObjectList, String pFileName, InputStream pFileStream) {
		// Without a display object the language is still loaded, but select and deselect do
		// nothing.
		if (pLangObjectList == null) {
	        try {
	            langList.add(new LangNull(pFileName, pFileStream));
	        } catch(Exception exi) {
	        }
		} else if (JMenu.class.isInstance(pLangObjectList)){
	        try {
	            langList.add(new LangMenu((JMenu)pLangObjectList, pFileName, pFileStream));
	        } catch(Exception exi) {
	        }
		    
		} else if (JList.class.isInstance(pLangObjectList)) {
	        try {
	            langList.add(new LangList((JList)pLangObjectList, pFileName, pFileStream));
	        } catch(Exception exi) {
	        }
		}
	}

	/** Wert einer Ressourcendatei holen
     * @param pKey - Schlüssel, z.Bsp. Object_Name.text
	 */
	public String getValue(String pKey, String pNotFoundValue) {
        String retVal = null;
        
        if (active != null) {
            retVal = active.properties.getProperty(pKey);
        }
        //Wenn beim bundle der zurückgelieferte Wert "" ist, gilt er als nicht gefunden und er probiert es im Folgenden im default Bundle.
        if (retVal != null && retVal.length() > 0) {
        	return retVal;        	
        }
        try {
            retVal = defaultResource.getString(pKey);
            if (retVal != null && retVal.length() > 0) {
            	 return retVal;
            }
        } catch(Exception exi) {
		}
        if (bindResource != null) {
            try {
                retVal = bindResource.getString(pKey);
                // An empty bound key ends the lookup right away with pNotFoundValue.
                if (retVal == null || retVal.length() <= 0) {
                	 return pNotFoundValue;
                }
    			// Recursion via the bind bundle has no depth limit; a key bound to itself, or a
    			// cycle of bound keys, recurses until the stack overflows.
    			return getValue(retVal, pNotFoundValue);
            } catch(Exception exi) {
            }        	
        }
		return pNotFoundValue;
	}
		
	/** Ein Container(Dialog, Fenster,...) hinzufügen
     * @param pContainer - Container
     * @param pPrefixEnabled - Prefix on (Bsptl. NF_Window)
	 */
	public void addContainer(Container pContainer, boolean pPrefixEnabled) {
		String name;
		
		containerList.add(pContainer);
		
		name = pContainer.getName();
		// The container name becomes the prefix only when prefixes are enabled; an empty string
		// marks "no prefix" and is turned into null in reload().
		if (name == null || !pPrefixEnabled) {
			name = "";
		}
		prefixList.add(name);
	}

	/** Ein Dialog, Fenster,... von der Liste streichen
     * @param pContainer - Dialog, Fenster,...
     */
	public void removeContainer(Container pContainer) {
        int i;
        
		i = containerList.indexOf(pContainer);
		if (i >= 0) {
			// Both lists are removed at the same index to keep them aligned.
			containerList.remove(i);
			prefixList.remove(i);
		}
	}

	/** Von allen Fenster die Register wieder entfernen
     */
	public void removeAllContainer() {
		containerList.clear();
		prefixList.clear();
	}

	/** Short name der aktiven Sprache
	 * @return - Short name oder null
     */
	public String getShortName() {
	    if (active == null) {
	    	return null;
	    } else {
	    	return active.shortName;
	    }
	}

	/** Tell Tip als HTML
     * @param pState - mit HTML(true) oder normal(false)
     */
	public void setToolTipHtml(boolean pState) {
		toolTipTextHtml = pState;
	}

	/** Ist Tool Tip als HTML
	 * @return - Mit HTML(true) oder normal(false)
     */
	public boolean isToolTipHtml() {
		return toolTipTextHtml;
	}

	/** Konvertiert Tool Tip zu HTML
	 * @param pValue - Tool Tip als Text
	 * @return - Konvertierter Tool Tip als HTML
     */
	private String toolTipConvert(String pValue) {
	    if (toolTipTextHtml) {
	    	return "<html>"  + pValue + "</html>";
	    } else {
	    	return pValue;
	    }
	}
	
	/** Sprache wird wieder neu eingeklinkt,
	 * danach alle Dialoge, Fenster,... abarbeiten
     */
	public void reload() {
	    int i;
		
		active = toActive;
	    
	    //Länder bei dem Menué "deselektieren"
		if (langList.size() > 0) {
			// deSelectAll on the first entry is enough because all entries share the same menu or
			// list.
			langList.get(0).deSelectAll();
		}
    	
    	if (active != null) {
    		//Land selektieren
    		active.select();
    		
            // Neueste Langauge in die Konfiguration schreiben
    		if (configSettings != null) {
                // The short name is written as is; for a language from a file with an unexpected
                // name it can be null.
                configSettings.setValue(configPrefLang, active.shortName);
                configSettings.saveLater();
    		}
    	}

		//Alle Dialoge, Fenster,... abarbeiten
        for (i = 0; i < containerList.size(); i++) {
        	//Prefix bestimmen
        	prefix = prefixList.get(i);
        	if (prefix.length() == 0) {
        		prefix = null;
        	}
        	
        	//Aber der Container
        	reloadContainer(containerList.get(i));
        }
        
        //Listener informieren
        for (i = 0; i < reloadListenerList.size(); i++) {
        	// Listeners get a null event and must not read it.
        	reloadListenerList.get(i).actionPerformed(null);
        }
        
	}
	
	/** Listener hinzufügen, der informiert wird falls über neue Sprachen instantiiert wurde
     * @param pListener - Listener
     */
	public void addReloadListener(ActionListener pListener) {
		reloadListenerList.add(pListener);
	}
	
	/** Container mit allen seinen Kinder holen oder berechnen
     * @param pCont - Top-Container: Dialog, Fenster,...
     */
    public void reloadContainer(Container pCont) {
        int i, j, k;
        String key, name;
        String s;
        Object border;
        JTabbedPane tabbedPane;
        JMenuItem item;
        Object comp;
        Object obj;
        JPopupMenu menu;
        ListModel model;
        JTable table;
        DefaultComboBoxModel cmpModel;
        ActionListener[] listeners;
        
	    //Schlüssel des Containers bestimmen
        key = pCont.getName();
        if (prefix != null) {
			// A container without a name yields keys such as "null.title", which normally find no
			// value.
			key = prefix + "." + key;
		}

	    //Dialog
        if (Dialog.class.isInstance(pCont) && (s = getValue(key + ".title", null)) != null) {
        	((Dialog)pCont).setTitle(s);
        }

        //Frame
        if (Frame.class.isInstance(pCont) && (s = getValue(key + ".title", null)) != null) {
        	((Frame)pCont).setTitle(s);
        }

        //Alle Objekte
        for(i = 0; i < pCont.getComponentCount(); i++) {
        	comp = pCont.getComponent(i);
        	//Sub Container
            if (Container.class.isInstance(comp) && !containerList.contains(comp)) {
        		reloadContainer((Container)comp);
        	}
        	
        	//Name in lesbarem Zustand
            name = ((Component)comp).getName();
            if (prefix != null) {
            	name = prefix + "." + name;
    		}

			//Label
        	if (JLabel.class.isInstance(comp) && (s = getValue(name + ".text", null)) != null) {
                ((JLabel)comp).setText(s);
        	}

	        //Button
	        if (AbstractButton.class.isInstance(comp) && (s = getValue(name + ".text", null)) != null) {
	        	((AbstractButton)comp).setText(s);
	        }

            //Radio Button
	        if (JRadioButton.class.isInstance(comp) && (s = getValue(name + ".text", null)) != null) {
	        	((JRadioButton)comp).setText(s);
	        }

	        //Panel: Border
	        if (JPanel.class.isInstance(comp)) {
	        	border = ((JPanel)comp).getBorder();
	        	if (TitledBorder.class.isInstance(border) && (s = getValue(name + ".border.title", null)) != null) {
	        		((TitledBorder)border).setTitle(s);
	        	}
	        }
	    	
            //Reiter
	        if (JTabbedPane.class.isInstance(comp)) {
	        	tabbedPane = ((JTabbedPane)comp);
	            for(j = 0; j < tabbedPane.getTabCount(); j++) {
	    	    	//Name in lesbarem Zustand
	                key = tabbedPane.getComponentAt(j).getName();
	                if (prefix != null) {
	                	key = prefix + "." + key;
	        		}
	        		// Tab keys come from the name of the tab's component, not of the tabbed pane.
	        		if ((s = getValue(key + ".TabConstraints.tabTitle", null)) != null) {
	                    tabbedPane.setTitleAt(j, s);
	        		}
	            }
	        }
	
            //ComboBox
            if (JComboBox.class.isInstance(comp)) {
                cmpModel = new DefaultComboBoxModel();
                boolean f1 = true;
                boolean lastNull = true;
            	for(j = 0; j < ((JComboBox)comp).getItemCount(); j++) {
                	s = null;
                	if (f1) {
                		//Erst versuchen über die Sprachdatei die Einträge zu holen
                        s = getValue(name + ".item." + String.valueOf(j), null);
                        if (s == null) {
                        	f1 = false;
                        } else {
                        	lastNull = false;
                        }
                	}
                	if (!f1) {
                		//Keine Sprachdatei Einträge gefunden, also die defaults nehmen
                    	s = (String)(((JComboBox)comp).getModel().getElementAt(j));
                    }
                	if (s != null) {
                    	cmpModel.addElement(s);                		
                	} else {
            	        break;
                	}
            	}
                // The model is only replaced when at least item.0 was found in the language data.
                if (!lastNull) {
                	if (j > 0) {
    	                // Listeners are detached while the model is swapped, so the
    	                // setModel/setSelectedIndex calls do not fire action events into the
    	                // application.
    	                listeners = ((JComboBox)comp).getActionListeners();
    	                for(j = 0; j < listeners.length; j++) {
    	                	((JComboBox)comp).removeActionListener(listeners[j]);
    	                }
                    	j = ((JComboBox)comp).getSelectedIndex();
                    	((JComboBox)comp).setModel(cmpModel);
                        // The old selection index is kept if it still fits the new model,
                        // otherwise it falls back to 0.
                        if (j >= cmpModel.getSize() || j < 0) {
                    			j = 0;
                    	}
                        ((JComboBox)comp).setSelectedIndex(j);
    	                for(j = 0; j < listeners.length; j++) {
    	                	((JComboBox)comp).addActionListener(listeners[j]);
    	                }
                	
                	}
                }
            }
	    	
	        //Menu
	        if (JMenu.class.isInstance(comp)) {
	        	if ((s = getValue(name + ".text", null)) != null) {
	        		((JMenu)comp).setText(s);
	        	}
	        	for(j = 0; j < ((JMenu)comp).getItemCount(); j++) {
	        		// Menu entries without a name, and separators (getItem returns null for them),
	        		// are skipped.
	        		if ((item = ((JMenu)comp).getItem(j)) != null && (key = item.getName()) != null) {
	        			if (prefix != null) {
	                		key = prefix + "." + key;
	        	    	}
	                	if ((s = getValue(key + ".text", null)) != null) {
	                		item.setText(s);
	                	}
	                	if ((s = getValue(key + ".toolTipText", null)) != null) {
	                	    item.setToolTipText(toolTipConvert(s));
	                	}
	        		}
	        	}
	        }

	        //Popup-Menü
	        if (JComponent.class.isInstance(comp) && (menu = ((JComponent)comp).getComponentPopupMenu()) != null) {	        	
	        	for(j = 0; j < menu.getComponentCount(); j++) {	        		
	        		obj = menu.getComponent(j);
	        	    if(JMenuItem.class.isInstance(obj)) {
	        	    	item = (JMenuItem)obj;
	        	    	if ((key = item.getName()) != null) {
	        	    		if (prefix != null) {
	        				    key = prefix + "." + key;
	        			    }
	                    	if ((s = getValue(key + ".text", null)) != null) {
	                    		item.setText(s);
	                    	}
	                    	if ((s = getValue(key + ".toolTipText", null)) != null) {
	                    		item.setToolTipText(toolTipConvert(s));
	                    	}	                    	
	        	    	}	        	    	
	        	    }
	        	}
	        }

            //JList
        	//Das sind ListItems die JLabels sind.
        	//Es wurde ein gemischtes Model benutzt.
	        if (JList.class.isInstance(comp)) {
	        	model = ((JList)comp).getModel();
	        	for(j = 0; j < model.getSize(); j++) {
	        		obj = model.getElementAt(j); 
	        	    if(JLabel.class.isInstance(obj)) {
	        	    	//Name in lesbarem Zustand
	        	    	key = ((JLabel)obj).getName();
	        	    	if (prefix != null) {
	        				key = prefix + "." + key;
	        		    }
	        			if ((s = getValue(key + ".text", null)) != null) {
	        				((JLabel)obj).setText(s);
	        			}
	        			if ((s = getValue(key + ".toolTipText", null)) != null) {
	        				((JLabel)obj).setToolTipText(toolTipConvert(s));
	        			}
	        	    }
	        	}
	        }
	
	        //Jtable
        	//Die Items der Table sind als JLabel in der Tabelle, dann kommen sie fast wie die JList daher.
        	//String-Cells werden ber ersetzt.
        	if (JTable.class.isInstance(comp)) {
        		table = (JTable)comp;	
        		for(k = 0; k < table.getColumnCount(); k++) {
        			// Column headers use name.columnTitle.<column>; String cells use
        			// name.cell.<column>.<row>, e.g. name.cell.2.0 for column 2, row 0.
        			if ((s = getValue(name + ".columnTitle." + String.valueOf(k), null)) != null) {
            			table.getColumnModel().getColumn(k).setHeaderValue(s);
            		}
        			
        			for(j = 0; j < table.getRowCount(); j++) {
                		obj = table.getValueAt(j , k); 
            	        if(JLabel.class.isInstance(obj)) {
            	        	//Name in lesbarem Zustand
        	    	    	key = ((JLabel)obj).getName();
        	    	    	if (prefix != null) {
        			            key = prefix + "." + key;
        					}
        	    			if ((s = getValue(key + ".text", null)) != null) {
        	    				((JLabel)obj).setText(s);
        	    			}
        	    			if ((s = getValue(key + ".toolTipText", null)) != null) {
        	    				((JLabel)obj).setToolTipText(toolTipConvert(s));
        	    			}
            	        } else if (String.class.isInstance(obj)) {
            	        	if ((s = getValue(name + ".cell." + String.valueOf(k) + "." + String.valueOf(j), null)) != null) {
            	        		// setValueAt writes into the table model, so the translated text
            	        		// replaces the stored cell value.
            	        		table.setValueAt(s, j, k);
            	            }
            	        }
            	    }
        	    }
	
        	}    	

	        //Tooltip
            if (JComponent.class.isInstance(comp) && (s = getValue(name + ".toolTipText", null)) != null) {
                ((JComponent)comp).setToolTipText(toolTipConvert(s));
	        }
        	
            ((Component)comp).repaint();
        }

        //Größe neu berechnen
        if (Window.class.isInstance(pCont)) {
        	((Window)pCont).pack();
        }
    }
    
    /** Alle Texte, die keinen numerischen Wert enthalten,
     * als "Schlüssel = Wert" in die Konsole ausgeben.
     * */
    public void printPhrases() {
        int i;
        
    	// Cleared per call, so each call prints the full set again.
    	printPhraseList.clear();
    	
	    //Alle Dialoge, Fenster,... abarbeiten
        for (i = 0; i < containerList.size(); i++) {
        	//Aber der Container
        	printPhrasesContainer(containerList.get(i));
        }
        
    }

	/** Ausgabe Zeile
	 * @param pName
	 * @param pSuffix
	 * @param pValue
	 */
    private void printPhrase(String pName, String pSuffix, String pValue) {
    	try {
    		// Values that parse as numbers (a comma is also accepted as the decimal sign) are not
    		// printed; all printing happens only in the catch branch.
    		Double.parseDouble(pValue.replace(",", "."));
    	} catch (Exception ex) {
			// A null value makes replace() throw a NullPointerException, which lands in this
			// branch; it then returns at the pValue check below.
			if (pName == null || pName.length() == 0 || pName.equals("ComboBox.renderer")) {
    			return;
    		}
    		if (pSuffix == null || pSuffix.length() == 0) {
    			return;
    		}
    		if (pValue == null || pValue.length() == 0 || pValue.equals("---")) {
    			return;
    		}

    		String s = pName + "." + pSuffix;
    		
    		if (printPhraseList.indexOf(s) >= 0) {
    			return;
    		}
    		printPhraseList.add(s);    			
    		
		    System.out.println(s + " = " + pValue);
	    }
	}
    
	/** Ausgabe
     * @param pCont
     */
    private void printPhrasesContainer(Container pCont) {
        int i, j, k;
        String key;
        String s, name;
        Object border;
        JTabbedPane tabbedPane;
        JMenuItem item;
        Object comp;
        Object obj;
        JPopupMenu menu;
        ListModel model;
        JTable table;
        
	    //Dialog
    	key = pCont.getName();
        if (key != null && key.length() > 0) {
        	if (Dialog.class.isInstance(pCont)) {
        		printPhrase(key.replace(" ", "_"), "title", ((Dialog)pCont).getTitle());
        	}
        
	        //Frame
	        if (Frame.class.isInstance(pCont)) {
	        	printPhrase(key.replace(" ", "_"), "title", ((Frame)pCont).getTitle());
	        }
        }

        //Alle Objekte
        for(i = 0; i < pCont.getComponentCount(); i++) {
        	comp = pCont.getComponent(i);
        	//Sub Container
            if (Container.class.isInstance(comp) && !containerList.contains(comp)) {
        		printPhrasesContainer((Container)comp);
        	}
        	
        	//Name in lesbarem Zustand
            name = ((Component)comp).getName();
            if (name == null || name.length() == 0) {
            	continue;
            }
            
            // Blanks in names become underscores so that the key stays a single token in the
            // properties format.
            key = name.replace(" ", "_");
	    	
			//Label
        	if (JLabel.class.isInstance(comp)) {
        	    printPhrase(key, "text", ((JLabel)comp).getText());
        	}

	        //Button
	        if (AbstractButton.class.isInstance(comp)) {
        	    printPhrase(key, "text", ((AbstractButton)comp).getText());
	        }

            //Radio Button
	        if (JRadioButton.class.isInstance(comp)) {
        	    printPhrase(key, "text", ((JRadioButton)comp).getText());
	        }

	        //Panel: Border
	        if (JPanel.class.isInstance(comp)) {
	        	border = ((JPanel)comp).getBorder();
	        	if (TitledBorder.class.isInstance(border)) {
	        	    printPhrase(key, "border.title", ((TitledBorder)border).getTitle());
	        	}
	        }
	    	
            //Reiter
	        if (JTabbedPane.class.isInstance(comp)) {
	        	tabbedPane = ((JTabbedPane)comp);
	            for(j = 0; j < tabbedPane.getTabCount(); j++) {
	    	    	//Name in lesbarem Zustand
	                s = tabbedPane.getComponentAt(j).getName();
	                if (s != null) {
	            	    // The printed value is the tab component's name with underscores turned
	            	    // back into blanks, not the tab title shown.
	            	    printPhrase(s.replace(" ", "_"), "TabConstraints.tabTitle", s.replace("_", " "));	                	
	                }
	            }
	        }
	
            //ComboBox
            if (JComboBox.class.isInstance(comp)) {
            	for(j = 0; j < ((JComboBox)comp).getItemCount(); j++) {
            	    printPhrase(key, String.format("item.%d", j), (String)(((JComboBox)comp).getModel().getElementAt(j)));
            	}
            }
	    	
	        //Menu
	        if (JMenu.class.isInstance(comp)) {
	        	for(j = 0; j < ((JMenu)comp).getItemCount(); j++) {
	        		if ((item = ((JMenu)comp).getItem(j)) != null) {
	        			s = item.getName();
	        			if (s == null || s.length() == 0) {
	        				continue;
	        			}
            	        printPhrase(s, "text", item.getText());
            	        printPhrase(s, "toolTipText", item.getToolTipText());
	        		}
	        	}
	        }

	        //Popup-Menü
	        if (JComponent.class.isInstance(comp) && (menu = ((JComponent)comp).getComponentPopupMenu()) != null) {	        	
	        	for(j = 0; j < menu.getComponentCount(); j++) {	        		
	        		obj = menu.getComponent(j);
	        	    if(JMenuItem.class.isInstance(obj)) {
	        	    	item = (JMenuItem)obj;
	        	    	s = item.getName();
	        			if (s == null || s.length() == 0) {
	        				continue;
	        			}
        	            printPhrase(s, "text", item.getText());
        	            printPhrase(s, "toolTipText", item.getToolTipText());
	        	    }
	        	}
	        }

            //JList
        	//Das sind ListItems die JLabels sind.
        	//Es wurde ein gemischtes Model benutzt.
	        if (JList.class.isInstance(comp)) {
	        	model = ((JList)comp).getModel();
	        	for(j = 0; j < model.getSize(); j++) {
	        		obj = model.getElementAt(j); 
	        	    if(JLabel.class.isInstance(obj)) {
	        	    	//Name in lesbarem Zustand
	        	    	s = ((JLabel)obj).getName();
	        			if (s == null || s.length() == 0) {
	        				continue;
	        			}
            	        printPhrase(s, "text", ((JLabel)obj).getText());
            	        printPhrase(s, "toolTipText", ((JLabel)obj).getToolTipText());
	        	    	
	        	    }
	        	}
	        }
	
	        //Jtable
        	//Die Items der Table sind als JLabel in der Tabelle, dann kommen sie fast wie die JList daher.
        	//String-Cells werden ber ersetzt.
        	if (JTable.class.isInstance(comp)) {
        		table = (JTable)comp;	
        		for(k = 0; k < table.getColumnCount(); k++) {
                	// Unlike the other branches, table keys and the final tooltip use the raw
                	// name, so blanks are not replaced there.
                	printPhrase(name, "columnTitle." + String.valueOf(k), (String)(table.getColumnModel().getColumn(k).getHeaderValue()));
                	for(j = 0; j < table.getRowCount(); j++) {
                		obj = table.getValueAt(j , k); 
            	        if(JLabel.class.isInstance(obj)) {
            	        	//Name in lesbarem Zustand
        	    	    	s = ((JLabel)obj).getName();
        	    	    	if (s == null || s.length() == 0) {
        	    	    		continue;
        	    	    	}
            	        	printPhrase(s, "text", ((JLabel)obj).getText());
            	        	printPhrase(s, "toolTipText", ((JLabel)obj).getToolTipText());
            	        } else if (String.class.isInstance(obj)) {
            	        	printPhrase(name, "cell." + String.valueOf(k) + "." + String.valueOf(j), (String)obj);
            	        }
            	    }
                	
        	    }
	
        	}    	

	        //Tooltip
            if (JComponent.class.isInstance(comp)) {
        	    printPhrase(name, "toolTipText", ((JComponent)comp).getToolTipText());
	        }
        }
        
    }
    
	/**
	 * Prototyp für einzelne Sprachen 
	 */
	private abstract class LangType {
        /** Kurzer offizieller Namen JAVA-Format */        
		String shortName;
        /** Name der Sprache in allgemeiner Schreibweise (kein Java-Tool) */        
		String name;
		/** Enthält den Schlüssel, Namen-Eigenschaften */
		Properties properties;

		abstract void select();
		abstract void deSelectAll();
		
		/** Neue Sprache
         * @param pFileName - Name des Files
         * @param pFileStream - Inhalt des Files
		 */
		void init(String pFileName, InputStream pFileStream) {
		    String bn;
			
		    properties = new Properties();
	        try {
               //Filename: Format aa_name.txt wobei aa = shortName
    	    	//An der dritten Stelle muß "_" stehen.
	            if (pFileName.endsWith(".txt") && pFileName.charAt(2) == '_') {
	            	// Example: "de_Deutsch.txt" gives bn "de_Deutsch", shortName "de", name
	            	// "Deutsch".
	            	bn = pFileName.substring(0, pFileName.length() - 4);
	            	shortName = bn.substring(0, 2);
	            	name = bn.substring(3, bn.length());
	            	//List lesen
	            	properties.load(pFileStream);
	            } else {
	            	throw new Exception();
	            }
	        } catch(Exception exi) {
	        	shortName = null;
        		name = null;
        	    return;
	        }
		}
		
	}

	/*
	 * Menü mit den Sprach-Einträgen
	 */
	private class LangMenu extends LangType implements ActionListener {
	    private JMenu menu;
	    private JRadioButtonMenuItem menuItem;
	    
	    /**
	     * @param pMenu
         * @param pFileName - Name des Files
         * @param pFileStream - Inhalt des Files
	     */
	    public LangMenu(JMenu pMenu, String pFileName, InputStream pFileStream) {
		    menu = pMenu;

		    init(pFileName, pFileStream);

        	// Files that could not be read get no menu entry, but the object is still added to the
        	// language list.
        	if (name != null) {
				//Menü erzeugen
        		menuItem = new JRadioButtonMenuItem(name);
        		menuItem.addActionListener(this);
        	    menu.add(menuItem);
        	}
	    }
	    
		@Override
		void select() {
			if (menuItem != null) {
		    	menuItem.setSelected(true);
			}
		}
		
        /**Alle Einträge auf deselektiert
		 */
		@Override
		void deSelectAll() {
			int i;
			
	    	for(i = 0; i < menu.getItemCount(); i++) {
	    		// Assumes all menu entries are real items; a separator in the menu makes getItem
	    		// return null.
	    		menu.getItem(i).setSelected(false);
	    	}
		}
		
		@Override
	    public void actionPerformed(ActionEvent evt) {
			// A click in the menu switches the language right away.
			toActive = this;
		    reload();
		}
		
	}
	

	
	/*
	 * Liste mit den Sprach-Einträgen
	 */
	private class LangList extends LangType implements ListSelectionListener {
	    private JList lista;
	    private int itemNr;
	    
	    public LangList(JList pList, String pFileName, InputStream pFileStream) {
	    	int i;
	    	DefaultListModel listModel;
	    	
		    lista = pList;

		    init(pFileName, pFileStream);

		    if (name != null) {
				// itemNr is this language's position in the list: the number of entries present
				// before it is appended.
				itemNr = lista.getModel().getSize();
        		// Every language adds its own listener to the shared list, and each reacts only to
        		// its own index.
        		lista.addListSelectionListener(this);
        		
				//Neue "Statische" Liste erzeugen
				listModel = new DefaultListModel();
				for (i = 0; i < itemNr; i++) {
	        	    listModel.addElement(lista.getModel().getElementAt(i));
				}
   		        listModel.addElement(name);
   		        lista.setModel(listModel);       		
        	}
	    }
	    
		@Override
		void select() {
	    	lista.setSelectedIndex(itemNr);
		}
		
        /**Alle Einträge auf deselektiert
		 */
		@Override
		void deSelectAll() {
	    	lista.setSelectedIndex(-1);
		}
		
		@Override
		public void valueChanged(ListSelectionEvent lse) {
			// A list selection only chooses the next language; it takes effect on the next
			// reload().
			if (lista.getSelectedIndex() == itemNr) {
				toActive = this;
			}
		}
		
	}

	/** Sprache ohne Anzeige-Objekt
	 */
	private class LangNull extends LangType {
	    
	    public LangNull(String pFileName, InputStream pFileStream) {
		    init(pFileName, pFileStream);
	    }
	    
		@Override
		void select() {
		}
		
		@Override
		void deSelectAll() {
		}
		
	}
	
}
