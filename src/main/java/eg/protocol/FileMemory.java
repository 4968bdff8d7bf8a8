package eg.protocol;

import eg.common.ArrayFile;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Utrzymuje w sobie zestaw obiektów klasy VmMemory, tworzy pliki
 * z zawartością komórek pamiętających, ładuje te pamiętające z plików.
 */
public class FileMemory {

    private ReadManager readManager;

    private String fileKey;
    private String readKey;
    private String infoText;

    private final ArrayList<MemoryConfig> memoryList = new ArrayList<MemoryConfig>();
   
    private final ArrayList<ActionListener> loadBeginListener = new ArrayList<ActionListener>();
    private final ArrayList<ActionListener> loadEndListener = new ArrayList<ActionListener>();
    
    
    /**
     *
     * @param pFileKey unikalny rozpoznawacz pliku. Jeżeli nie ma jako
     * parametr "", to rozpoznawacz w pliku musi być taki sam.
     * @param pInfoText informacja w pliku
     * @param pReadManager obiekt, którego zawieszenie/uruchomienie czytania
     * komórek wykona w czasie ładowania pliku do komórek.
     */
    public FileMemory(String pFileKey, String pInfoText, ReadManager pReadManager) {
        this.fileKey = pFileKey;
        this.infoText = pInfoText;
        this.readManager = pReadManager;
    }


    public FileMemory(String pFileKey) {
        readManager = null;
        infoText = "";
        this.fileKey = pFileKey;
    }


    public void clean() {
        readManager = null;
        memoryList.clear();
        loadBeginListener.clear();
        loadEndListener.clear();
    }

    /**
     *
     * @param pFileKey unikalny rozpoznawacz pliku.
     */
    public void setFileKey(String pFileKey) {
        this.fileKey = pFileKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getReadKey() {
        return readKey;
    }


    public void setInfoText(String pInfoText) {
        this.infoText = pInfoText;
    }

    /**
     *
     * @param pMemory obiekt VmMemory
     * @param pHeaderSize > 0 - rozmiar stałego nagłówka w komórce.
     * 0 - komórka pomijana przy ładowaniu do urządzenia.
     * < 0 - nagłówek 4-bajtowy, którego bajty 2..3 podają rozmiar danych.
     */
    public void addMemory(VmMemory pMemory, int pHeaderSize) {
        memoryList.add(new MemoryConfig(pMemory, pHeaderSize));
    }

    /**
     * Poprzez ta metode podajemy aktualny rozmiar nagłówka pamiętającej.
     *
     * @param pMemory obiekt VmMemory
     * @param pHeaderSize rozmiar nagłówka
     */
    public void setHeaderSize(VmMemory pMemory, int pHeaderSize) {
        for (int i = 0; i < memoryList.size(); i++) {
            if (pMemory == memoryList.get(i).memory) {
                memoryList.get(i).headerSize = pHeaderSize;
            }
        }
    }


    /**
     *
     * @param pFileName Obiekt identyfikacji pliku.
     * @return 0 - wczytywanie się rozpoczęło, -1 - plik pusty lub brak
     * pasujących komórek, 2 - niezgodny rozpoznawacz lub nagłówek,
     * lub inny kod błędu odczytu pliku
     */
    public int loadFromFileToDevice(Object pFileName) {
        ArrayFile fileLines = new ArrayFile();
        ArrayList<MemoryConfig> memoryToWrite = new ArrayList<MemoryConfig>();
        readKey = null;
        int retVal = fileLines.readFromFile(pFileName);
        if (retVal != 0) {
            return retVal;
        }
        if (fileLines.isEmpty()) {
            return -1;
        }
        // Odczyt rozpoznawacza pliku
        byte[] buff = fileLines.get(0);
        readKey = new String(buff);
        // With a non-empty fileKey, the first line must match it byte for byte. An empty fileKey
        // accepts any file, but readKey is still recorded.
        if (!fileKey.equals("") && !Arrays.equals(buff, fileKey.getBytes())) {
            return 2;
        }
        // Przesłanie podanych komórek. Prbóbujemy przesłać całość i dlatego nie
        // wszystkie komórki mogą być zawarte w pliku.
        // Sprawdzenie czy nagłówki komórek w pliku zgadzają się z nagłówkami w pamięci
        boolean err = false;
        // Line 0 holds the key and line 1 the info text. Cell records start at line 2, as written
        // by saveToFile: bytes 0..3 are the little-endian address, bytes 4..7 the size, then the
        // data.
        for (int i = 2; i < fileLines.size(); i++) {
            buff = fileLines.get(i);
            if (buff.length >= 8) {
                int adr = 0;
                for (int j = 0; j < 4; j++) {
                    adr |= (buff[j] & 0xFF) << (j * 8);
                }
                for (int j = 0; j < memoryList.size(); j++) {
                    // Cells with header size 0 are never loaded to the device. Every matching cell
                    // also remembers its file line for the write phase.
                    if (memoryList.get(j).memory.getAddress() == adr && memoryList.get(j).headerSize != 0) {
                        memoryToWrite.add(memoryList.get(j));
                        memoryList.get(j).fileLineNumber = i;
                        byte[] head;
                        if (memoryList.get(j).headerSize > 0) {
                            head = new byte[memoryList.get(j).headerSize];
                        } else {
                            // A negative header size compares only the first 2 header bytes. The
                            // 4-byte header's length bytes (2..3) may legitimately differ.
                            head = new byte[2];
                        }
                        System.arraycopy(buff, 8, head, 0, head.length);
                        // Any header that differs from the one in memory rejects the whole file,
                        // with code 2. Nothing is written in that case.
                        if (!Arrays.equals(head, memoryList.get(j).memory.getData(memoryList.get(j).memory.getAddress(), head.length))) {
                            err = true;
                        }
                    }
                }
            }
        }
        if (memoryToWrite.isEmpty()) {
            return -1;
        }
        if (err) {
            return 2;
        }
        //-------------------  Zapisywanie do komórek od sterownika -------------------
        // Zawieszenie czytania
        if (readManager != null) {
            // Periodic reading is paused before any write. It resumes only in the end listener of
            // the last variable of the last write.
            readManager.setPeriodEnabled(false);
        }
        for (int i = 0; i < loadBeginListener.size(); i++) {
            loadBeginListener.get(i).actionPerformed(null);
        }
        // Po zapisie ostatniej zmiennej ostatniego zapisu: wznowienie czytania
        // i powiadomienie słuchaczy końca ładowania
        // The listener moves to the last variable of each write before that write starts, so that
        // the final write cannot complete unobserved. It removes itself so later writes do not
        // fire it again.
        VmVariable endVar = null;
        VmListenerEnd endListener = new VmListenerEnd() {

            @Override
            public void endListener(VmVariable pVar, boolean pSuccess) {
                if (pVar != null) {
                    pVar.removeWriteListener(this);
                }
                if (readManager != null) {
                    readManager.setPeriodEnabled(true);
                }
                for (int k = 0; k < loadEndListener.size(); k++) {
                    loadEndListener.get(k).actionPerformed(null);
                }
            }
        };

        // Zapisywanie komórek - start jednocześnie zapis wszystkich komórek
        for (int i = 0; i < memoryToWrite.size(); i++) {
            MemoryConfig mc = memoryToWrite.get(i);
            buff = fileLines.get(mc.fileLineNumber);
            int hSize;
            if (mc.headerSize > 0) {
                hSize = mc.headerSize;
            } else {
                hSize = 4;
            }
            // The data size is clipped in turn: by the cell's size, by its header size when a
            // variable header exists, by the bytes actually in the file record, and by the length
            // found in the record's own header.
            int dSize = mc.memory.getSize() - hSize;
            // Korekta rozmiaru danych w przypadku ujemnego rozmiaru nagłówka
            if (mc.headerSize < 0 && mc.memory.getVarHeaderSize() != null && mc.memory.getHeaderSize() != 0) {
                if (dSize > mc.memory.getHeaderSize() - hSize) {
                    dSize = mc.memory.getHeaderSize() - hSize;
                }
            }
            // Korekta gdy rozmiar danych w pliku jest mniejszy niż zdefiniowany rozmiar komórki
            if (dSize > buff.length - 8 - hSize) {
                dSize = buff.length - 8 - hSize;
            }
            // Korekta gdy rozmiar danych podany jest w nagłówku komórki w pliku
            if (mc.headerSize < 0) {
                // Header bytes 2..3 of the record (file offsets 10..11) hold the little-endian
                // total length. For example, 0x14 0x00 gives 20, so with a 4-byte header at most
                // 16 data bytes are written.
                int lSize = buff[10] & 0xFF;
                lSize |= (buff[11] & 0xFF) << 8;
                if (lSize > 0 && dSize > lSize - hSize) {
                    dSize = lSize - hSize;
                }
            }
            // Wpisanie do komórek
            byte[] dane = new byte[dSize];
            System.arraycopy(buff, 8 + hSize, dane, 0, dSize);
            // Only as many bytes as setData reports are sent to the device. When it reports none,
            // no write happens.
            int qtyOfDataSet = mc.memory.setData(mc.memory.getAddress() + hSize, dane, true);
            // Zapis do urządzenia tylko gdy ustawiono jakiekolwiek dane
            if (qtyOfDataSet > 0) {
                int k = mc.memory.getVarQty() - 1;
                while (k >= 0 && mc.memory.getVar(k).getSizeInRange(mc.memory.getAddress() + hSize, qtyOfDataSet) == 0) {
                    k--;
                }
                if (k >= 0) {
                    if (endVar != null) {
                        endVar.removeWriteListener(endListener);
                    }
                    endVar = mc.memory.getVar(k);
                    endVar.addWriteListener(endListener);
                }
                mc.memory.write(mc.memory.getAddress() + hSize, qtyOfDataSet);
            }
        }
        // Nothing to wait for: the load ends now
        if (endVar == null) {
            endListener.endListener(null, true);
        }

        return 0;
    }

    public void addLoadBeginListener(ActionListener pListener) {
        loadBeginListener.add(pListener);
    }

    public void removeLoadBeginListener(ActionListener pListener) {
        loadBeginListener.remove(pListener);
    }

    public void addLoadEndListener(ActionListener pListener) {
        loadEndListener.add(pListener);
    }

    public void removeLoadEndListener(ActionListener pListener) {
        loadEndListener.remove(pListener);
    }


    /**
     *
     * @param pFileName Obiekt identyfikacji pliku.
     * @param pStartsKey wymagany początek rozpoznawacza pliku
     * @return 0 - wczytywanie się rozpoczęło, -1 - plik pusty,
     * 2 - niezgodny rozpoznawacz, lub inny kod błędu odczytu pliku.
     */
    public int loadFromFileToSoftware(Object pFileName, String pStartsKey) {
        ArrayFile fileLines = new ArrayFile();
        readKey = null;
        int retVal = fileLines.readFromFile(pFileName);
        if (retVal != 0) {
            return retVal;
        }
        if (fileLines.isEmpty()) {
            return -1;
        }
        // Odczyt rozpoznawacza pliku
        readKey = new String(fileLines.get(0));
        if (pStartsKey != null && !readKey.startsWith(pStartsKey)) {
            return 2;
        }
        // Przesłanie podanych komórek. Prbóbujemy przesłać całość i dlatego nie
        // wszystkie komórki mogą być zawarte w pliku.
        for (int i = 2; i < fileLines.size(); i++) {
            byte[] buff = fileLines.get(i);
            int adr = 0;
            for (int j = 0; j < 4; j++) {
                adr |= (buff[j] & 0xFF) << (j * 8);
            }
            // Unlike loading to the device, headers are not checked here and the whole payload
            // after the 8-byte prefix is copied. A record shorter than 8 bytes makes a negative
            // array size.
            byte[] dane = new byte[buff.length - 8];
            System.arraycopy(buff, 8, dane, 0, dane.length);
            for (int j = 0; j < memoryList.size(); j++) {
                if (memoryList.get(j).memory.getAddress() == adr) {
                    memoryList.get(j).memory.setData(adr, dane, true);
                }
            }
        }

        return 0;
    }


    public int loadFromFileToSoftware(Object pFileName) {
        return loadFromFileToSoftware(pFileName, null);
    }


    /**
     * Ładuje dane z pliku wskazanego przez fileName
     *
     * @param pFileName Obiekt identyfikacji pliku.
     * @param pMemory obiekt pamięci
     * @return 0 - wczytywanie się rozpoczęło, -1 - plik pusty,
     * lub inny kod błędu odczytu pliku.
     */
    public int loadFromFileToMemory(Object pFileName, VmMemory pMemory) {
        ArrayFile fileLines = new ArrayFile();
        int retVal = fileLines.readFromFile(pFileName);
        if (retVal != 0) {
            return retVal;
        }
        if (fileLines.isEmpty()) {
            return -1;
        }
        // Przesłanie podanych komórek. Prbóbujemy przesłać całość i dlatego nie
        // wszystkie komórki mogą być zawarte w pliku.
        for (int i = 2; i < fileLines.size(); i++) {
            byte[] buff = fileLines.get(i);
            int adr = 0;
            for (int j = 0; j < 4; j++) {
                adr |= (buff[j] & 0xFF) << (j * 8);
            }
            byte[] dane = new byte[buff.length - 8];
            System.arraycopy(buff, 8, dane, 0, dane.length);
            if (pMemory.getAddress() == adr) {
                pMemory.setData(adr, dane, true);
            }
        }

        return 0;
    }


    /**
     * 
     * Przekazuje te obiekty pamiętajace do jednego pliku
     *
     * @param pFileName Obiekt identyfikacji pliku.
     * @return 0 gdy zapisanie się udało, lub inny kod błędu zapisu pliku
     */
    public int saveToFile(Object pFileName) {
        ArrayFile fileLines = new ArrayFile();
        // File layout: line 0 is the key, line 1 the info text, then one record per cell, each
        // with an 8-byte address and size prefix. The loaders skip the first two lines for this
        // reason.
        fileLines.add(fileKey.getBytes());
        fileLines.add(infoText.getBytes());

        for (int i = 0; i < memoryList.size(); i++) {
            int size = memoryList.get(i).memory.getSize();
            int adr = memoryList.get(i).memory.getAddress();
            byte[] buff = new byte[size + 8];
            for (int j = 0; j < 4; j++) {
                buff[j] = (byte) ((adr >> (j * 8)) & 0xFF);
            }
            for (int j = 0; j < 4; j++) {
                buff[j + 4] = (byte) ((size >> (j * 8)) & 0xFF);
            }
            System.arraycopy(memoryList.get(i).memory.getData(adr, size), 0, buff, 8, size);
            fileLines.add(buff);
        }

        return fileLines.writeToFile(pFileName);
    }

    /**
     * Przechowywanie danych konfiguracji konkretnej komórki i formatu danych w
     * pliku
     */
    private class MemoryConfig {

        VmMemory memory;            // Obsługa komórki
        int headerSize;             // Rozmiar nagłówka komórki
        int fileLineNumber;         // Numer wiersza pliku z danymi komórki

        MemoryConfig(VmMemory pMemory, int pHeaderSize) {
            memory = pMemory;
            headerSize = pHeaderSize;
            fileLineNumber = 0;
        }
    }
}
