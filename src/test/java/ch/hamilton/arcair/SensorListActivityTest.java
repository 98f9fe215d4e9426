/*
 * Tests the sensor list as the app starts it, and provides helpers the other tests reuse.
 * resetHandlers clears static singletons by reflection, startApp goes through StartActivity to
 * SensorListActivity, run advances the main looper in 100 ms steps, and usePeers points the
 * BTstack binding at a rewritten peers file. The tests cover listing the sensors with their
 * values, connecting, switching and disconnecting by tapping rows, deleting a sensor, and hiding
 * sensors that stopped advertising. tearDown clears the peers property so that a rewritten file is
 * not used by the next test.
 */
package ch.hamilton.arcair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import ch.hamilton.arcair.device.HamiltonDevice;
import ch.hamilton.arcair.device.HamiltonDeviceList;
import ch.hamilton.arcair.device.LABLEDevice;
import ch.hamilton.arcair.device.LABTStackBLEDevice;
import ch.hamilton.arcair.device.LASensor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The sensor list as the app starts it: StartActivity, then SensorListActivity with the BTstack stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SensorListActivityTest {

    /**
     * Set by start(). Every test here calls start, directly or through
     * startWithSecondSensorFallingSilent, before using it.
     */
    private SensorListActivity list;
    private ListView listView;

    /** Fresh handlers and no BTstack connection left from another test (static state). */
    static void resetHandlers() throws Exception {
        // Nulling each static field drops the two handler singletons and any BTstack address that
        // an earlier test left connected, so no state from that test carries over.
        for (Field instance : new Field[] {BLEHandler.class.getDeclaredField("instance"), DBHandler.class.getDeclaredField("sharedInstance"),
                LABTStackBLEDevice.class.getDeclaredField("currentlyConnectedBTAddr")}) {
            // The fields are private, so access checks are turned off first; set takes a null
            // target because the fields are static.
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The app's start, with fresh handlers. */
    static SensorListActivity startApp() throws Exception {
        // The reset must come before StartActivity is built, or the new activities would find the
        // old handlers.
        resetHandlers();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // SensorListActivity is built from the intent StartActivity started, as happens when
        // launching the app.
        return Robolectric.buildActivity(SensorListActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** App time; with realTime also as much real time, for the sensors' polling timer thread. */
    static void run(int seconds, boolean realTime) throws InterruptedException {
        // Each step is 100 ms, so a call makes seconds × 10 steps. For example, run(3, false)
        // idles the looper 30 times for 3 s of app time and hardly any real time.
        for (int i = 0; i < seconds * 10; i++) {
            if (realTime) {
                // The sleep lets the polling timer thread move on in step with the looper's clock;
                // without it the thread would lag behind app time.
                Thread.sleep(100);
            }
            // Runs whatever is due on the main looper in the next 100 ms, which is where the
            // BTstack binding delivers its events.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private void start() throws Exception {
        list = startApp();
        listView = (ListView) list.findViewById(R.id.sensorListView);
        // Three seconds cover three of the binding's 1 s advertising rounds, so the advertising
        // sensors are listed.
        run(3, false);
    }

    private String rowText(int row, int id) {
        // Rows are the ListView's children, so only rows that have been laid out can be read this
        // way.
        return ((TextView) listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        // Without the property, the next test's BTstack loads stubs/peers.txt again.
        System.clearProperty("btstack.peers");
    }

    @Test
    public void listsTheAdvertisingSensorsWithTheirValues() throws Exception {
        start();
        assertEquals(2, listView.getCount());
        assertEquals("21.50", rowText(0, R.id.sensorListItemHMG1ValueTextView));
        assertEquals("mbar", rowText(0, R.id.sensorListItemHMG1UnitTextView));
        assertEquals("7.02", rowText(1, R.id.sensorListItemHMG1ValueTextView));
        assertEquals("yellow", DBHandler.getInstance().getSensors().get(1).getStatus());
    }

    /** Steps app and real time until the sensor has written a request and waits to read its answer from RX. */
    private static void runUntilRXReadPending(String address) throws Exception {
        // These members are private, so they are found by reflection: the handler's sensor list,
        // the sensor's current characteristic task, its BLE device, and that device's connection
        // state getter.
        Field sensors = BLEHandler.class.getDeclaredField("sensors");
        Field task = LASensor.class.getDeclaredField("currentCharacteristicTask");
        Field device = HamiltonDevice.class.getDeclaredField("device");
        Method state = LABLEDevice.class.getDeclaredMethod("getConnectionState");
        for (AccessibleObject member : new AccessibleObject[] {sensors, task, device, state}) {
            member.setAccessible(true);
        }
        // Looks up the LASensor with that address in the handler's device list.
        LASensor sensor = (LASensor) ((HamiltonDeviceList<?>) sensors.get(BLEHandler.getInstance())).getDevice(address);
        // At most 500 steps of 10 ms, about 5 s, before failing.
        for (int i = 0; i < 500; i++) {
            // A pending read is a task that is set while the device state is
            // CHARACTERISTIC_COMPLETE; the state is compared through its string form.
            if (task.get(sensor) != null && "CHARACTERISTIC_COMPLETE".equals(String.valueOf(state.invoke(device.get(sensor))))) {
                return;
            }
            // Real time and app time both advance, so the timer thread and the looper keep pace
            // with each other.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("no RX read became pending");
    }

    @Test
    public void tappingConnectsASensorTappingAnotherSwitchesAndTappingAgainDisconnects() throws Exception {
        start();
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // Four real seconds let the connect, the discovery and the first polls finish.
        run(4, true);
        BLEHandler bleHandler = BLEHandler.getInstance();
        assertTrue(bleHandler.sensorIsConnected(DBHandler.getInstance().getSensors().get(0)));
        // The type and the measuring point appear only after the connected sensor has been read.
        assertEquals("DO", rowText(0, R.id.sensorListItemTypeTextView));
        assertEquals("Tank 1", rowText(0, R.id.sensorListItemMeasuringPointIDTextView));
        // The action bar shows the selected row as a number counted from 1.
        assertEquals("1", ((TextView) list.findViewById(R.id.handheldActionBarSelectedSensorTextView)).getText());
        assertEquals(R.drawable.signal_full_strength,
                shadowOf(((ImageView) list.findViewById(R.id.handheldActionBarSignalStrengthImageView)).getDrawable()).getCreatedFromResId());

        // switching to the other sensor while the first one's answer is still to be read
        runUntilRXReadPending(DBHandler.getInstance().getSensors().get(0).getAddress());
        // Tapping the second row while the first sensor's answer is still pending must still
        // disconnect the first and connect the second.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        run(2, false);
        assertFalse(bleHandler.sensorIsConnected(DBHandler.getInstance().getSensors().get(0)));
        assertTrue(bleHandler.sensorIsConnected(DBHandler.getInstance().getSensors().get(1)));
        assertEquals("2", ((TextView) list.findViewById(R.id.handheldActionBarSelectedSensorTextView)).getText());

        // Tapping the connected row again disconnects it and resets the selection to "-".
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        run(2, false);
        assertFalse(bleHandler.sensorIsConnected(DBHandler.getInstance().getSensors().get(1)));
        assertEquals("-", ((TextView) list.findViewById(R.id.handheldActionBarSelectedSensorTextView)).getText());
    }

    /** The second sensor stops advertising 2 s after scanning starts. */
    private void startWithSecondSensorFallingSilent() throws Exception {
        // The replacement keeps the second sensor's address and adds the advertise option; the
        // rest of the file stays as it is.
        usePeers("sensor 00:1A:2B:3C:4D:02", "sensor 00:1A:2B:3C:4D:02 advertise 2");
        start();
    }

    /** The stand-in's peers of stubs/peers.txt with one text replaced (tearDown goes back to the file). */
    static void usePeers(String original, String replacement) throws Exception {
        // A temporary copy is written, so stubs/peers.txt itself is never changed.
        File peers = File.createTempFile("peers", ".txt");
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        String text = new String(Files.readAllBytes(new File("stubs/peers.txt").toPath()));
        // String.replace changes every occurrence; if the original text is not in the file, the
        // copy is identical to it.
        Files.write(peers.toPath(), text.replace(original, replacement).getBytes());
        // BTstack reads this property when it connects, so usePeers must run before startApp.
        System.setProperty("btstack.peers", peers.getPath());
    }

    @Test
    public void theDeleteButtonRemovesTheSelectedSensor() throws Exception {
        startWithSecondSensorFallingSilent();
        // Selecting the second sensor gives the delete button its target.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        list.findViewById(R.id.handheldActionBarDeleteSensorImageButton).performClick();
        run(2, false);
        assertEquals(1, DBHandler.getInstance().getSensors().size());
        assertEquals("00:1A:2B:3C:4D:01", DBHandler.getInstance().getSensors().get(0).getAddress());
        // The stored sensors and the list rows both drop to one, and the first address is the one
        // that remains.
        assertEquals(1, listView.getCount());
    }

    @Test
    public void settingsShowTheVersionsAndHideSensorsThatStoppedAdvertising() throws Exception {
        startWithSecondSensorFallingSilent();
        // Two seconds past the visible timeout ensure the silent sensor has passed it. It turns
        // red but stays listed until hiding is switched on.
        run(LAConstants.hamiltonSensors_visibleTimeout + 2, false);
        assertEquals("red", DBHandler.getInstance().getSensor("00:1A:2B:3C:4D:02").getStatus());
        assertEquals(2, listView.getCount());

        list.findViewById(R.id.handheldActionBarSettingsImageButton).performClick();
        run(1, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message must contain 0.1.0, the version the BTstack binding reports, as well as
        // 1.0.1.
        assertTrue(message, message.contains("1.0.1") && message.contains("0.1.0"));
        ((Switch) dialog.findViewById(R.id.settings_content_hide_offline_sensors_switch)).setChecked(true);
        // The switch takes effect only after OK, and then the red sensor leaves the list.
        dialog.findViewById(R.id.settings_content_ok_button).performClick();
        run(1, false);
        assertEquals(1, listView.getCount());
    }
}
