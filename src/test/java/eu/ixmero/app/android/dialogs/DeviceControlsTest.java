/*
 * Activates a config whose demo controller keeps written values in its demoValues map, logs in,
 * and checks each write by polling that map. The map's keys come from IdEncoder with the same
 * object type, object id and member as the devices' bindings. The slider and state listeners are
 * called directly with chosen positions, and then an AnalogValueWidget is measured, laid out and
 * dragged by synthetic touch events. Writes complete asynchronously, so every check polls rather
 * than asserting at once, and tearDown clears the session for the next test.
 */
package eu.ixmero.app.android.dialogs;

import static org.junit.Assert.assertEquals;

import eu.ixmero.TestSessions;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.afollestad.materialdialogs.DialogAction;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.views.ThumbTouchSeekBar;
import eu.ixmero.app.android.views.widgets.AnalogValueWidget;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.EnumStateDevice;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.deviceinfo.StateInfo;
import eu.ixmero.util.IdEncoder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The controls' OK and choice handlers write what the user picked to the controller (a demo
 * controller that keeps the written values): slider position to analog value, list position to
 * state; the group page's slider writes its position when released.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceControlsTest {

    /**
     * Read and write binding for member 1 (temperature) or 2 (mode) of object type 7, id 1; id()
     * encodes the same three numbers as the demoValues key.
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

    /**
     * Writes reach the demo controller asynchronously, so each check waits through
     * TestSessions.await instead of asserting straight away.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        TestSessions.await(5000, 25, condition);
    }

    @Test
    public void sliderAndStateChoiceAreWrittenToTheController() throws Exception {
        String json = "{'version':5,"
                + "'controllers':{'class':'DeviceGroupInfo','uid':'ctrls','children':[{'class':'ClimatixJSONControllerInfo',"
                + "  'uid':'plc','name':'PLC','firmwareVersion':11.0,"
                + "  'demoValues':{'" + id(1) + "':'21','" + id(2) + "':'0'}}]},"
                + "'topology':{'class':'DeviceGroupInfo','uid':'rooms','children':[{'class':'DeviceGroupInfo','uid':'g','children':["
                + "  {'class':'AnalogDeviceInfo','uid':'temp','controllerId':'plc','minValue':5,'maxValue':30,'writePrecision':0.5,"
                + "   'readBinding':" + binding(1) + ",'writeBinding':" + binding(1) + "},"
                + "  {'class':'EnumDeviceInfo','uid':'mode','controllerId':'plc','readBinding':" + binding(2) + ",'writeBinding':" + binding(2) + ","
                + "   'states':[{'label':'Off'},{'label':'Eco'},{'label':'Comfort'}]}]}]}}";
        AppConfig config = TestSessions.activate(json, TestSessions.noStorage());
        TestSessions.logIn(null);
        // The map is read live, so later writes show up in it without looking it up again.
        final Map<String, String> demo = ((ClimatixJSONControllerInfo) config.controllers.findChildById("plc")).demoValues;

        // the slider counts steps of 0.5 from the minimum: position 31 is 5 + 15.5 = 20.5
        final AnalogDeviceValue temp = (AnalogDeviceValue) GlobalContext.sessionManager.findOutputByUid("temp");
        final Context context = RuntimeEnvironment.getApplication();
        final AppCompatSeekBar slider = new AppCompatSeekBar(context);
        // The range 5 to 30 in steps of 0.5 has (30 - 5) / 0.5 = 50 steps, so the seek bar's
        // maximum is 50.
        slider.setMax(50);
        slider.setProgress(31);
        new SliderValueListener(5.0, slider, 0.5, temp).onClick(null, DialogAction.POSITIVE);
        await(() -> "20.5".equals(demo.get(id(1))));

        // the chosen list position picks the state; no selection (-1) writes nothing
        final EnumStateDevice mode = (EnumStateDevice) GlobalContext.sessionManager.findOutputByUid("mode");
        final List<StateInfo> states = new ArrayList<>(mode.getStates());
        new StateSelectListener(states, mode).onSelection(null, null, -1, null);
        // Position 2 picks the third state of Off, Eco and Comfort, and the written value is "2".
        new StateSelectListener(states, mode).onSelection(null, null, 2, "Comfort");
        await(() -> "2".equals(demo.get(id(2))));
        // Writing the mode left the temperature member untouched.
        assertEquals("20.5", demo.get(id(1)));

        // the group page's slider writes when released: dragged from its thumb to the start, the minimum
        temp.refresh(true, true);
        await(() -> temp.getBoundValue().isKnown());
        ThemeManager.init(context);
        final AnalogValueWidget widget = new AnalogValueWidget(new ContextThemeWrapper(context, R.style.AppTheme), temp);
        // A fixed width of 400 with height left free gives the seek bar and its thumb real bounds
        // to touch.
        widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        widget.layout(0, 0, 400, widget.getMeasuredHeight());
        final ThumbTouchSeekBar bar = TestSessions.find(widget, ThumbTouchSeekBar.class);
        final Rect thumb = bar.getThumb().getBounds();
        final long now = SystemClock.uptimeMillis();
        // Down on the thumb's centre, a move to x 0 and an up at x 0; the value is written on
        // release, and x 0 is the minimum of 5.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, thumb.centerX(), thumb.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 0, thumb.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 0, thumb.centerY(), 0));
        // compareTo ignores scale, so a stored "5" and a stored "5.0" both pass.
        await(() -> new BigDecimal(demo.get(id(1))).compareTo(BigDecimal.valueOf(5)) == 0);
    }
}
