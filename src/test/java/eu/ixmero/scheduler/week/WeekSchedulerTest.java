package eu.ixmero.scheduler.week;

import static eu.ixmero.TestSessions.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.HouseBuilder;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.info.deviceinfo.EnumStateInfo;
import eu.ixmero.standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;

/**
 * A config's week scheduler reads its days from the stand-in controller, and edited events
 * are written back (unused slots as any time) and read back as set; a JSON slave scheduler does
 * the same through its master's lock on the controller's sync and day strings.
 */
public class WeekSchedulerTest {

    private StandIn standIn;
    private String loopback;

    private static String binding(int type, int id, int member) {
        return "{'objectType':" + type + ",'objectId':" + id + ",'memberId':" + member + "}";
    }

    /** Seven days of six slots: times are 7/(10+day)/(1..6), modes 7/(10+day)/(11..16). */
    private static String slots(int memberBase) {
        List<String> days = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            List<String> slots = new ArrayList<>();
            for (int i = 0; i < 6; i++) slots.add(binding(7, 10 + d, memberBase + i));
            days.add("[" + String.join(",", slots) + "]");
        }
        return "[" + String.join(",", days) + "]";
    }

    private static String describe(List<ScheduleEntry> events) {
        StringBuilder s = new StringBuilder();
        for (ScheduleEntry e : events) s.append(e.formatTime()).append(' ').append(e.mode.label).append(';');
        return s.toString();
    }

    /** Activates the config against the stand-in controller, as a config starts. */
    private AppConfig activate(String controllerJson, String topology) throws Exception {
        File folder = Files.createTempDirectory("standin").toFile();
        String json = ("{'version':5,"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','username':'ADMIN','firmwareVersion':11.0}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':[{'class':'DeviceGroupInfo','uid':'g','children':["
                + topology + "]}]}}").replace('\'', '"');
        new File(folder, "configs").mkdirs();
        Files.write(new File(folder, "configs/sched.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "controller.json").toPath(), controllerJson.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        standIn = new StandIn(folder);
        standIn.start(0, 0, 0, 0);
        loopback = System.setProperty("ixmero.loopback", "http://127.0.0.1:" + standIn.cloudPort());
        GlobalContext.localMode = false;
        AppConfig config = TestSessions.startControllers(json, TestSessions.standInStorage(standIn));
        // what the poller does once the licence check has passed
        ControllerRegistry.getController("plc").setAuthentication(Controller.AuthState.AUTHENTICATED);
        HouseBuilder.build(config);
        // nobody logged in: the config's default access (read-write) applies
        GlobalContext.roles = new HashSet<>(Collections.singleton((RoleInfo) null));
        return config;
    }

    @After
    public void tearDown() {
        TestSessions.clear();
        if (standIn != null) {
            System.setProperty("ixmero.loopback", loopback);
            standIn.stop();
        }
    }

    @Test
    public void aDayIsReadEditedCommittedAndReadBackAsSet() throws Exception {
        // Monday holds 06:30 Comfort, 08:00 Eco, 17:30 Comfort, 22:00 Eco; its other slots are
        // any time (all ones)
        activate("{'users':{'ADMIN':'secret'},'objects':{"
                        + "'7/10/1':{'value':'400896'},'7/10/11':{'value':'1'},'7/10/2':{'value':'524288'},'7/10/12':{'value':'0'},"
                        + "'7/10/3':{'value':'1121792'},'7/10/13':{'value':'1'},'7/10/4':{'value':'1441792'},'7/10/14':{'value':'0'},"
                        + "'7/10/5':{'value':'-1'},'7/10/6':{'value':'-1'}}}",
                "{'class':'SchedulerDeviceInfo','uid':'week','controllerId':'plc',"
                        + "'modes':[{'label':'Eco'},{'label':'Comfort'},{'label':'Off'}],"
                        + "'timeBindings':" + slots(1) + ",'modeBindings':" + slots(11) + "}");
        final WeekSchedule week = (WeekSchedule) GlobalContext.sessionManager.findOutputByUid("week");
        assertEquals(7, week.getDayCount());
        final DaySchedule2 monday = week.getDay(0);
        List<EnumStateInfo> modes = monday.getModeStates();
        List<ScheduleEntry> early = Collections.singletonList(new ScheduleEntry(new LocalTime(5, 0), modes.get(2)));

        // a day not read yet is invalid: its edits are not written and stay dirty
        assertTrue(monday.setEvents(early));
        assertFalse(monday.commit());
        assertTrue(monday.isDirty());

        week.refresh(true, true);
        await(() -> monday.isValid() && !monday.isRefreshing() && !monday.getEvents().isEmpty());
        assertEquals("6:30 Comfort;8:00 Eco;17:30 Comfort;22:00 Eco;", describe(monday.getEvents()));

        // seven events are refused and change nothing
        List<ScheduleEntry> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) seven.add(new ScheduleEntry(new LocalTime(i + 1, 0), modes.get(0)));
        assertFalse(monday.setEvents(seven));
        assertFalse(monday.isDirty());

        assertTrue(monday.setEvents(Arrays.asList(new ScheduleEntry(new LocalTime(21, 15), modes.get(0)),
                new ScheduleEntry(new LocalTime(7, 5), modes.get(1)), new ScheduleEntry(new LocalTime(12, 0), modes.get(2)))));
        assertTrue(week.isDirty());
        week.commit();
        assertFalse(monday.isDirty());
        // three slots get the events, the fourth any time
        week.refresh(true, true);
        await(() -> monday.isValid() && !monday.isRefreshing()
                && "7:05 Comfort;12:00 Off;21:15 Eco;".equals(describe(monday.getEvents())));
        assertFalse(monday.isDirty());

        // a day still refreshing keeps its edits dirty and writes nothing
        monday.refresh(true, true);
        assertTrue(monday.setEvents(early));
        assertTrue(monday.isRefreshing());
        assertFalse(monday.commit());
        assertTrue(monday.isDirty());
        // and the values read meanwhile don't replace them
        await(() -> monday.pendingChange);
        assertEquals("5:00 Off;", describe(monday.getEvents()));
        assertTrue(monday.isDirty());
    }

    @Test
    public void aSlaveSchedulerReadsAndWritesItsDaysThroughTheMastersLock() throws Exception {
        List<String> days = new ArrayList<>();
        StringBuilder strings = new StringBuilder("'8/1/1':{'value':'0000000000000000000','rep':0}");
        for (int d = 0; d < 8; d++) {
            days.add(binding(8, 2, d + 1));
            strings.append(",'8/2/").append(d + 1).append("':{'value':'','rep':0}");
        }
        activate("{'users':{'ADMIN':'secret'},'objects':{" + strings + "}}",
                "{'class':'JsonSchedulerMasterDeviceInfo','uid':'master','controllerId':'plc',"
                        + "'syncStringBinding':" + binding(8, 1, 1) + ",'daysBindings':[" + String.join(",", days) + "]},"
                        + "{'class':'JsonSchedulerSlaveDeviceInfo','uid':'slave','controllerId':'plc','masterUid':'master','position':3,"
                        + "'modes':[{'label':'Eco'},{'label':'Comfort'},{'label':'Off'}]},"
                        + "{'class':'JsonSchedulerSlaveDeviceInfo','uid':'wide','controllerId':'plc','masterUid':'master','position':3,"
                        + "'modes':[{'label':'Eco'},{'label':'Comfort'},{'label':'Off'},{'label':'Party'}]}");
        final SlaveScheduler slave = (SlaveScheduler) GlobalContext.sessionManager.findOutputByUid("slave");
        final DaySchedule2 tuesday = slave.getDay(1);
        slave.refresh(false, false);
        await(() -> tuesday.isValid() && !tuesday.isRefreshing());
        assertTrue(tuesday.isEmpty());
        List<EnumStateInfo> modes = tuesday.getModeStates();
        assertTrue(tuesday.setEvents(Arrays.asList(new ScheduleEntry(new LocalTime(18, 45), modes.get(2)),
                new ScheduleEntry(new LocalTime(6, 0), modes.get(1)))));
        slave.commit();
        // the master writes the snapshot under a write lock, then lets the lock go
        final MasterScheduler master = (MasterScheduler) GlobalContext.sessionManager.findOutputByUid("master");
        Callable<Boolean> unlocked = () -> {
            synchronized (master.queueLock) {
                return master.pendingSnapshots.isEmpty() && master.currentSchedulerNumber == null
                        && "0000000000000000000".equals(master.syncString);
            }
        };
        await(unlocked);
        slave.refresh(false, false);
        // until the read lets the lock go, a refresh of the same position is dropped
        await(() -> tuesday.isValid() && !tuesday.isRefreshing() && unlocked.call());
        assertEquals("6:00 Comfort;18:45 Off;", describe(tuesday.getEvents()));

        // a day with a mode this scheduler lacks is not valid: it is left out of the write, the
        // other days are written
        final SlaveScheduler wide = (SlaveScheduler) GlobalContext.sessionManager.findOutputByUid("wide");
        wide.refresh(false, false);
        await(() -> wide.getDay(2).isValid() && !wide.getDay(2).isRefreshing());
        wide.getDay(2).setEvents(Collections.singletonList(new ScheduleEntry(new LocalTime(20, 0), wide.getDay(2).getModeStates().get(3))));
        wide.commit();
        await(unlocked);
        final DaySchedule2 monday = slave.getDay(0);
        slave.refresh(false, false);
        await(() -> !slave.getDay(2).isValid() && monday.isValid() && !monday.isRefreshing());
        monday.setEvents(Collections.singletonList(new ScheduleEntry(new LocalTime(9, 30), modes.get(0))));
        slave.commit();
        await(unlocked);
        slave.refresh(false, false);
        await(() -> monday.isValid() && !monday.isRefreshing());
        assertEquals("9:30 Eco;", describe(monday.getEvents()));
        assertEquals("6:00 Comfort;18:45 Off;", describe(tuesday.getEvents()));
        assertEquals("20:00 Party;", describe(wide.getDay(2).getEvents()));

        // a changed-only refresh of a position already queued keeps it queued
        await(unlocked);
        synchronized (master.queueLock) {
            slave.refresh(false, false);
            slave.refresh(true, false);
        }
        await(() -> tuesday.isValid() && !tuesday.isRefreshing());
        assertEquals("6:00 Comfort;18:45 Off;", describe(tuesday.getEvents()));
    }
}
