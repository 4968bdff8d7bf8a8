package eg.protocol;

/**
 * Класс для хранения и вычисления статистики</br>
 */
public class Statistic
{
    private int countConfirm;
    private int countLost;
    private int countResend;
    private int countSend;
    private int countLostByte;

    // счетчики в мсек для вычисления оценочной загрузки линии связи
    private long usageStartTime;
    /**
     * Time of the latest send; setConfirmStamp measures from it, so overlapping sends count only
     * the latest start.
     */
    private long usageSendTime;
    private int usageTimeCount;
    /**
     * Last computed usage, kept so getUsage can return it without recalculating.
     */
    private int usageValue;

    private int sizeQueueSend;

    /**
     * Явная очистка счетчиков
     */

    public void clear()
    {
        // The usage counters are not reset here; they reset only in getRecalcUsage.
        countConfirm = 0;
        countLost = 0;
        countResend = 0;
        countSend = 0;
        countLostByte = 0;
        sizeQueueSend = 0;
        
    }
    /**
     * Установка текущего размера очереди отправки
     * @param pSize текущий размер очереди исходящих сообщений
     */
    public void setSendQueueSize(int pSize)
    {
        sizeQueueSend = pSize;
    }
    /**
     * Взяьь текущий размер очереди отправки
     * @return размер выходной очереди
     */
    public int getSendQueueSize()
    {
        return sizeQueueSend;
    }
    /**
     * Увеличение счетчика подтверждений</br>
     */
    public void incConfirm()
    {
        countConfirm++;
    }
    /**
     * Получение показаний счетчика подтверждений</br>
     * @return Количество подтверждений
     */
    public int getConfirm()
    {
        return countConfirm;
    }
    /**
     * Увеличение счетчика потерянных сообщений</br>
     */
    public void incLost()
    {
        countLost++;
    }
    /**
     * Получение показаний счетчика потерянных сообщений</br>
     * @return Количество потеряннымх сообщений
     */
    public int getLost()
    {
        return countLost;
    }

     /**
     * Увеличение счетчика повторных отправок сообщений</br>
     */
    public void incResend()
    {
        countResend++;
    }
    /**
     * Получение показаний счетчика повторных отправок сообщений</br>
     * @return Количество повторных отправок
     */
    public int getResend()
    {
        return countResend;
    }

     /**
     * Увеличение счетчика отправленных сообщений</br>
     */
    public void incSend()
    {
        countSend++;
    }
    /**
     * Получение показаний счетчика отправленных сообщений</br>
     * @return Количество отправленных сообщений
     */
    public int getSend()
    {
        return countSend;
    }

    /**
     * Увеличение счетчика потерянных байтов данных</br>
     */
    public void incLostByte(int pQty)
    {
        countLostByte += pQty;
    }
    /**
     * Получение показаний счетчика потерянных байтов данных</br>
     * @return Количество потерянных байтов
     */
    public int getLostByte()
    {
        return countLostByte;
    }

    /**
     * Установка значения времени начала отправки данных</br>
     * При необходимости расчета оценочной загрузки линии связи, должны быть выполнены и методы {@link #setConfirmStamp} и {@link #getRecalcUsage}</br>
     */
    public void setSendStamp()
    {
        usageSendTime = System.currentTimeMillis();
        // 0 marks that no window has begun yet; the first send then begins it. Later windows begin
        // at each recalculation.
        if (usageStartTime == 0)
        {
            usageStartTime = usageSendTime;
        }
    }
    /**
     * Установка значения времени подтверждении доставки данных</br>См.метод {@link #setSendStamp}</br>
     */
    public void setConfirmStamp()
    {
        // Adds the time between the latest send and this confirmation to the busy total for the
        // window.
        usageTimeCount += System.currentTimeMillis()-usageSendTime;
    }

    /**
     * Пересчет оценочной загрузки линии связи в % от 100% (не использовалась или полная)</br>
     * @return вычисленное значение загрузки
     */
    public int getRecalcUsage()
    {
        // Before the first send usageStartTime is 0 and time becomes the whole current epoch time,
        // which gives roughly 0.
        long time = System.currentTimeMillis() - usageStartTime;
        if (time != 0)
        {
            // Busy milliseconds as a share of window length; e.g. 250 ms busy in a 1000 ms window
            // gives 25. The multiply is done in int, so it overflows once usageTimeCount passes
            // about 21 million ms.
            usageValue = (int) (100 * usageTimeCount / (time));
        }
        else
        {
            // A zero-length window is reported as full load.
            usageValue = 100;
        }
        // Starts a new window now, so idle time before the next send counts in it.
        usageStartTime = System.currentTimeMillis();
        usageTimeCount = 0;
        return usageValue;
    }

    /**
     * Получение последнего значения загрузки линии связи в % от 100% (не использовалась или полная)</br>
     * @return значение загрузки
     */
    public int getUsage()
    {
        return usageValue;
    }
}
