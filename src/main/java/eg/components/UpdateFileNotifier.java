package eg.components;

import eg.common.Base64;
import eg.common.debug.Debug;
import eg.common.debug.DebugInterface;
import eg.misc.Languages;
import eg.misc.LicenceFile;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 klasa pobierajaca aktualizacje plikow
*/
public class UpdateFileNotifier
{
	private Debug debug;
	private Frame parent;
	private String serverURL;  //adres serwera pobierania plikow
	private String progVer;  //wersja programu
	private Languages lang;
	private boolean checkEnabled;  //czy baczno ma byc dokonywane sprawdzanie aktualizacji plikow
	private int lastCheckTime;  //czas ostatniego sprawdzania
	private String targetPath;  //docelowy adres katalogu
	private String installPath;  //adres katalogu z programu instalacyjnego
	private ArrayList<SupportDirectory> supportDirList = new ArrayList<SupportDirectory>();  //lista katalogow
	private ArrayList<String> infoFileList = null;  //lista elementow stworzona na podstawie info.xml
	private ArrayList<String> infoDirList = null;  //lista katalogow stworzona na podstawie info.xml

	private String updateMessageKey;  //klucz tekstu do zmiany jezyka, obslugiwany przez klase Languages
	private String updateMessage;  //domyslny tekst komunikatu informujacego o uaktualnieniu ze zdalnego serwera

  /**
   * Klasa cyklu pracy, do rejestracji katalogu, danych zapisu plikow i nazwy komunikatu
   */
  private class SupportDirectory
  {
  	String dirName;  //nazwa katalogu
  	boolean copyFromInstall;  //czy katalog ma byc przekopiowany z programu instalacyjnego
  	boolean exacly;  //czy po aktualizacji ma byc dokladny, a wiec usuniete pliki niezgodne z serverem
  	String updateMessageKey;  //klucz tekstu do zmiany jezyka, obslugiwany przez klase Languages
  	String updateMessage;  //domyslny tekst komunikatu informujacego o uaktualnieniu ze zdalnego serwera
  	boolean updated;  //czy biezaca sesja dokonala aktualizacji tego katalogu

  	/**
  	 Konstruktor, do dodawania katalogu - rejestruje nazwe, dane zapisu oraz tekst komunikatu
  	 */
  	SupportDirectory(String pDirName, boolean pCopyFromInstall, boolean pExacly, String pUpdateMessageKey, String pUpdateMessage)
  	{
  		dirName = pDirName;
  		copyFromInstall = pCopyFromInstall;
  		exacly = pExacly;
  		updateMessageKey = pUpdateMessageKey;
  		updateMessage = pUpdateMessage;
  		updated = false;
  	}
  }

  /**
   Konstruktor obiektu
  */
	public UpdateFileNotifier(Frame pParent,
														String pServerURL,
														Languages pLanguages,
		                        String pProgVer,
														boolean pCheckEnabled,
                            int pLastCheckTime,
		                        String pTargetPath,
		                        String pInstallPath,
		                        String pUpdateMessageKey,
		                        String pUpdateMessage)
	{
		parent = pParent;
		serverURL = pServerURL;
		lang = pLanguages;
		progVer = pProgVer;
		checkEnabled = pCheckEnabled;
		lastCheckTime = pLastCheckTime;
		targetPath = pTargetPath;
		installPath = pInstallPath;
		updateMessageKey = pUpdateMessage;
		updateMessage = pUpdateMessageKey;
		debug = new Debug();
		createDir(targetPath);
		createDir(targetPath + "/data"); //katalog pobierania plikow
		infoFileAnalyze(false);
	}

  /**
   Nalezy wywolac z programu glownego po dokonaniu rejestracji wszystkich katalogow i plikow
  */
	public boolean prepare(boolean pCheckForceAtStart)
	{
		if(pCheckForceAtStart)
		{
			int nowTime = (int)(System.currentTimeMillis() / 1000);

			// Throttle of one hour, in epoch seconds: with a last check at 1000 and now at 4000,
			// 1000 + 3600 = 4600 > 4000, so the check is skipped and the log shows (4000 - 1000) /
			// 60 = 50 min.
			if(lastCheckTime + 3600 > nowTime)
      {
      	debug.debug(Debug.LEVEL_DEBUG, "prepare", "Ostatnie sprawdzanie plikow aktualizacji mialo miejsce %d min temu.", (nowTime - lastCheckTime) / 60);
      	return true;
      }
	  	// The forced start check ignores checkEnabled and fails only on -1; 0 (nothing new, or no
	  	// server URL) still counts as success.
	  	if(checkForUpdate() < 0)
	  		return false;
	  	return true;
		}

  	// Daemon timer, so it never keeps the JVM alive; it fires once, 7000 ms after prepare, and
  	// runs checkForUpdate on the timer thread rather than the Swing thread.
  	new Timer(true).schedule(
  			new TimerTask()
  			{
  				public void run()
  				{
  					// checkEnabled is read only here, so it governs only the delayed check and not
  					// the forced one.
  					if(!checkEnabled)
  					{
  						debug.debug(Debug.LEVEL_DEBUG, "timer", "Sprawdzanie plikow aktualizacji na serwerze wylaczone.");
  						return;
  					}

  					int nowTime = (int)(System.currentTimeMillis() / 1000);

  					if(lastCheckTime + 3600 > nowTime)
    				{
    					debug.debug(Debug.LEVEL_DEBUG, "timer", "Ostatnie sprawdzanie plikow aktualizacji mialo miejsce %d min temu.", (nowTime - lastCheckTime) / 60);
    					return;
    				}
  					checkForUpdate();
  				}
  			}, 7000);  //to start after 7 seconds

  	return true;
	}

  /**
   Rozpoczecie sprawdzania dostepnych plikow aktualizacji na serwerze
   Wywolywane rowniez przez timer
   @return Kod: 0 - nie pobrano zadnych plikow
                1 - plik info.xml jest prawidlowy i pobrano jakies pliki
                -1 - wystapil blad podczas pobierania pliku info.xml lub jakichs innych plikow
  */
	public int checkForUpdate()
	{
		SupportDirectory suppDir = null;

		if(serverURL == null)
		{
			debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Brak zdefiniowanego adresu serwera aktualizacji.");
			return 0;
		}
		debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "Sprawdzanie dostepnych plikow aktualizacji.");

		String dataJson = "{\"ver\":\"" + progVer + "\"";
		dataJson += ",\"user\":\"" + System.getProperty("user.name") + "\"";
		dataJson += ",\"pcid\":\"" + LicenceFile.getPcIdString() + "\"";
		dataJson += "}";
		// Every space in the whole JSON becomes '_', including any in the version and user name.
		dataJson = dataJson.replace(' ', '_');

		debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", dataJson);

    // Base64 is taken over the bytes in the platform default charset; a download of 0 bytes counts
    // as a failure, the same as an exception.
    if(downloadFile(serverURL + "/repofile/index.php?values=" + Base64.encode(dataJson.getBytes()),
    		            targetPath + "/data/info.zip") == 0)
    	return -1;
    // Re-reads the zip just downloaded and, for supported directories, fetches changed files and
    // marks them updated.
    if(infoFileAnalyze(true) < 0)
    	return -1;
    //Wyswietlenie komunikatu informacyjnego, jezeli nowe pliki zostaly pobrane
    boolean newDownload = false;
    // A directory shows in the dialog only if it was updated in this pass and has both a message
    // key and a default text.
    String infoString = "<html><b>" + lang.getValue("fileUpdateNewDownload.value", "The update files have been downloaded:") + "</b><br />";
    for(int a=0; a<supportDirList.size(); a++)
    {
    	suppDir = supportDirList.get(a);
    	if(suppDir.updated && suppDir.updateMessageKey != null && suppDir.updateMessage != null)
    	{
    		infoString += " - ";
    		infoString += lang.getValue(suppDir.updateMessageKey, suppDir.updateMessage);
    		infoString += "<br />";
    		newDownload = true;
    	}
    }
    infoString += "</html>";
    if(newDownload)
    {
	    // Passed as an Object array so JOptionPane renders the HTML string as message content.
	    final Object optionObj[] = { infoString };
	    // Posted to the Swing thread because this method may run on the timer thread.
	    SwingUtilities.invokeLater(new Runnable()
	    {
	    	public void run()
	    	{
	    		JOptionPane.showMessageDialog(parent, optionObj);
	    	}
	    });
	    return 1;
    }
    else
    {
    	debug.debug(Debug.LEVEL_DEBUG, "checkForUpdate", "brak nowych aktualizacji plikow.");
    	return 0;
    }
	}

  /**
   Wyczyszczenie list plikow i katalogow
  */
	private void clearInfoList()
	{
		if(infoFileList != null)
	  {
	  	infoFileList.clear();
	  	infoFileList = null;
	  }
	  if(infoDirList != null)
    {
    	infoDirList.clear();
    	infoDirList = null;
    }
	}

  /**
   Analiza pliku info
   @param pUpdate - czy aktualizowac katalogi wsparte, czy jednie sporzadzic liste plikow w infoFileList
  */
	private int infoFileAnalyze(boolean pUpdate)
	{
		XMLStreamReader xmlr = null;
		ZipInputStream zipStream = null;
		
		// Lists and updated flags are reset first, so any failure leaves both lists null and the
		// dialog reflects only the current pass.
		clearInfoList();
		
	  for(int a=0; a<supportDirList.size(); a++)
	  	supportDirList.get(a).updated = false;
		try {
			File infoFile = new File(targetPath + "/data/info.zip");
			// A missing zip returns -1 with the lists null; addDirectory then forces copying from
			// the install directory.
			if(!infoFile.exists())
				return -1;
			zipStream = new ZipInputStream(new FileInputStream(infoFile));
			ZipEntry zipEntry;
			while ((zipEntry = zipStream.getNextEntry()) != null)
	    {
		    if(zipEntry.getName().equals("info.xml"))
		    {
		    	XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
		    	// External entities are disabled for a file fetched from the network.
		    	xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		    	// The reader reads the current entry's data straight from zipStream, which stays
		    	// open until the finally block.
		    	xmlr = xmlFactory.createXMLStreamReader(zipStream);
		    	break;
		    }
	    }
			if(xmlr == null)
			{
				debug.debug(Debug.LEVEL_DEBUG, "infoFileAnalyze", "Nie znaleziono pliku info.xml w pliku info.zip.");
				return -1;
			}

  		infoFileList = new ArrayList<String>();
  		infoDirList = new ArrayList<String>();

			// Only top-level dir elements are handled here; each xmlDirAnalyze call consumes
			// events up to its own closing dir tag.
			while(xmlr.hasNext())
			{
				if(xmlr.next() == XMLStreamReader.START_ELEMENT)
				{
					if(xmlr.getLocalName().equals("dir"))
					{
						String dirName = null;
						for(int a=0; a<xmlr.getAttributeCount(); a++)
						{
							String attrKey = xmlr.getAttributeLocalName(a);
							String attrVal = xmlr.getAttributeValue(a);
							if(attrKey.equals("name"))
								dirName = attrVal;
						}
						// One bad directory entry discards both lists and fails the whole
						// analysis.
						if(dirName == null || !isPlainName(dirName) || xmlDirAnalyze(xmlr, "/", dirName, null, pUpdate) < 0)
			    	{
							clearInfoList();
			    		return -1;  //wystapil blad w analizowaniu pliku
			    	}
					}
				}
			}
			return 0;
		}
		catch (Exception e)
		{
	  	if(xmlr != null)
	    	debug.debug(Debug.LEVEL_DEBUG, "infoFileAnalyze", "XML line: %d\n", xmlr.getLocation().getLineNumber());
      e.printStackTrace();
			clearInfoList();
      return -1;
		}
		finally
		{
			try {
				if(zipStream != null)
					zipStream.close();
			}
			catch (IOException e) {}
		}
	}

  /**
   Analiza zawartosci danego katalogu daneg obiektu XMLStreamReader
   @param xmlr - obiekt XMLStreamReader
   @param pRootDir - nadrzedna nazwa katalogu (np. "/")
   @param pDirName - nazwa katalogu (np. "data")
   @param pSuppDir - obiekt SupportDirectory, jaki opisuje wspierany katalog
   @param pUpdate - czy aktualizowac katalog kopiujac pliki i tworzac katalogi
   @return: 0 to ok, -1 to blad
  */
	private int xmlDirAnalyze(XMLStreamReader xmlr, String pRootDir, String pDirName, SupportDirectory pSuppDir, boolean pUpdate)
	{
		ArrayList<String> fileProcessedList = new ArrayList<String>();  //lista nazw elementow wczytanych z danego katalogu - uzywana do kasowania nadmiarowych plikow w katalogu dokladnym

		try
		{
			if(pUpdate)
			{
  			// Top-level names are looked up among registered directories; with no match pSuppDir
  			// stays null, and the subtree is still walked to keep the reader in step but nothing
  			// is downloaded.
  			if(pRootDir.equals("/"))
  			{
  				//szukanie obiektu supportDir dla danego pDirName
  				pSuppDir = null;
  				for(int a=0; a<supportDirList.size(); a++)
  				{
  					if(supportDirList.get(a).dirName.equals(pDirName))
    				{
    					pSuppDir = supportDirList.get(a);
    					break;
    				}
  				}  		
  				if(pSuppDir == null)
  					debug.debug(Debug.LEVEL_DEBUG, "xmlDirAnalyze", "brak wsparcia aktualizacji dla katalogu %s", pDirName);
  			}
  			else
  			{
  				// Nested directories are created only under supported directories and only in
  				// update mode; the parent already exists because it is handled first.
  				if(pSuppDir != null && createDir(targetPath + pRootDir + pDirName) < 0)
  						return -1;
  			}
			}
			// infoDirList holds top-level directory names only.
			if(pRootDir.equals("/") && infoDirList != null)
			{
				//zgromadzenie listy katalogow na podstawie info.xml
				infoDirList.add(pDirName);
			}

			while(xmlr.hasNext())
			{
				int eventType = xmlr.next();
				if(eventType == XMLStreamReader.START_ELEMENT)
				{
					String elementName = xmlr.getLocalName();
					if(elementName.equals("dir"))
					{
						String dirName = null;
						for(int a=0; a<xmlr.getAttributeCount(); a++)
						{
							String attrKey = xmlr.getAttributeLocalName(a);
							String attrVal = xmlr.getAttributeValue(a);
							if(attrKey.equals("name"))
								dirName = attrVal;
						}
						if(dirName == null || !isPlainName(dirName))
							return -1;
						// Paths take the form "/dir/sub/name", the same form copyFileIfLarger
						// looks up.
						if(infoFileList != null)
							infoFileList.add(pRootDir + pDirName + "/" + dirName);
						// fileProcessedList keeps direct children only; it decides what survives
						// in an exact directory.
						if(pSuppDir != null)
							fileProcessedList.add(dirName);
						if(xmlDirAnalyze(xmlr, pRootDir + pDirName + "/", dirName, pSuppDir, pUpdate) < 0)
							return -1;
	    		}
	    		// Without update every file is listed; with update only files of supported
	    		// directories are.
	    		if(elementName.equals("file") && (pSuppDir != null || !pUpdate))
	    		{
	    			//jesli dzialanie z aktualizacja, analizuja to tylko katalogi wsparte
	    			int fileSize = 0;
	    			String fileName = null;
						for(int a=0; a<xmlr.getAttributeCount(); a++)
						{
							String attrKey = xmlr.getAttributeLocalName(a);
							String attrVal = xmlr.getAttributeValue(a);
							if(attrKey.equals("name"))
								fileName = attrVal;
							else if(attrKey.equals("size"))
								fileSize = Integer.valueOf(attrVal).intValue();
						}
						// A file with no name, a bad name or a size of 0 or less is skipped
						// entirely: it is not listed, and in an exact directory the local copy
						// would be deleted.
						if(fileName != null && fileSize > 0 && isPlainName(fileName))
						{
							if(infoFileList != null)
								infoFileList.add(pRootDir + pDirName + "/" + fileName);
							if(pUpdate)
							{
								fileProcessedList.add(fileName);
								File localFile = new File(targetPath + pRootDir + pDirName + "/" + fileName);
								// Only the length is compared, so a local file of the right size
								// but different content is never fetched again.
								if(!localFile.exists() || localFile.length() != fileSize)  //jesli nie istnieje lub nie ma wlasciwej dlugosci - plik ma byc pobrany
								{
									//pobrac plik
									if(downloadFile(serverURL + pRootDir + pDirName + "/" + fileName,
											targetPath + "/data/" + fileName) == fileSize &&
									   new File(targetPath + "/data/" + fileName).length() == fileSize)
										if(moveFile(fileName, targetPath + "/data", targetPath + pRootDir + pDirName))
											pSuppDir.updated = true;
								}
							}
						}
	    		}
				}
				// Only the closing dir tag ends this level; closing file tags fall through.
				if(eventType == XMLStreamReader.END_ELEMENT)
				{
					String elementName = xmlr.getLocalName();
					if(elementName.equals("dir"))
					{
						// In an exact directory every local entry not named directly in this dir
						// element, subdirectories included, is deleted recursively.
						if(pSuppDir != null && pSuppDir.exacly && pUpdate)
	    			{
	    				//ma byc dokladny
	    				File targetDir = new File(targetPath + pRootDir + pDirName);
	    				if(!targetDir.exists() && !targetDir.isDirectory())
	    					return 0;
	    				//katalog istniejacy, kasowanie plikow nie wystepujacych w info.xml
	    				File targetFileList[] = targetDir.listFiles();
	    				for(int a=0; a<targetFileList.length; a++)
	    				{
	    					if(!fileProcessedList.contains(targetFileList[a].getName()))
	    						deleteFile(targetFileList[a]);
	    				}
	    			}
						//exit katalog
						return 0;
					}
				}
			}
			// Reached when the document ends before the matching closing tag.
			return 0;
		}
		catch (Exception e)
		{
	  	if(xmlr != null)
	    	debug.debug(Debug.LEVEL_DEBUG, "xmlDirAnalyze", "XML line: %d\n", xmlr.getLocation().getLineNumber());
	  	e.printStackTrace();
	  	return -1;
		}
	}

  /**
   Rejestracja nowego katalogu
   @param pDirName - nazwa katalogu
   @param pCopyFromInstall - czy moga byc skopiowane pliki z katalogu instalacyjnego
   @param pExacly - pliki katalogu maja byc dokladnie zgodne z noowymi plikami generowanymi
                    z serwera aktualizacji
   @param pUpdateMessageKey - Klucz do obsuzi zmiany jezyka obsugiwany przez klase Languages
   @param pUpdateMessage - tekst komunikatu informacyjnego o aktualizacji plikow pobranych z serwera
  */
	public void addDirectory(String pDirName, boolean pCopyFromInstall, boolean pExacly, String pUpdateMessageKey, String pUpdateMessage)
	{
		debug.debug(Debug.LEVEL_DEBUG, "addDirectory", "dodawanie katalogu: %s", pDirName);
		// The directory is registered only if it exists or could be created.
		if(createDir(targetPath + "/" + pDirName) >= 0)
		{
	  	//zarejestrowanie nazwy katalogu na liscie monitorowanych katalogow
	  	supportDirList.add(new SupportDirectory(pDirName, pCopyFromInstall, pExacly, pUpdateMessageKey, pUpdateMessage));
	  	//przekopiowannie wszystkich plikow nie mniejszych od tych o dokladnie tej samej nazwie z katalogu instalacyjnego
	  	//forceCopy jest prawda, jezeli katalog nie wystepuje w info.xml, albo jest pusty
	  	//kopiowane sa tylko pliki wystepujace w info.xml
	  	boolean forceCopy = false;
	  	// When info.xml was not loaded or did not name this directory, the size check is skipped
	  	// and install files overwrite the target.
	  	if(infoDirList == null || !infoDirList.contains(pDirName))
	  		forceCopy = true;
	  	//jezeli jest dokladny, to tylko takie pliki sa przenoszone, ktore sa wpisane do info.xml
	  	//w przeciwnym wypadku, mozna przenosic takze pliki uzytkownika, nie wystepujace w info.xml
	  	boolean mustBeInInfoFile = true;
	  	// Files absent from info.xml may be copied only when copying from install is on and the
	  	// directory is not exact.
	  	if(pCopyFromInstall && !pExacly)
	  		mustBeInInfoFile = false;
	  	if(pCopyFromInstall)
	  	{
  			File installDir = new File(installPath + "/" + pDirName);
  			if(installDir.exists() && installDir.isDirectory())
  			{
  				//uaktualnianie z katalogu instalacyjnego
  				File installFileList[] = installDir.listFiles();
  				// Relies on the lists from the constructor's analysis, so directories must be
  				// added after construction.
  				for(int a=0; a<installFileList.length; a++)
  				{
  					copyFileIfLarger(installFileList[a].getName(), pDirName, forceCopy, mustBeInInfoFile);
  				}
  			}
  			else
  				debug.debug(Debug.LEVEL_WARNING, "addDirectory", "Brak katalogu instalacyjnego %s", pDirName);
	  	}
		}
	}

  /**
   Sprawdzenie, czy nazwa z info.xml jest pojedynczym elementem sciezki
  */
  private static boolean isPlainName(String pName)
  {
  	// Rejects "", ".", ".." and names with either separator, so an entry cannot reach outside its
  	// directory.
  	return !pName.isEmpty() && !pName.equals(".") && !pName.equals("..")
  			&& pName.indexOf('/') < 0 && pName.indexOf('\\') < 0;
  }

	/**
   Tworzenie katalogu
   zwraca: 1 - jesli go utworzono
           0 - jesli juz istnieje
           -1 - jesli wystapil blad.
  */
  private int createDir(String pDir)
  {
  	File newDir = new File(pDir);
  	if(!newDir.exists())
  	{
    	try {
      	// mkdir creates one level only, which is why the constructor creates targetPath before
      	// targetPath/data.
      	if(!newDir.mkdir())
      		throw new IOException(pDir);
      	debug.debug(Debug.LEVEL_DEBUG, "createDir", "tworzenie katalogu: %s", pDir);
      	return 1;
      }
    	catch(Exception e)
    	{
        if(debug.debugIsOpen())
          debug.debug(Debug.LEVEL_ERROR, "createDir", "błąd przy tworzeniu katalogu: %s", pDir);
        else
          System.err.printf("błąd przy tworzeniu katalogu: %s\n", pDir);
        e.printStackTrace();
        return -1;
      }
  	}
  	return 0;
  }

  /**
   Pobieranie pliku z serwera.
   Pobrany plik ZAWSZE przyjmuje nazwe podana w zmiennej pDestFileName
   @return Liczba pobranych bajtow
  */
  private long downloadFile(String pUrl, String pDestFileName)
  {
  	try
    {
      debug.debug(Debug.LEVEL_DEBUG, "downloadFile", "%s -> %s", pUrl, pDestFileName);

      URLConnection conn = new URL(pUrl).openConnection();
      conn.addRequestProperty("User-Agent", "Northwind software");
      File targetFile = new File(pDestFileName);

      try (InputStream in = conn.getInputStream())
      {
        // Overwrites any earlier file; the returned length is 0 for an empty body as well as on
        // error.
        Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }

      return targetFile.length();
    }
    catch(Exception ey)
    {
    	debug.debug(Debug.LEVEL_DEBUG, "downloadFile", "Błąd podczas pobierania pliku %s", pDestFileName);

      return 0;
    }
  }

	/**
   Kopiowanie pliku z katalogu instalacyjnego do katalogu docelowego, jezeli poprzednie plik jest mniejszy lub nie istniajacy
   @param pFileName - nazwa pliku
   @param pDir - nazwa katalogu (pomijajac nazwe programu instalacyjnego)
   @param pForce - czy wymuszac kopiowanie nie sprawdzajac rozmiaru plikow
   @param pMustBeInInfoFile - czy plik do skopiowania ma istniec juz w pliku info.xml
   @return 0 - ok, -1 - blad, -2 - nie ma takiego pliku w katalogu instalacyjnym
   			 2 - nie skopiowano pliku, bo nie ma go w info.xml
  */
	private int copyFileIfLarger(String pFileName, String pDir, boolean pForce, boolean pMustBeInInfoFile)
	{
		// Skips a file only when the list is required, not forced and loaded; with no list the
		// copy goes ahead.
		if(pMustBeInInfoFile && !pForce && infoFileList != null && !infoFileList.contains("/" + pDir + "/" + pFileName))
		{
			debug.debug(Debug.LEVEL_DEBUG, "copyFileIfLarger", "nie skopiowano /%s/%s - nie ma go w pliku info.xml", pDir, pFileName);
			return 2;
		}

    try
    {
      File sourceFile = new File(installPath + "/" + pDir + "/" + pFileName);
      File destFile = new File(targetPath + "/" + pDir + "/" + pFileName);

      if(!sourceFile.exists())
      	return -2;  //nie ma takiego pliku w katalogu instalacyjnym

      if(sourceFile.isDirectory())
      {
      	//kopiowanie podkatalogu
      	if(!destFile.exists())
      		createDir(targetPath + "/" + pDir + "/" + pFileName);
      	if(destFile.exists())
      	{
      		//Zeby podkatalog zostal przekopiowany, musi istniec!
      		File installFileList[] = sourceFile.listFiles();
    			for(int a=0; a<installFileList.length; a++)
    				copyFileIfLarger(installFileList[a].getName(), pDir + "/" + pFileName, pForce, pMustBeInInfoFile);
      	}
      	return 0;
      }

      // An existing file of equal or greater size is kept: a 120-byte target stays against a
      // 100-byte source, but a 150-byte source replaces it.
      if(!pForce && destFile.exists() && destFile.length() >= sourceFile.length())
        return 0;

      Files.copy(sourceFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

      debug.debug(Debug.LEVEL_DEBUG, "copyFileIfLarger", " %s/%s -> %s", installPath + "/" + pDir, pFileName, targetPath + "/" + pDir);

      return 0;
    }
    catch(Exception ex)
    {
    	debug.debug(Debug.LEVEL_ERROR, "copyFileIfLarger", "Blad przy kopiowaniu pliku %s/%s do %s",
    			installPath + "/" + pDir,
    			pFileName,
    			targetPath + "/" + pDir);
    	ex.printStackTrace();

      return -1;
    }
	}

	/**
   Przeniesienie pliku z jednego katalogu do drugiego
  */
	private boolean moveFile(String pFileName, String pSourceDir, String pDestDir)
	{
    try
    {
      File sourceFile = new File(pSourceDir + "/" + pFileName);
      File destFile = new File(pDestDir + "/" + pFileName);

      // Replaces any file already at the destination.
      Files.move(sourceFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

      debug.debug(Debug.LEVEL_DEBUG, "moveFile", " %s/%s -> %s", pSourceDir, pFileName, pDestDir);

      return true;
    }
    catch(Exception ex)
    {
    	debug.debug(Debug.LEVEL_ERROR, "moveFile", "Blad przy kopiowaniu pliku %s/%s do %s",
    			pSourceDir,
    			pFileName,
    			pDestDir);
    	ex.printStackTrace();

      return false;
    }
	}

  /**
   Kasowanie pliku lub katalogu z zawartoscia
  */
	private boolean deleteFile(File pFile)
	{
		try
		{
			if(pFile.isDirectory())
			{
				// deleteDirectory ignores individual delete results, so this still returns true if
				// some entries remain.
				deleteDirectory(pFile);
      }
			else
				Files.delete(pFile.toPath());
      debug.debug(Debug.LEVEL_DEBUG, "deleteFile", "%s", pFile.getAbsolutePath());
		}
		catch(Exception er)
		{
			er.printStackTrace();
      debug.debug(Debug.LEVEL_DEBUG, "deleteFile", "Błąd przy kasowaniu pliku %s", pFile.getAbsolutePath());
			return false;
		}
		return true;
	}

  /**
   Wykasowanie katalogu z zawartoscia
  */
	private void deleteDirectory(File dir)
	{
		File[] files = dir.listFiles();
    if(files != null) {
        for(File file : files) {
            if(file.isDirectory()) {
                deleteDirectory(file);
            } else {
                file.delete();
            }
        }
    }
    dir.delete();
	}

  /**
   Ustawienie obiektu DebugInterface do powiadamiania o wydarzeniach w tej klasie
   @param pObjectName - nazwa obiektu
   @param pInterface - instancja obiektu DebugInterface, ktory obsluzy zdarzenia od tej klasy
  */
  public void setDebugInterface(String pObjectName, DebugInterface pInterface)
  {
    debug.setDebugInterface(pObjectName, pInterface);
  }
}
