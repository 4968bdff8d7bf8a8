package eg.protocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.TimerTask;

import javax.swing.Timer;

/**
 * Класс управления опросом переменных и областей памяти со стороны пользователя :
 * периодический или по событиям, а также читаемые при каждом соединении</br>
 * @see VmMemory
 */


public class ReadManager 
{
    private ConnectBaseInterface connectBaseInterface;

    /**
     * Other managers whose periodic polling is held off while this manager's connect reads are in
     * flight; their periodEnabled is raised and lowered together with this one's.
     */
    private ArrayList <ReadManager> readManagerBlockList= new ArrayList<ReadManager>();

    private final ArrayList <PartMemory> connectMemory = new ArrayList<PartMemory>();
    private final ArrayList <VmVariable >connectVariable = new ArrayList<VmVariable>();
    private final ArrayList <VmVariable >clearVariable = new ArrayList<VmVariable>();
    private final ArrayList <ActionListener> connectBeginListener = new ArrayList<ActionListener>();
    private final ArrayList <ActionListener> connectEndListener = new ArrayList<ActionListener>();;

    private final ArrayList <PeriodMemory> periodMemoryList = new ArrayList<PeriodMemory>();
    private final ArrayList <Timer> periodVariableTimerList = new ArrayList<Timer>();

    /**
     * Count of outstanding connect-read sequences; periodic reads run only while it is 0. It is
     * raised once per sequence and lowered by the end listener, never below 0.
     */
    private int periodEnabled = 0;
    private boolean externalPeriodEnabled = true;
    private boolean externalConnectTaskEnabled = true;

    private int connectPriority = 0;

    /**
     * Конструктор с указанием приоритета чтений при соединении</br>
     * @param pConnectBaseInterface базовый интерфейс для опроса состояния соединения (см.{@link ConnectBaseInterface})</br>
     * @param pConnectPriority приоритет чтения при повторном соединении
     */
    public ReadManager(ConnectBaseInterface pConnectBaseInterface, int pConnectPriority)
    {
        connectBaseInterface = pConnectBaseInterface;
        connectPriority = pConnectPriority;
        init();
    }

    /**
     * Конструктор c нулевым приоритетом чтений</br>
     * @param pConnectBaseInterface базовый интерфейс для опроса состояния соединения (см.{@link ConnectBaseInterface})</br>
     */
    public ReadManager(ConnectBaseInterface pConnectBaseInterface)
    {
        connectBaseInterface = pConnectBaseInterface;
        init();
    }

    private void init()
   {
        // The listener checks connectBaseInterface because clean() nulls it but does not
        // unregister this listener, so a later connect event must do nothing.
        connectBaseInterface.addConnectListener(new ActionListener ()
        {
            
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                if (connectBaseInterface != null)
                {
                    runConnectTasks();
                }
            }
        });
    }
    /**
    * Получения ссылки на базавый интерфейс соединения</br>
    * @return базовый интерфейс соединения</br>
    */
    public ConnectBaseInterface getConnectInterface()
    {
        return connectBaseInterface;
    }

    /**
    * Очистка данных и остановка всех типов чтений</br>
    */
    public void clean()
    {
        // Both flags are cleared first so a timer tick or connect event arriving during cleanup
        // starts no new read.
        externalConnectTaskEnabled = false;
        externalPeriodEnabled = false;
        
        readManagerBlockList.clear();
        
        connectMemory.clear();
        connectVariable.clear();
        clearVariable.clear();
        
        connectBeginListener.clear();
        connectEndListener.clear();

        // Each java.util.Timer is cancelled explicitly; clearing the list alone would leave its
        // thread polling.
        for (int i=0; i<periodMemoryList.size();i++)
        {
            periodMemoryList.get(i).stop();
        }
        periodMemoryList.clear();
        for (int i=0; i<periodVariableTimerList.size();i++)
        {
            periodVariableTimerList.get(i).stop();
        }
        periodVariableTimerList.clear();

        connectBaseInterface = null;
    }

    /**
     * Добавление ссылки на другой объект ReadManager для блокирования</br>
     * @param pReadManager ссылка на другой объект ReadManager </br>
     * @see ReadManager
    */
    public void addBlockReadManager(ReadManager pReadManager)
    {
        readManagerBlockList.add(pReadManager);
    }

    /**
     * Выполнение всех заданных функций чтения при соединении </br>
     */
    public void runConnectTasks()
    {
        if (!externalConnectTaskEnabled)
        {
            return;
        }
        VmVariable v;
        VmVariable lastVarAtConnectRead = null;

        // Resets the gate so an earlier sequence whose end never arrived cannot keep periodic
        // polling blocked forever.
        periodEnabled = 0;


        for (int i = 0; i<connectBeginListener.size();i++)
        {
            connectBeginListener.get(i).actionPerformed(null);
        }

        // Only one "end" variable is watched: the last explicit connect variable if any exist,
        // otherwise the last variable of the last enabled memory part. Explicit variables win
        // because they are read after the memory parts.
        if (!connectVariable.isEmpty())
        {
            lastVarAtConnectRead = connectVariable.get(connectVariable.size()-1);
        }
        else if (!connectMemory.isEmpty())
        {
            for (int i=0;i<connectMemory.size();i++)
            {
                PartMemory pm = connectMemory.get(i);
                v = pm.getLastVar();
                // A memory part disabled by its bit is skipped here exactly as in the read loop
                // below, so the watched variable always belongs to a read that is actually sent.
                if ((v!=null) &&
                    ((pm.enableVarBit == null) ||
                     (pm.enableVarBit.getBit() == pm.enableState)))
                {
                    lastVarAtConnectRead = v;
                }
            }
        }

        if (lastVarAtConnectRead!=null)
        {
            // Raised before any read is sent, so a reply arriving quickly cannot find the counter
            // already at 0 and finish the sequence early.
            periodEnabled++;
            for (int z = 0; z<readManagerBlockList.size(); z++)
            {
                readManagerBlockList.get(z).periodEnabled++;
            }
            // Sequence completion is detected by the read of the last variable finishing, success
            // or not; the listener removes itself so it fires once per sequence.
            lastVarAtConnectRead.addReadListener(new VmListenerEnd()
            {
                
                @Override
                public void endListener(VmVariable pVar, boolean pSuccess)
                {
                    if (periodEnabled > 0)
                    {
                        periodEnabled--;
                    }

                    for (int z = 0; z<readManagerBlockList.size(); z++)
                    {
                        if (readManagerBlockList.get(z).periodEnabled > 0)
                        {
                            readManagerBlockList.get(z).periodEnabled--;
                        }
                    }
                    
                    pVar.removeReadListener(this);
                    for (int j = 0; j<connectEndListener.size();j++)
                    {
                        connectEndListener.get(j).actionPerformed(null);
                    }
                }
            });
        }

        // Clears run before any connect read is issued so that fresh replies are not wiped
        // afterwards.
        for (int i = 0; i<clearVariable.size();i++)
        {
            clearVariable.get(i).clear(true);
        }
        
        for (int i=0; i<connectMemory.size();i++)
        {
            PartMemory pm = connectMemory.get(i);
            if ((pm.enableVarBit == null) ||
                    (pm.enableVarBit.getBit() == pm.enableState))
            {
                pm.memory.read(connectMemory.get(i).address,connectMemory.get(i).size,connectPriority);
            }
        }

        for (int i=0; i<connectVariable.size();i++)
        {
            connectVariable.get(i).read(connectPriority);
        }

        // With nothing to wait for (no variables and no enabled memory part with variables), end
        // listeners fire immediately so callers still get a completion signal.
        if (periodEnabled == 0)
        {
            for (int k = 0; k<connectEndListener.size();k++)
            {
                connectEndListener.get(k).actionPerformed(null);
            }
        }

    }

    /**
     * Добавления слушателя начала последоваельности функций чтения</br>
     * @param pListener слушатель начала циклов опроса
    */
    public void addConnectBeginListener(ActionListener pListener)
    {
        connectBeginListener.add(pListener);
    }

    /**
     * Удаление слушателя начала последоваельности функций чтения</br>
     * @param pListener слушатель начала циклов опроса
    */
    public void removeConnectBeginListener(ActionListener pListener)
    {
        connectBeginListener.remove(pListener);
    }

    /**
     * Добавления слушателя конца последоваельности функций чтения</br>
     * @param pListener слушатель конца циклов опроса
    */
    public void addConnectEndListener(ActionListener pListener)
    {
        connectEndListener.add(pListener);
    }

    /**
     * Удаление слушателя конца последоваельности функций чтения</br>
     * @param pListener слушатель конца циклов опроса
    */
    public void removeConnectEndListener(ActionListener pListener)
    {
        connectEndListener.remove(pListener);
    }

    /**
     * Проверка окончания всех функций чтения измерений (читаются переменные, буфферы памяти и последняя группа,
     * заданная после соединения)
     * @return true - всe окончено, false - не все или не выполнена связь
     */
    public boolean isConnectReadEnd()
    {
        // Reports false while disconnected or after clean(), even if no reads are pending.
        if ((connectBaseInterface == null) ||
            (!connectBaseInterface.getConnectState()))
        {
            return false;
        }
        return periodEnabled == 0;
    }



    /**
     * Добавление переменной для очистки при рабочем соединении</br>
     * @param pVar переменная
     */
    public void addConnectClear(VmVariable pVar)
    {
        clearVariable.add(pVar);
    }

    /**
     * Добавление переменной для последовательного чтения при рабочем соединения (создания каркаса данных или ее переинициализация)</br>
     * @param pVar переменная
     */
    public void addConnectRead(VmVariable pVar)
    {
        connectVariable.add(pVar);
    }

    /**
     * Добавление области памяти с переменными для последовательного чтения при рабочем соединения </br>
     * @param pMemory область с переменными
     */
    public void addConnectRead(VmMemory pMemory)
    {
        // Whole memory area, always read (no enable bit).
        connectMemory.add(new PartMemory(pMemory,pMemory.getAddress(),pMemory.getSize(),null,true));
    }

    /**
     * Добавление области памяти с переменными для последовательного чтения при рабочем соединения с учетом состояния определенного бита</br>
     * @param pMemory область с переменными
     * @param pEnableVarBit битовая переменная, анализирует состояние
     * @param pEnableState bool-значение при которой разрешается чтение
     */
    public void addConnectRead(VmMemory pMemory, VmVariableBit pEnableVarBit, boolean pEnableState)
    {
        connectMemory.add(new PartMemory(pMemory,pMemory.getAddress(),pMemory.getSize(),pEnableVarBit,pEnableState));
    }

    /**
     * Добавление части области памяти с переменными для последовательного чтения при рабочем соединения</br>
     * @param pMemory область с переменными
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     */
    public void addConnectRead(VmMemory pMemory, int pAddress, int pSize)
    {
        connectMemory.add(new PartMemory(pMemory,pAddress,pSize,null,true));
    }
    /**
     * Установка разрешения работы повторного опрашиваемых значений после соединения</br>
     * @param pState true - разрешены</br>
     */
    public void setConnectTaskEnabled(boolean pState)
    {
        externalConnectTaskEnabled = pState;
    }

    /**
     * Проверка разрешения работы повторного опрашиваемых значений после соединения</br>
     * @return true - разрешена
     */
    public boolean isConnectTaskEnabled()
    {
        return  externalConnectTaskEnabled;
    }

    /**
     * Установка разрешения работы периодических опросов</br>
     * @param pState true - разрешены периодические опросы
     */
    public void setPeriodEnabled(boolean pState)
    {
        externalPeriodEnabled = pState;
    }

    /**
     * Проверка состояния разрешения работы периодических опросов с учетом чтений, произошедших при повторном соединении</br>
     * @return true - разрешены периодические опросы
     */
    public boolean isPeriodEnabled()
    {
        return (periodEnabled == 0) && externalPeriodEnabled;
    }

    /**
     * Добавление переменной для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pVar переменная
     * @param pPriority приоритет
     */
    public void addPeriodRead( int pPeriod,
                               VmVariable pVar,
                               int pPriority)
    {
        // The Swing Timer is kept so that clean() stops it; it cannot be removed otherwise. Its
        // ticks run on the event dispatch thread.
        Timer t= new Timer(pPeriod, new PeriodVariable(pVar, pPriority));
        t.setRepeats(true);
        t.start();
        periodVariableTimerList.add(t);
    }

    /**
     * Добавление переменной для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pVar переменная
     * @see VmVariable
     */
    public void addPeriodRead( int pPeriod,
                               VmVariable pVar)
    {
       addPeriodRead(pPeriod, pVar,0);
    }

    /**
     * Добавление области памяти для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pPriority приоритет
     * @param pNextImmediately true - принудительно выполняет последующее чтение при ответе
     * @param pListener слушатель конца чтения
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pPriority,
                               boolean pNextImmediately,
                               ActionListener pListener)
    {
        // The PeriodMemory is added to the list before starting so clean(), removePeriodRead and
        // changePeriod can find and stop its timer.
        PeriodMemory pm = new PeriodMemory(pMemory,pMemory.getAddress(),
                                        pMemory.getSize(),
                                        pPriority,pNextImmediately, pListener);
        periodMemoryList.add(pm);
        pm.start(pPeriod);
    }


    /**
     * Добавление области памяти для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pPriority приоритет
     * @param pListener слушатель конца чтения
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pPriority,
                               ActionListener pListener)
    {
        addPeriodRead(pPeriod, pMemory,pPriority, false, pListener);
    }


    /**
     * Добавление области памяти для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pListener слушатель конца чтения
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               ActionListener pListener)
    {
        addPeriodRead(pPeriod, pMemory,0, false, pListener);
    }

    /**
     * Добавление области памяти для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pPriority приоритет
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pPriority)
    {
        addPeriodRead(pPeriod, pMemory,pPriority, false, null);
    }

    /**
     * Добавление области памяти для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory)
    {
       addPeriodRead(pPeriod, pMemory,0,false, null);
    }

    /**
     * Добавление области памяти по адреса и размеру для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     * @param pPriority приоритет
     * @param pNextImmediately true - принудительно выполняет последующее чтение при ответе
     * @param pListener слушатель конца чтения
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pAddress,
                               int pSize,
                               int pPriority,
                               boolean pNextImmediately,
                               ActionListener pListener)
    {
        PeriodMemory pm = new PeriodMemory(pMemory,pAddress,pSize, pPriority,pNextImmediately,pListener);
        periodMemoryList.add(pm);
        pm.start(pPeriod);
    }

    /**
     * Добавление области памяти по адреса и размеру для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     * @param pPriority приоритет
     * @param pListener слушатель конца чтения
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pAddress,
                               int pSize,
                               int pPriority,
                               ActionListener pListener)
    {
        addPeriodRead(pPeriod, pMemory, pAddress, pSize,pPriority, false,pListener);
    }

    /**
     * Добавление области памяти по адреса и размеру для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     * @param pListener слушатель конца чтения
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pAddress,
                               int pSize,
                               ActionListener pListener)
    {
        addPeriodRead(pPeriod, pMemory, pAddress, pSize,0, false, pListener);
    }

    /**
     * Добавление области памяти по адреса и размеру для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     * @param pPriority приоритет
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pAddress,
                               int pSize,
                               int pPriority)
    {
        addPeriodRead(pPeriod, pMemory, pAddress, pSize,pPriority, false,null);
    }

    /**
     * Добавление области памяти по адреса и размеру для периодического опроса</br>
     * @param pPeriod период в мсек
     * @param pMemory объект с областью памяти
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     */
    public void addPeriodRead( int pPeriod,
                               VmMemory pMemory,
                               int pAddress,
                               int pSize)
    {
        addPeriodRead(pPeriod, pMemory, pAddress, pSize,0, false,null);
    }

    /**
     * Удаление области памяти из списка опроса (совпадение по адресу и размеру)</br>
     * @param pMemory объект с областью памяти
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     */
    
    public void removePeriodRead( VmMemory pMemory,
                                  int pAddress,
                                  int pSize)
    {
        PeriodMemory pm;
        // Every matching entry is stopped and removed; i is stepped back after removal so the
        // element shifted into slot i is not skipped.
        for (int i=0; i<periodMemoryList.size();i++)
        {
            pm = periodMemoryList.get(i);
            if ((pm.partMemory.memory == pMemory) &&
                (pm.partMemory.address == pAddress) &&
                (pm.partMemory.size == pSize))
            {
                pm.stop();
                periodMemoryList.remove(i);
                i--;
            }
        }
    }

    /**
     * Удаление области памяти из списка периодического опроса</br>
     * @param pMemory объект с областью памяти
     */
    public void removePeriodRead(VmMemory pMemory)
    {
        removePeriodRead(pMemory, pMemory.getAddress(), pMemory.getSize());
    }
    
     /**
     * Изменение периода опроса области памяти</br>
     * @param pMemory объект с областью памяти
     * @param pAddress адрес</br>
     * @param pSize размер</br>
     * @param pPeriod новый период в мсек
     */
    public void changePeriod(VmMemory pMemory,
                                  int pAddress,
                                  int pSize,
                                  int pPeriod)
    {
        PeriodMemory pm;
        for (int i=0; i<periodMemoryList.size();i++)
        {
            pm = periodMemoryList.get(i);
            // Entries already on the requested period are left alone, since start() restarts the
            // timer and would reset its phase.
            if ((pm.partMemory.memory == pMemory) &&
                (pm.partMemory.address == pAddress) &&
                (pm.partMemory.size == pSize) &&
                (pm.period != pPeriod))
            {
                pm.start(pPeriod);
            }
        }
    }

    /**
     * Изменение периода опроса области памяти</br>
     * @param pMemory объект с областью памяти
     * @param pPeriod новый период в мсек
     */
    public void changePeriod(VmMemory pMemory, int pPeriod)
    {
        changePeriod(pMemory, pMemory.getAddress(), pMemory.getSize(), pPeriod);
    }
    
    /**
     * Periodic read of one variable driven by a Swing timer. balansCounter counts reads sent but
     * not yet finished; at most 2 are kept outstanding.
     */
    private class PeriodVariable implements ActionListener
    {
        private VmVariable var;
        private int balansCounter;
        private int overCounter;
        private int priority;

        PeriodVariable(VmVariable pVar, int pPrioryty)
        {
            var = pVar;
            priority = pPrioryty;
            balansCounter = 0;

            // Each finished read, whether it succeeded or not, releases one slot of the
            // outstanding-read budget.
            var.addReadListener(new VmListenerEnd()
            {
                
                @Override
                public void endListener(VmVariable pVar, boolean pSuccess)
                {
                    if (balansCounter > 0)
                    {
                        balansCounter--;
                    }
                }
            });
        }
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            if ((periodEnabled == 0) && externalPeriodEnabled)
            {
                // overCounter counts consecutive ticks with the budget full. After 10 such ticks
                // the budget is forced back to 0, so lost replies cannot stall polling forever;
                // e.g. with a 100 ms period a stall lasts about 1 s.
                if (balansCounter>=2)
                {
                    overCounter++;
                }
                else
                {
                    overCounter = 0;
                }

                if (overCounter>=10)
                {
                    balansCounter = 0;
                }

                if ((connectBaseInterface != null) &&
                    (connectBaseInterface.getConnectState()) &&
                    (balansCounter < 2))
                {

                    balansCounter ++;
                    //TODO учитывать очередь чтения!!!
                    var.read(priority);
                }
            }
           
        }
    }

    /**
     * Periodic read of a memory range on a java.util.Timer thread. Fields shared with the connect
     * logic are read here without synchronization.
     */
    private class PeriodMemory
    {
        private java.util.Timer timer;
        private PartMemory partMemory;
        private int overCounter;
        private int balansCounter;
        private int priority;
        private ActionListener listener;
        private VmListenerEnd listenerRead;
        private int period;
        private boolean nextImmediately;

        PeriodMemory(VmMemory pMemory, int pAddress, int pSize, int pPriority, boolean pNextImmediately, ActionListener pListener)
        {
            partMemory = new PartMemory( pMemory,pAddress,pSize,null, true);

            balansCounter =0;
            priority = pPriority;
            nextImmediately = pNextImmediately;
            listener = pListener;

            // Attached to the last variable of the range, so it fires once the whole range read
            // has finished.
            listenerRead = new VmListenerEnd()
            {

                @Override
                public void endListener(VmVariable pVar, boolean pSuccess)
                {
                    if (balansCounter > 0)
                    {
                        balansCounter--;
                    }

                    if (listener != null)
                    {
                        listener.actionPerformed(null);
                    }

                    // In nextImmediately mode the next read is sent as soon as a reply ends, but
                    // only when nothing else is outstanding and the send queue is empty, so
                    // replies cannot pile up in the queue.
                    if (nextImmediately && (periodEnabled == 0) && externalPeriodEnabled)
                    {
                        if ((balansCounter == 0) &&
                            (connectBaseInterface != null) &&
                            (connectBaseInterface.getConnectState()) &&
                            (partMemory.memory.getStatistic().getSendQueueSize() == 0))
                        {

                            balansCounter ++;
                            partMemory.memory.read(partMemory.address,partMemory.size,priority);
                        }
                    }

                }
            };
        }

        void start(int pPeriod)
        {
            // A java.util.Timer cannot be rescheduled, so any old timer is cancelled and its read
            // listener detached before a new one is made; this also keeps the listener from being
            // added twice.
            stop();
            period = pPeriod;
            VmVariable v = partMemory.getLastVar();
            if (v != null)
            {
                v.addReadListener(listenerRead);
            }

            timer = new java.util.Timer();
            // The first run is immediate (delay 0). scheduleAtFixedRate throws
            // IllegalArgumentException if the period is not positive.
            timer.scheduleAtFixedRate(new TimerTask()
                {

                @Override
                public void run()
                {
                    if ((periodEnabled == 0) && externalPeriodEnabled)
                    {
                        if (balansCounter>=2)
                        {
                            overCounter++;
                        }
                        else
                        {
                            overCounter = 0;
                        }
                        
                        if (overCounter>=10)
                        {
                            balansCounter = 0;
                        }
                        
                        // nextImmediately allows only one read in flight, because replies trigger
                        // follow-up reads themselves; otherwise up to 2 reads may be outstanding.
                        if ((connectBaseInterface != null) &&
                            (connectBaseInterface.getConnectState()) &&
                            (((nextImmediately) && (balansCounter == 0)) ||
                            ((!nextImmediately) && (balansCounter<2))))
                        {

                            balansCounter ++;
                            partMemory.memory.read(partMemory.address,partMemory.size,priority);
                        }
                    }
                }
            }, 0, period);
        }

        void stop()
        {
            if (timer !=null)
            {
                timer.cancel();
                timer = null;

                 VmVariable v = partMemory.getLastVar();
                if (v != null)
                {
                    v.removeReadListener(listenerRead);
                }
            }
        }
    }

    
    /**
     * A range of a memory area, optionally enabled by a bit variable: it is read only when that
     * bit equals enableState. A null bit means always enabled.
     */
    private class PartMemory
    {
        VmMemory memory;
        VmVariableBit enableVarBit;
        boolean enableState;
        int address;
        int size;

        PartMemory(VmMemory pMemory, int pAddress, int pSize, VmVariableBit pEnableVarBit, boolean pEnableState)
        {
            memory = pMemory;
            enableVarBit = pEnableVarBit;
            enableState = pEnableState;
            address = pAddress;
            size = pSize;
        }

        /**
         * Searches from the end for the last variable that overlaps the range by at least one
         * unit; returns null if none does, and then no completion listener can be attached.
         */
        VmVariable getLastVar()
        {
            VmVariable v;
            for (int i=memory.getVarQty()-1; i>=0; i--)
            {
                v = memory.getVar(i);
                if (v.getSizeInRange(address,size)>0)
                {
                    return v;
                }
            }
            return null;
        }
    }
}
