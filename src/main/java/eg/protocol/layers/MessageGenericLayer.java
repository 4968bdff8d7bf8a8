package eg.protocol.layers;

import eg.common.debug.Debug;
import eg.protocol.Statistic;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

//    implementuje dane na poziomie surowych cia³ komunikatów
public class MessageGenericLayer extends Debug {
    private AbstractLayer lowerLayer;   //dole warstwy
    private int timeOut;                //maksymalny czas oczekiwania na potwierdzenie
    private int noConfirmationSleep;    //czas przerwy jaka nastepuje gdy wyslany zostal datagram ktory nie ma potwierdzenia
    private int reTransmit;             //maksymalna liczba ponownych transmisji (0 oznacza ze zadna)
    private boolean isOpen;             //informacja czy warstwa jest otwarta

    private MessageSend sendThread;     //watek wysylkowy
    private MessageReceive receiveThread;  //watek odbioru
    private MessagePerform performThread;  //watek obslugi potwierdzenia

    private Statistic stat = new Statistic();

    /**
     * Konstruktor
     *
     * @param pInterface warstwa medium
     * @param pTimeout   maksymalny czas oczekiwania na potwierdzenie
     * @param pRetransmit maksymalna liczba ponownych transmisji (0 oznacza ze zadna)
     */
    public MessageGenericLayer(AbstractLayer pInterface, int pTimeout, int pRetransmit) {
        lowerLayer = pInterface;
        timeOut = pTimeout;
        noConfirmationSleep = 0;
        reTransmit = pRetransmit;
        // The threads start in the constructor, so the layer is open and sending as soon as it is
        // constructed.
        open();
    }

    public Statistic getStatistic() {
        return stat;
    }

    /**
     * Ustawinie czasu oczekiwania na potwierdzenie
     *
     * @param pWriteTimeout deprechiated
     * @param pReadTimeout  deprechiated
     */
    @Deprecated
    public void setTimeouts(int pWriteTimeout, int pReadTimeout) {
        // The larger of the two values becomes the single confirmation timeout.
        if (pWriteTimeout > pReadTimeout) {
            timeOut = pWriteTimeout;
        } else {
            timeOut = pReadTimeout;
        }
    }

    //     ustawia maksymalny czas oczekiwania na potwierdzenie [ms]
    public void setTimeout(int pTimeout) {
        timeOut = pTimeout;
    }

    //     informuje o maksymalnym czasie oczekiwania na potwierdzenie [ms]
    public int getTimeout() {
        return timeOut;
    }

    //    ustawia maksymalna liczba ponownych transmisji
    public void setRetransmit(int pRetransmit) {
        reTransmit = pRetransmit;
    }

    //    informuje o maksymalna liczba ponownych transmisji
    public int getRetransmit() {
        return reTransmit;
    }

    //    ustawia czas przerwy miedzy kolejnymi wysylkami gdy nie oczekiwaja odpowiedzi
    public void setNoConfirmationSleep(int pSleep) {
        noConfirmationSleep = pSleep;
    }


    /**
     * Creating the helpers starts their threads. Perform exists before send, so sendThread can
     * rely on performThread for its output, and send before receive, which hands it the received
     * data. Calling open again while open does nothing.
     */
    public void open() {
        if (!isOpen) {   //otwiera port
            performThread = new MessagePerform();
            sendThread = new MessageSend();   //uruchamia watek wysylki
            receiveThread = new MessageReceive();  //uruchamia watek odbioru
            isOpen = true;
        }
    }

    //    informuje otwarcie warstwy
    public boolean isOpen() {
        if (!isOpen) return false;    //zglasza brak otwarcia gdy jest to ustawione w tej warstwie
        // Open only if this layer is open and the lower layer reports open too.
        return lowerLayer.isOpen(); //w pozostalych przypadkach zapytuje o status warstwy nizej
    }

    //    czysci kolejke
    public void clear() {
        if (!isOpen) return;
        //czyszci kolejke oczekujacych komunikatow
        sendThread.clear();
    }

    //    zamyka warstwe
    public void close() {
        if (!isOpen) return;

        debug(LEVEL_DEBUG, "close", "rozpoczeto zamykanie");

        // The flag is cleared first so send() rejects new messages while the threads are being
        // stopped.
        isOpen = false;

        receiveThread.close();    //zatrzymuje thread odbioru
        sendThread.close();      //zatrzymuje thread wysylki
        performThread.close();
    }

    //    wysyla komunikat, zwraca true jesli komunikat sie dostal do sendThread
    public boolean send(AbstractMessageType pMessage) {
        if (pMessage == null) return false;
        if (!isOpen()) return false;
        return sendThread.add(pMessage);
    }

    //    wysyla ciag bajtow do warstwy nizej, zwraca wynik wysylki warstwy nizszej
    private synchronized int sendDown(byte[] pData) {
        stat.incSend();
        return lowerLayer.send(pData);
    }

    //    watek odbierajacy dane z warstwy nizszej i przekazujacy je do watku wysylki jako potwierdzenia
    private class MessageReceive implements Runnable {
        private Thread th;                      //watek
        private volatile boolean thOn = true;  //prawda gdy watek dziala; set before the start, so that close() cannot come first

        MessageReceive() {
            th = new Thread(this);    //nowy watek
            th.start();   //start threadu
        }

        //        zatrzymuje watek odbioru
        void close() {
            thOn = false;      //usuwa flage pracuj¹cego watku
            th.interrupt();   //wybudza watek
            try {
                // This waits at most twice the confirmation timeout. The thread may still be
                // running after close returns.
                th.join(timeOut * 2);  //czeka do czasu zatrzymania watku
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //        czyta warstwe nizsza i przekazuje odebrane dane do watku wysylki
        public void run() {
            while (thOn) {
                if (!lowerLayer.isOpen()) {//jesli nie jest otwarte
                    try {
                        // Polls every 200 ms until the lower layer opens. The interrupt from
                        // close() ends the sleep early, and the loop exits on thOn.
                        Thread.sleep(200);   //czeka
                        //odpowiedni wyjatek wybuduzi watek ktory przejdzie do zakonczenia
                    } catch (InterruptedException ie) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Bounded receive so thOn is re-checked at least every 250 ms. Empty or null
                // results are skipped.
                byte[] buff = lowerLayer.receive(250);   //oczekuje max 250 mSek na odpowiedz
                if (!thOn) break;                   //zakoñczenie watku
                if (buff == null || buff.length <= 0) continue; //brak danych do odbioru

                //przekazuje odebrane dane
                sendThread.confirm(buff);       //wysyla odebrane dane do wysylki (jako potwierdzenie komunikatu)
            }
        }
    }

    //    watek wysyla komunikaty z kolejki i oczekuje ich potwierdzenia
    private class MessageSend implements Runnable {
        private Thread th;  //uchwyt watku
        private volatile boolean thOn = true;  //flaga pracuj¹cego watku/czeka na odpowiedz; set before the start
        private AbstractMessageType message;     //komunikat
        private final Object messageSync = new Object();   //obiekt konczenia komunikatow
        private final LinkedList<AbstractMessageType> messList = new LinkedList<AbstractMessageType>(); //lista komunikatow//
        private final Object messWait = new Object();      //obiekt zawieszenia

        //        uruchamia watek wysylki
        MessageSend() {
            th = new Thread(this);  //nowy watek
            th.start();    //start threadu
        }

        //        czysci kolejkê wysylki
        void clear() {
            synchronized (messList) {
                messList.clear();
            }
        }

        //        zatrzymuje watek wysylki
        void close() {
            thOn = false;   //duna flage pracuj¹cego watku
            th.interrupt();   //wybudza watek
            try {
                th.join(timeOut * 2);  //czeka do czasu zatrzymani athreadu
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Messages still queued at close are discarded without any callback.
            synchronized (messList) {
                messList.clear();  //czysci liste oczekujacych komunikatow
            }
        }

        //        dodaje nowy datagram (komunikat) do wysylki
        boolean add(AbstractMessageType pMessage) {
            synchronized (messList) {                     //synchronizuje na liscie komunikatow
                int index; //okresla pozycje na liscie gdzie dodac

                // Aging step. Every add raises each queued message's priority by 10, so older
                // entries gradually overtake newer high-priority ones. This makes each add linear
                // in the queue length.
                for (index = 0; index < messList.size(); index++) {
                    messList.get(index).priority += 10;   //zwieksza priorytet komunikatow w kolejce
                }

                // The list is kept in descending priority. A new message goes before the first
                // strictly lower entry, so among equal priorities it goes after the existing ones
                // (FIFO). For example, with queued [30, 20] and a new 20, the queue ages to [40,
                // 30] and the new message is appended at the end.
                for (index = 0; index < messList.size(); index++) {
                    //szuka komunikatu o priorytecie nizszym niz priorytet nowego komunikatu
                    if (messList.get(index).priority < pMessage.priority) break;
                }

                messList.add(index, pMessage);                 //dodaje do listy w okresloona pozycje
            }

            synchronized (messWait) {
                messWait.notifyAll();          //wybudza obslugê wysylki komunikatow
            }
            // The result is always true. A false from send() comes only from the null and open
            // checks in the outer class.
            return true;
        }

        //        metoda wykorzystywana przez mechanizm odbioru do potwierdzenia komunikatu
        //        sprawdza poprawnosc wpisywanych danych (ale nie weryfikuje porawnosci komunikatu)
        //        nastepnie budzi watek wysylki i przekazuje mu prawdopodobnie oczekiwany komunikat strony zdalnej
        //        wywoluje synchronicznie tylko metode isRxDataCorrect z klasy komunikatu
        synchronized boolean confirm(byte[] pData) {
            // Unlocked pre-check so data arriving while nothing is being sent is dropped cheaply.
            // The check is repeated under messageSync because the send thread can clear message
            // between the two reads.
            if (message == null) return false;  //komunikat nie jest wysylany

            // Holding messageSync means this cannot interleave with the send thread swapping
            // message, resetting isConfirm or handing the message to performThread. The reply is
            // always attached to the message currently in flight.
            synchronized (messageSync) {  //jeœli synchronizowany komunikat nie jest potwierdzeniem jakiegos oczekiwanym potwierdzeniem
                if (message == null) return false;   //komunikat zostal juz przekazany dalej
                message.rxData = new byte[pData.length];  //alokuje pamiec na odbierane dane
                // The received buffer is copied so the message keeps its own rxData, independent
                // of the buffer the receive loop passed in.
                System.arraycopy(pData, 0, message.rxData, 0, message.rxData.length); //kopiuje dane

                try {
                    // If isRxDataCorrect throws, the data is ignored and the send thread is not
                    // woken. It then waits out the full timeout for that attempt.
                    message.isConfirm = message.isRxDataCorrect(); //wywoluje rozstrzygniecie
                } catch (Exception e) {
                    return false;
                }
                // jesli istotywie bylo to potwierdzenie komunikatu i zostalaon wybudzony watek wysylajacy
                if (message.isConfirm) {
                    synchronized (this) {
                        notifyAll();
                    }
                }
                return true;   //zakonczenie
            }
        }


        // obsluga wysylki
        public void run() {
            message = null;

            //petla glowna
            while (thOn) {
                // The message is taken from the queue while holding messageSync, so confirm()
                // never sees a half-assigned message.
                synchronized (messageSync) {   //synchronizacja (aby potwierdzenie mialo sens)
                    message = null;       //komunikat slu¿y jako bufor do przenoszenia komunikatow

                    try {
                        synchronized (messWait) {  //synchronizacja listy komunikatów
                            boolean waitowac;  //okresla czy nalezy czekac na komunikaty
                            synchronized (messList) { //synchronizacja listy komunikatow
                                waitowac = messList.isEmpty(); //na czekanie jesli lista jest pusta
                                stat.setSendQueueSize(messList.size());
                            }

                            if (waitowac) {  //jesli nalezy czekac
                                // The wait is bounded at 300 ms so thOn is re-checked periodically
                                // even without a notify. A message added between the isEmpty check
                                // and this wait is missed by at most 300 ms.
                                messWait.wait(300); //czeka na dane do wyslania (max 300ms)
                            } //od czasu do czasu sprawdza czy nie powinien sie skonczyc
                        }

                        synchronized (messList) { //synchronizacja listy komunikatow
                            if (!messList.isEmpty()) { //jesli lista nie jest pusta
                                //przesuwa komunikat do bufora
                                message = messList.pollFirst();
                            }
                        }
                    } catch (InterruptedException ie) { //wyjatko zawieszenia w oczekiwaniu
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This continue leaves the synchronized block, which releases messageSync
                    // before the next loop.
                    if (message == null) continue; //jesli nie ma komunikatu czeka dalej
                }

                if (!thOn) break;   //przerwij glowna petle wysyki

                //wysylanie i retranmisje
                for (int i = 0; i < (1 + reTransmit); i++) { //petla transmisji i retransmisji

                    // Only the first pass runs for a message whose reTransmit flag is false. With
                    // reTransmit = 2 a flagged message is sent at most 3 times: once, then twice
                    // more.
                    if ((i > 0) && (!message.reTransmit)) break; //powtorzenia tylko dla niektorych
                    // duna rezultat oczekiwania na potwierdzenie danych
                    synchronized (messageSync) {
                        // isConfirm is reset before every attempt, including resends, so a stale
                        // confirmation from an earlier attempt cannot end the loop.
                        message.isConfirm = false;

                        if (i != 0) {
                            stat.incResend();
                            message.resend();
                        } else
                            stat.setSendStamp();

                        if (debugIsOpen()) {
                            StringBuilder text = new StringBuilder("");
                            text.append(stat.getSendQueueSize());
                            if (i == 0) text.append(" send    ");
                            else text.append(" reSend  ");
                            text.append(message.txString());
                            debug(LEVEL_DEBUG, "message", text.toString());
                        }
                    }

                    // sendDown is called outside messageSync so that a fast reply can take the
                    // lock in confirm() while the data is still going out. The result of the lower
                    // layer is ignored here.
                    sendDown(message.txData); //wysyla dane

                    if (!thOn)
                        break;               //przerwij petle retranzmisji gdy flaga zakonczenia jest duna

                    if (!message.confirmation) {                       //gdy potwierdzenia nie oczekuje
                        //przerwa na transmisje
                        try {
                            if (noConfirmationSleep > 0) Thread.sleep(noConfirmationSleep);
                        } catch (Exception e) {
                        }//czeka na transmisje
                        break;  //przerwij petle retranzmisji
                    }

                    // This catches a confirmation that arrived before the wait below begins, which
                    // would otherwise be missed by wait().
                    if (message.isConfirm)         //wyslander wlasnie przez odbiornik (petla odbioru danych)
                        break;   //przerywa retranzmisje

                    //dane nie zostaly jeszcze potwierdzone
                    try {
                        synchronized (this) {
                            // This waits up to timeOut ms per attempt. Worst-case blocking per
                            // message is therefore roughly (1 + reTransmit) * timeOut.
                            wait(timeOut);//czeka na potwierdzenie
                            //wybudzony po otrzymaniu potwierdzenia lub po odczekaniu na timeout
                        }
                    } catch (InterruptedException ie) {
                    } //wyjatko zawieszenia w oczekiwaniu
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (message.isConfirm) break;  //w przypadku otrzymania potwierdzenia porzuc powtarzanie
                    if (!thOn) break;              //porzuc powtarzanie w przypadku zatrzymania
                }

                synchronized (messageSync) {
                    synchronized (messList) {
                        stat.setSendQueueSize(messList.size());
                    }

                    if (debugIsOpen()) {
                        StringBuilder text = new StringBuilder("");
                        text.append(stat.getSendQueueSize());
                        if (!message.confirmation) {
                            text.append(" noConfirmation");
                        } else if (message.isConfirm) {
                            text.append(" confirm ");
                            text.append(message.rxString());
                        } else text.append(" noRespo");
                        debug(LEVEL_DEBUG, "message", text.toString());
                    }

                    //odpowiedz otrzymana lub wyslano bez potwierdzenia lub akcja anulowana uruchom MessagePerform
                    stat.setConfirmStamp();

                    //w przypadku anulowania akcji nie nalezy powiadamiac o zakonczeniu ewentualnie
                    if (thOn) performThread.add(message);
                    message = null;
                }
            }
        }
    }

    private class MessagePerform implements Runnable {
        private Thread th;  //uchwyt watku
        private volatile boolean thOn = true;  //flaga pracuj¹cego watku/czeka na odpowiedz; set before the start
        private final LinkedBlockingQueue<AbstractMessageType> queue;

        MessagePerform() {
            queue = new LinkedBlockingQueue<AbstractMessageType>();
            th = new Thread(this);  //nowy watek
            th.start();   //start threadu
        }

        void close() {
            thOn = false;   //duna flage pracuj¹cego watku
            th.interrupt();   //wybudza watek
            try {
                th.join(timeOut * 2);  //czeka do czasu zatrzymani athreadu
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Completed messages not yet handled are dropped, so their callbacks never run.
            queue.clear();
        }

        public void run() {
            while (thOn) {
                AbstractMessageType message = null;
                try {
                    // Callbacks run on this separate thread so slow handlers do not delay sending
                    // or receiving.
                    message = queue.poll(500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ie) {
                    // odebrano przerwanie
                    // message pozostanie null
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (message == null) continue;    //powrot do glownej petli
                if (!thOn) break;   //przerwij glowna petle wysyki

                // Outcome order matters. A message not needing confirmation is counted as
                // confirmed even though no reply was checked. Only messages that need confirmation
                // and lack it are counted as lost.
                if (!message.confirmation) {
                    stat.incConfirm();
                    message.withoutConfirm();
                } else if (message.isConfirm) {
                    stat.incConfirm();
                    message.confirm();
                } else {
                    stat.incLost();
                    message.noResponse();
                }
            }
        }

        public void add(AbstractMessageType pMessage) {
            if (pMessage != null) {
                try {
                    queue.put(pMessage);
                } catch (Exception e) {
                }
            }
        }
    }
}
