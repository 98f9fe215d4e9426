/*
 * Robolectric tests that start the app with the sensor list test's helpers, select a sensor and
 * press View, then walk the detail screens by tapping rows of each screen's list and checking the
 * row subtitles against fixed strings. viewSensor, open and next form a chain. Each tap makes the
 * shown activity start an intent, and next builds the activity that the intent names, pausing the
 * one built before it, then lets the helper run. Other tests check the retry alert after a refused
 * read, the locked notice, and how the screen reacts to operator-level writes.
 */
package ch.hamilton.arcair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ch.hamilton.SensorModel.SensorDB;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The sensor's detail screens, opened from the sensor list as a user does, show what the stand-in sensors hold. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Holds only activities built by next. The sensor list from startApp is not tracked here.
     */
    private ActivityController<? extends Activity> current;

    /** Starts the app, taps the sensor in the list and its View button. */
    private Activity viewSensor(int sensor) throws Exception {
        SensorListActivity list = SensorListActivityTest.startApp();
        SensorListActivityTest.run(3, false);
        ListView listView = (ListView) list.findViewById(R.id.sensorListView);
        // The sensor index serves as the child view, the position and the id, so that row must
        // already be laid out.
        listView.performItemClick(listView.getChildAt(sensor), sensor, sensor);
        SensorListActivityTest.run(2, false);
        // The button action is called directly with a null view, after the row click has selected
        // the sensor.
        list.sensorListViewButtonAction(null);
        return next(list);
    }

    /** Follows the intent that the activity started, pausing the activity as the system does. */
    private Activity next(Activity from) throws Exception {
        // The intent is taken from the shadow's queue of started activities, so each started
        // intent is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (current != null) {
            current.pause();
        }
        // The class comes from the intent's component name, and setup() takes the new activity
        // through create, start and resume with that same intent.
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        SensorListActivityTest.run(2, false);
        return current.get();
    }

    /** Taps a row of the screen's list and follows it. */
    private Activity open(Activity from, int row) throws Exception {
        ListView listView = (ListView) from.findViewById(R.id.abstractListView);
        // The row view comes from the adapter rather than from the on-screen children, so rows
        // beyond the laid-out ones can be tapped too. The row number also serves as position and
        // id.
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, row);
        return next(from);
    }

    private static String subtitle(Activity activity, int row) {
        ListView listView = (ListView) activity.findViewById(R.id.abstractListView);
        // Builds a new row view from the adapter and reads its subtitle text view.
        return ((TextView) listView.getAdapter().getView(row, null, listView).findViewById(R.id.listItemSubtitleTextView)).getText().toString();
    }

    @After
    public void tearDown() {
        // Clears the btstack.peers system property, so a value set during one test doesn't reach
        // the next test.
        System.clearProperty("btstack.peers");
    }

    @Test
    public void sensorInformationShowsTheSensorsRegistersAndProductionData() throws Exception {
        String[][] expected = {{"Optical DO", "SN004711", "FW 1.04"}, {"pH Glass", "SN009876", "FW 1.06"}};
        for (int sensor = 0; sensor < 2; sensor++) {
            // Row 4 of the view screen opens the information screen. Row 10 there opens the screen
            // whose row 2 holds the firmware text.
            Activity information = open(viewSensor(sensor), 4);
            assertEquals(expected[sensor][0], subtitle(information, 3));
            assertEquals(expected[sensor][1], subtitle(information, 6));
            assertEquals(expected[sensor][2], subtitle(open(information, 10), 2));
        }
    }

    @Test
    public void sensorStatusShowsQualityWarningsAndOperatingData() throws Exception {
        // Expected subtitles for each sensor: status rows 3 and 7, and row 2 of the screen that
        // status row 2 opens.
        String[][] expected = {{"87.50%", "0", "1250.50h"}, {"64.00%", "1", "860.00h"}};
        for (int sensor = 0; sensor < 2; sensor++) {
            Activity status = open(viewSensor(sensor), 3);
            assertEquals(expected[sensor][0], subtitle(status, 3));
            assertEquals(expected[sensor][1], subtitle(status, 7));
            assertEquals(expected[sensor][2], subtitle(open(status, 2), 2));
        }
        // the hardware warnings row lists the warning's text
        Activity strings = open(open(viewSensor(1), 3), 7);
        // Here the view is built with a null parent, and the row's title text view is read rather
        // than its subtitle.
        assertEquals("Power supply voltage too low", ((TextView) ((ListView) strings.findViewById(R.id.abstractListView))
                .getAdapter().getView(2, null, null).findViewById(R.id.listItemTitleTextView)).getText());
    }

    @Test
    public void interfaceScreensShowTheInterfaceSetUp() throws Exception {
        String[][] expected = {{"Output 1", "12.0 mA", "3.6 mA"}, {"Output A", "8.0 mA", "3.8 mA"}};
        for (int sensor = 0; sensor < 2; sensor++) {
            Activity interfaces = open(viewSensor(sensor), 5);
            // The second sensor's interface list has one more row: 3 rows for sensor 0 and 4 for
            // sensor 1.
            assertEquals(sensor + 3, ((ListView) interfaces.findViewById(R.id.abstractListView)).getAdapter().getCount());
            Activity analogOutput = open(interfaces, 2);
            assertEquals("4-20 mA fixed", subtitle(analogOutput, 2));
            // Row 3 of the analog output screen leads to the screen whose row 4 is checked. Row 4
            // leads to the one whose row 5 is checked.
            assertEquals(expected[sensor][1], subtitle(open(analogOutput, 3), 4));
            current.pause();
            assertEquals(expected[sensor][2], subtitle(open(analogOutput, 4), 5));
            // once its values are in, the error/warning screen reads them no more
            assertEquals(0, warningErrorAnswersInASecond());
        }
    }

    /** How often the BLE handler answers with interface warning and error values while the app runs a second. */
    private static int warningErrorAnswersInASecond() throws Exception {
        // A one-element array lets the lambda count, because a captured local must be effectively
        // final.
        int[] answers = {0};
        BLEHandlerInterface counter = (BLEHandlerInterface) Proxy.newProxyInstance(BLEHandlerInterface.class.getClassLoader(),
                new Class<?>[] {BLEHandlerInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("bleHandlerInterfaceWarningError")) {
                        answers[0]++;
                    }
                    // equals is answered by identity, so the proxy equals only itself. Every other
                    // method, including the counted one, returns null.
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
        BLEHandler.getInstance().addObserver(counter);
        // The counter is registered only for this one run of the helper, so only answers during
        // that time are counted.
        SensorListActivityTest.run(1, false);
        BLEHandler.getInstance().removeObserver(counter);
        return answers[0];
    }

    @Test
    public void aReadTheSensorRefusesBringsTheRetryAlert() throws Exception {
        // the first sensor doesn't hold its sensor type register
        SensorListActivityTest.usePeers("1335 ascii 8 Optical DO", "");
        // Opening row 4 starts the reads of the information screen. The refused read should then
        // leave the retry alert showing.
        open(viewSensor(0), 4);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != null && alert.isShowing());
        assertEquals(current.get().getString(R.string.task_unsuccessful_message), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void aLockedSensorShowsTheLockedNotice() throws Exception {
        SensorListActivityTest.usePeers("sensor 00:1A:2B:3C:4D:01", "sensor 00:1A:2B:3C:4D:01 locked");
        String locked = open(viewSensor(0), 4).getString(R.string.sensor_locked_on_another_device);
        // All shown dialogs are searched for a progress dialog whose message is the locked text,
        // so the notice need not be the latest dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog
                && locked.equals(shadowOf((ProgressDialog) dialog).getMessage().toString())));
    }

    @Test
    public void anOperatorLevelWriteWithAWrongPasswordLeavesTheScreen() throws Exception {
        Activity information = open(viewSensor(1), 4);
        SensorDB sensor = DBHandler.getInstance().getSensor("00:1A:2B:3C:4D:02");
        // The write with 4711 must leave the information screen open and start nothing. The later
        // write with 1234 must finish the screen or start another one.
        BLEHandler.getInstance().writeOperatorLevel(sensor, LAConstants.getOperatorLevelS(), 4711);
        SensorListActivityTest.run(2, false);
        assertFalse(information.isFinishing() || shadowOf(information).getNextStartedActivity() != null);
        BLEHandler.getInstance().writeOperatorLevel(sensor, LAConstants.getOperatorLevelS(), 1234);
        SensorListActivityTest.run(2, false);
        // Either finishing or starting another activity counts as leaving the screen.
        assertTrue(information.isFinishing() || shadowOf(information).getNextStartedActivity() != null);
    }
}
