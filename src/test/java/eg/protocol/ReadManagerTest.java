/*
 * Checks ReadManager against the ECU server. It covers the connect reads that run when the
 * connection listeners fire, a cell read under a condition, variable clearing, begin and end
 * events, and periodic reads that pause while the connection state is false. It also covers period
 * change and removal, and one manager blocking another's periodic reads during its connect reads.
 * Connection lets the test fire connect events on the event thread and set the state the manager
 * checks.
 */
package eg.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Wait.onEdt;
import static testutil.Wait.until;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import testutil.EcuConnection;

public class ReadManagerTest extends EcuConnection {

    private Connection connection = new Connection();
    private VmMemory config;
    private VmMemory settings;
    private VmMemory readings;

    /** The connection state as a test sets it. */
    private static class Connection implements ConnectBaseInterface {
        final List<ActionListener> listeners = new ArrayList<ActionListener>();
        /**
         * Starts true; the periodic test sets it false to stop reads.
         */
        boolean state = true;

        public void addConnectListener(ActionListener pListener) {
            listeners.add(pListener);
        }

        public boolean getConnectState() {
            return state;
        }

        /**
         * Fires every registered listener on the event thread with a null event, as a connect
         * does.
         */
        void connect() throws Exception {
            onEdt(() -> listeners.forEach(l -> l.actionPerformed(null)));
        }
    }

    @Before
    public void setUp() throws Exception {
        config = new VmMemory(layer, 0x0000, 32);
        settings = new VmMemory(layer, 0x0100, 32);
        readings = new VmMemory(layer, 0x0200, 80);
    }

    @Test
    public void connectReadsClearsAndEnds() throws Exception {
        ReadManager manager = new ReadManager(connection);
        VmVariable ecuType = new VmVariable(config, 0x0000, 2);
        VmVariable features = new VmVariable(config, 0x0004, 4);
        VmVariable cylinders = new VmVariable(settings, 0x0102, 1);
        VmVariable rpm = new VmVariable(readings, 0x020A, 2);
        VmVariable startStopMode = new VmVariable(settings, 0x0105, 1);
        // Set in the program so that addConnectClear shows its effect as 0.
        rpm.setInt(1234, false);
        manager.addConnectRead(config);
        manager.addConnectRead(settings, new VmVariableBit(features, 14), true);
        manager.addConnectClear(rpm);
        List<String> events = new ArrayList<String>();
        manager.addConnectBeginListener(ae -> events.add("begin"));
        manager.addConnectEndListener(ae -> events.add("end " + cylinders.getInt()));

        // the settings are read only while feature 14 is set, which the first read brings
        // checked on the event thread before any reply can be applied there
        assertFalse(onEdt(() -> {
            // Firing the listeners and checking isConnectReadEnd in one event-thread task sees the
            // state right after the start, before any reply is applied.
            connection.listeners.forEach(l -> l.actionPerformed(null));
            return manager.isConnectReadEnd();
        }));
        assertEquals(0, rpm.getInt());
        until("connect end", 3000, () -> events.size() == 2);
        assertEquals(0x1000, ecuType.getInt());
        // features held 0 when this connection started, so settings was skipped and cylinders
        // stayed 0, even though the config read brought bit 14 afterwards.
        assertEquals(List.of("begin", "end 0"), events);
        assertTrue(manager.isConnectReadEnd());

        events.clear();
        // features now has bit 14 from the earlier config read, so settings is read and cylinders
        // gives 8.
        connection.connect();
        until("connect end", 3000, () -> events.size() == 2);
        assertEquals(List.of("begin", "end 8"), events);

        // features is cleared in the program and the ECU's cylinders becomes 4. An end value of 8
        // shows settings was not read, because the bit was 0 when this connection began.
        onEdt(() -> features.setInt(0, false));
        ecu.set(0x0102, 1, 4);
        events.clear();
        connection.connect();
        until("connect end", 3000, () -> events.size() == 2);
        assertEquals(List.of("begin", "end 8"), events);

        // explicit variables are read after the cells, and the last one ends the sequence
        manager.addConnectRead(startStopMode);
        // The ECU value 1 differs from the program's 0, so the assert shows the explicit read ran.
        ecu.set(0x0105, 1, 1);
        events.clear();
        connection.connect();
        until("connect end", 3000, () -> events.size() == 2);
        assertEquals(1, startStopMode.getInt());

        // after clean() a connection does nothing
        manager.clean();
        events.clear();
        connection.connect();
        // The 300 ms give a connection time to act before the empty event list is checked.
        Thread.sleep(300);
        assertTrue(events.isEmpty());
        assertFalse(manager.isConnectReadEnd());
    }

    @Test
    public void periodicReadsOfVariablesAndCells() throws Exception {
        ReadManager manager = new ReadManager(connection);
        VmVariable rpm = new VmVariable(readings, 0x020A, 2);
        VmVariable rpmLow = new VmVariable(settings, 0x0112, 2);
        int[] ends = new int[1];
        // Reads the cell every 50 ms, and the end listener runs once per finished read, so a count
        // above 1 shows more than one cycle.
        manager.addPeriodRead(50, readings, 0, true, ae -> ends[0]++);
        manager.addPeriodRead(50, rpmLow);
        until("readings", 3000, () -> rpm.getInt() == 800 && rpmLow.getInt() == 2500);
        ecu.set(0x020A, 2, 900);
        ecu.set(0x0112, 2, 2600);
        until("new readings", 3000, () -> rpm.getInt() == 900 && rpmLow.getInt() == 2600);
        assertTrue(ends[0] > 1);

        // no reads while disconnected
        connection.state = false;
        // The 200 ms let reads already sent finish before the ECU changes; the 300 ms after cover
        // six 50 ms periods with no read.
        Thread.sleep(200);
        ecu.set(0x020A, 2, 950);
        Thread.sleep(300);
        assertEquals(900, (int) onEdt(() -> rpm.getInt()));
        connection.state = true;
        // Setting the state back is enough; no connect event is needed.
        until("reconnected", 3000, () -> rpm.getInt() == 950);

        // a slower period still reads; after removal nothing is read
        manager.changePeriod(readings, 400);
        ecu.set(0x020A, 2, 1000);
        until("slow read", 3000, () -> rpm.getInt() == 1000);
        manager.removePeriodRead(readings);
        // Waiting 500 ms, longer than one 400 ms period, lets a read already under way end before
        // the ECU changes; a read still scheduled would have shown within the next 700 ms.
        Thread.sleep(500);
        ecu.set(0x020A, 2, 1100);
        Thread.sleep(700);
        assertEquals(1000, (int) onEdt(() -> rpm.getInt()));
    }

    @Test
    public void connectReadsBlockAnotherManager() throws Exception {
        ReadManager manager = new ReadManager(connection);
        ReadManager other = new ReadManager(connection);
        // other's periodic reads stop while manager runs its connect reads.
        manager.addBlockReadManager(other);
        // beyond the stand-in's memory: the read is not answered and ends after its retries
        VmMemory far = new VmMemory(layer, 0x20000, 4);
        new VmVariable(far, 0x20000, 4);
        // The read is sent and resent twice at 300 ms each, and then ends well inside the 3000 ms
        // wait.
        manager.addConnectRead(far);
        int[] ends = new int[1];
        manager.addConnectEndListener(ae -> ends[0]++);
        // Right after runConnectTasks starts, both managers report periodic reads disabled.
        onEdt(() -> manager.runConnectTasks());
        assertFalse(other.isPeriodEnabled());
        assertFalse(manager.isPeriodEnabled());
        until("end of the unanswered read", 3000, () -> ends[0] > 0);
        // The end of the connect reads enables periodic reads again on both managers.
        assertTrue(other.isPeriodEnabled());
        assertTrue(manager.isPeriodEnabled());
        manager.setPeriodEnabled(false);
        assertFalse(manager.isPeriodEnabled());
    }
}
