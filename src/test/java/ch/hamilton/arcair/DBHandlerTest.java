/*
 * Drives DBHandler through a series of sensor reports, then checks what a new handler instance
 * holds after the singleton is reset. The stored limit of 3 measurement points trims each plot
 * series. Unit and name changes clear only the changed sensor's matching points. Finally, deleting
 * a sensor removes it from the handler, and the detached object's plot lists can still be reset.
 */
package ch.hamilton.arcair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ch.hamilton.SensorModel.HMG1PlotDataDB;
import ch.hamilton.SensorModel.HMG6PlotDataDB;
import ch.hamilton.SensorModel.SensorDB;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	@Test
	public void keepsSensorsAndTheirPlotPointsInTheDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This limit of 3 is why both of sensor A's series end up with only their last three
		// points.
		context.getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE).edit()
				.putInt("ch.hamilton.hdmmobile.storedNumberOfMeasurementPointsKey", 3).commit();
		DBHandler handler = restart(context);
		report(handler, "A", "Sensor A", 1f, "mg/l", 10f, "C");
		report(handler, "B", "Sensor B", 100f, "mg/l", 200f, "C");
		// A new HMG1 unit wipes A's HMG1 points, and only A's.
		for (int i = 2; i <= 5; i++) {
			report(handler, "A", "Sensor A", i, "%", 10f * i, "C");
		}
		// A new name wipes B's points, a new HMG6 unit B's HMG6 points, and only B's.
		report(handler, "B", "Tank B", 101f, "mg/l", 201f, "C");
		report(handler, "B", "Tank B", 102f, "mg/l", 202f, "F");

		// A fresh handler reads everything back from the database file.
		handler = restart(context);
		assertEquals(2, handler.getSensors().size());
		SensorDB a = handler.getSensor("A");
		// A's last report used i = 5, which gives HMG1 5 in % and HMG6 10 * 5 = 50.
		assertEquals(5f, a.getHmg1Value(), 0f);
		assertEquals("%", a.getHmg1Unit());
		assertEquals(50f, a.getHmg6Value(), 0f);
		// Point 1 in mg/l is cleared by the switch to %, which leaves 2 to 5, and the limit keeps
		// 3, 4 and 5. HMG6 never changes unit, so 10 to 50 trims down to 30, 40 and 50.
		assertEquals(Arrays.asList(3f, 4f, 5f), a.getHmg1PlotData().stream().map(HMG1PlotDataDB::getValue).collect(Collectors.toList()));
		assertEquals(Arrays.asList(30f, 40f, 50f), a.getHmg6PlotData().stream().map(HMG6PlotDataDB::getValue).collect(Collectors.toList()));
		SensorDB b = handler.getSensor("B");
		// The rename at 101 clears 100, which leaves 101 and 102. The switch to F clears the HMG6
		// points 200 and 201, which leaves 202.
		assertEquals(Arrays.asList(101f, 102f), b.getHmg1PlotData().stream().map(HMG1PlotDataDB::getValue).collect(Collectors.toList()));
		assertEquals(Arrays.asList(202f), b.getHmg6PlotData().stream().map(HMG6PlotDataDB::getValue).collect(Collectors.toList()));

		handler.deleteSensor(a);
		assertNull(handler.getSensor("A"));
		assertEquals(1, handler.getSensors().size());
		// The deleted object can still be reset, and both lists then come back empty.
		a.resetHmg1PlotData();
		a.resetHmg6PlotData();
		assertTrue(a.getHmg1PlotData().isEmpty());
		assertTrue(a.getHmg6PlotData().isEmpty());
	}

	private static void report(DBHandler handler, String address, String name, float hmg1, String hmg1Unit, float hmg6, String hmg6Unit) throws Exception {
		// Only the address, the name and the two value/unit pairs vary. The other arguments stay
		// fixed, so they can't cause the wipes checked above.
		handler.addOrUpdateSensor(address, (short) 1, -60f, name, "DO", hmg1, hmg1Unit, hmg6, hmg6Unit,
				"green", null, null, null, null, "FW1");
		// Each point gets its own date.
		Thread.sleep(2);
	}

	private static DBHandler restart(Context context) throws Exception {
		// Clears the private static singleton field by reflection, so getInstance builds a new
		// handler and no in-memory state carries over.
		Field instance = DBHandler.class.getDeclaredField("sharedInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		DBHandler handler = DBHandler.getInstance();
		handler.init(context);
		return handler;
	}
}
