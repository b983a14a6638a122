/*
 * Drives five devices of one demo controller whose demoValues map holds the controller's values,
 * so writes land in it and reads come from it. Each device reads and writes the same member of
 * object 7/1; the test writes a value, waits until the map holds its encoded form, then refreshes
 * and waits for the device to read it back. It covers an analog value with limits, enum states, a
 * bit field, a packed time including the cleared time, and a date. Every check goes through await
 * because the refreshes and writes finish only later.
 */
package eu.ixmero.device2;

import static eu.ixmero.TestSessions.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.ixmero.TestSessions;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.schedule.event.DatePattern;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.util.IdEncoder;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;

/**
 * Value rules on devices of a demo controller (firmware 11, answered from its demo values):
 * limits, states and bit fields are written and read back.
 */
public class DeviceValuesTest {

    /**
     * Binding JSON for one member of object type 7, object 1; id(member) encodes the same triple,
     * so each binding's demo value is found under id(member).
     */
    private static String binding(int member) {
        return "{'objectType':7,'objectId':1,'memberId':" + member + "}";
    }

    private static String id(int member) {
        return IdEncoder.encodeIdLittleEndian(7, 1, member);
    }

    @After
    public void tearDown() {
        TestSessions.clear();
    }

    @Test
    public void valuesAreWrittenWithinTheirRulesAndReadBack() throws Exception {
        String json = "{'version':5,"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','firmwareVersion':11.0,"
                + "  'demoValues':{'" + id(1) + "':'21.5','" + id(2) + "':'1','" + id(3) + "':'5','" + id(4) + "':'526878','" + id(5) + "':'0'}}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':[{'class':'DeviceGroupInfo','uid':'g','children':["
                + "  {'class':'AnalogDeviceInfo','uid':'temp','controllerId':'plc','minValue':5,'maxValue':30,"
                + "   'readBinding':" + binding(1) + ",'writeBinding':" + binding(1) + "},"
                + "  {'class':'EnumDeviceInfo','uid':'mode','controllerId':'plc','readBinding':" + binding(2) + ",'writeBinding':" + binding(2) + ","
                + "   'states':[{'label':'Off'},{'label':'Eco'},{'label':'Comfort'}]},"
                + "  {'class':'BitFieldDeviceInfo','uid':'flags','controllerId':'plc','readBinding':" + binding(3) + ",'writeBinding':" + binding(3) + ","
                + "   'states':[{'label':'A'},{'label':'B'},{'label':'C'}]},"
                + "  {'class':'TimeDeviceInfo','uid':'time','controllerId':'plc','readBinding':" + binding(4) + ",'writeBinding':" + binding(4) + "},"
                + "  {'class':'DateDeviceInfo','uid':'date','controllerId':'plc','readBinding':" + binding(5) + ",'writeBinding':" + binding(5) + "}]}]}}";
        // no stored connection settings: the demo controller answers locally
        AppConfig config = TestSessions.activate(json, TestSessions.noStorage());
        // nobody logged in: the config's default access (read-write) applies
        TestSessions.logIn(null);
        // The test holds the controller's own map, so it sees the encoded values the writes store.
        Map<String, String> demo = ((ClimatixJSONControllerInfo) config.controllers.findChildById("plc")).demoValues;

        final AnalogDeviceValue temp = (AnalogDeviceValue) GlobalContext.sessionManager.findOutputByUid("temp");
        temp.refresh(true, true);
        // Before the first read the value is null, so zero is used until the read arrives;
        // compareTo rather than equals matches 21.5 whatever its scale.
        await(() -> new BigDecimal("21.5").compareTo(temp.getBoundValue().getValue() == null ? BigDecimal.ZERO : temp.getBoundValue().getValue()) == 0);
        temp.setLimitedValue(new BigDecimal("31"));   // above the limit: not written
        // 30 is the configured maxValue, so it is accepted and stored as "30".
        temp.setLimitedValue(new BigDecimal("30"));
        await(() -> "30".equals(demo.get(id(1))));
        temp.refresh(true, true);
        await(() -> new BigDecimal("30").compareTo(temp.getBoundValue().getValue()) == 0);

        final EnumStateDevice mode = (EnumStateDevice) GlobalContext.sessionManager.findOutputByUid("mode");
        mode.refresh(true, true);
        await(() -> mode.getCurrentState() != null);
        // The demo value 1 indexes the states list: Off is 0, Eco 1, Comfort 2.
        assertEquals("Eco", mode.getCurrentState().label);
        // Comfort is index 2, so "2" is written.
        mode.setState(mode.getStates().get(2));
        await(() -> "2".equals(demo.get(id(2))));

        final BitFieldDevice flags = (BitFieldDevice) GlobalContext.sessionManager.findOutputByUid("flags");
        flags.refresh(true, true);
        await(() -> flags.getLongValue().isKnown());
        // Demo value 5 is binary 101, so flags 0 and 2 (A and C) are set and B is not.
        boolean[] set = flags.toFlags(flags.getLongValue().getValue());
        assertTrue(set[0] && !set[1] && set[2]);
        // formatState joins the labels of the set flags with ", ".
        assertEquals("A, C", flags.formatState(flags.getState()));
        // Only flag 1 set gives binary 010, which is 2.
        flags.setFlags(new boolean[] {false, true, false});
        await(() -> "2".equals(demo.get(id(3))));
        assertFalse(flags.toFlags(2L)[0]);

        // times are packed hour, minute, second from the high byte down, both ways
        final TimeValue time = (TimeValue) GlobalContext.sessionManager.findOutputByUid("time");
        time.refresh(true, true);
        // 526878 is 0x080A1E, that is 8*65536 + 10*256 + 30, so it reads as 8:10:30.
        await(() -> new LocalTime(8, 10, 30).equals(time.getTimeValue().getValue()));
        time.setValue(new LocalTime(13, 45, 30));
        // 13:45:30 packs to 13*65536 + 45*256 + 30 = 851968 + 11520 + 30 = 863518.
        await(() -> "863518".equals(demo.get(id(4))));
        time.refresh(true, true);
        await(() -> new LocalTime(13, 45, 30).equals(time.getTimeValue().getValue()));
        // a cleared time is sent as all ones and reads back as any time; no value is not any time
        assertFalse(new eu.ixmero.value.TimeValue().isAnyTime());
        time.setValue(eu.ixmero.value.TimeValue.ANY_TIME);
        // All ones read as a signed number is -1.
        await(() -> "-1".equals(demo.get(id(4))));
        time.refresh(true, true);
        await(() -> time.getTimeValue().isAnyTime());
        // A time that is any time formats as "--:--".
        assertEquals("--:--", time.formatState(time.getState()));

        final DateDevice date = (DateDevice) GlobalContext.sessionManager.findOutputByUid("date");
        final DatePattern day = DatePattern.fromDate(new LocalDate(2026, 12, 16));
        date.setDate(day);
        // The date member starts as "0", so any other stored value shows the write has landed.
        await(() -> !"0".equals(demo.get(id(5))));
        date.refresh(true, true);
        // The date read back must equal the pattern written, so encoding and decoding agree.
        await(() -> day.equals(date.getDateState().getValue()));
    }
}
