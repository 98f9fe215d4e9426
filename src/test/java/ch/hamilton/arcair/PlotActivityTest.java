/*
 * Drives the app from the sensor list to the plot screen. It connects the first sensor, lets it be
 * polled in real time, opens the sensor's view and then the plot from that view's third row. It
 * checks the HMG1 and HMG6 values stored for the sensor and the axis ranges autoscale derives from
 * them. It then checks that a touch pan saves the range in the sensor's plot settings on pause,
 * and that the menu items restore autoscale and hide the list.
 */
package ch.hamilton.arcair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.TreeSet;

import ch.hamilton.SensorModel.HMG1PlotDataDB;
import ch.hamilton.SensorModel.HMG6PlotDataDB;
import ch.hamilton.SensorModel.SensorDB;

/** The plot screen opened from the sensor list after the first sensor has been polled for some rounds. */
@RunWith(RobolectricTestRunner.class)
public class PlotActivityTest {

    @Test
    public void plotsThePolledValuesAndKeepsItsRange() throws Exception {
        SensorListActivity list = SensorListActivityTest.startApp();
        ListView sensors = (ListView) list.findViewById(R.id.sensorListView);
        // Three seconds of app time let the scan list the advertising sensors before the first row
        // is tapped.
        SensorListActivityTest.run(3, false);
        sensors.performItemClick(sensors.getChildAt(0), 0, 0);
        // Real time is needed as well, because polling runs on a timer thread; ten seconds store
        // several plot points.
        SensorListActivityTest.run(10, true);
        list.findViewById(R.id.sensorListViewButton).performClick();
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView items = (ListView) view.findViewById(R.id.abstractListView);
        // The third row of the view's list starts PlotActivity, which is built from the next
        // started intent.
        items.performItemClick(items.getChildAt(2), 2, 2);
        ActivityController<PlotActivity> controller = Robolectric.buildActivity(PlotActivity.class, shadowOf(view).getNextStartedActivity()).setup();
        PlotActivity plot = controller.get();
        SensorListActivityTest.run(1, true);

        SensorDB sensor = DBHandler.getInstance().getSensor("00:1A:2B:3C:4D:01");
        List<HMG1PlotDataDB> hmg1 = sensor.getHmg1PlotData();
        TreeSet<Float> values = new TreeSet<Float>();
        for (HMG1PlotDataDB point : hmg1) {
            values.add(point.getValue());
        }
        // A TreeSet sorts the values and drops duplicates, so this holds however often each value
        // was polled.
        assertEquals("[21.5, 22.0, 22.5]", values.toString());
        values.clear();
        for (HMG6PlotDataDB point : sensor.getHmg6PlotData()) {
            values.add(point.getValue());
        }
        assertEquals("[25.1]", values.toString());
        // autoscale (the default) shows all points: time from the first one, values on whole units
        assertRange(plot, hmg1.get(0).getDate().getTime(), 21, 23, 25, 26);

        // a pan turns autoscale off and moves the time range; the autoscale item brings the data back
        LinearLayout host = (LinearLayout) plot.findViewById(R.id.plotGraphHostingLinearLayout);
        // The chart is the host layout's first child, and touches are dispatched to it directly.
        View chart = host.getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x=100, then move and up at x=40, all at y=100, is a 60-pixel horizontal drag
            // that pans the time axis.
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 100 : 40, 100, 0));
        }
        double panned = plot.renderer.getXAxisMin(0);
        // The pan must move the x minimum by more than the 1 ms tolerance away from the first
        // point's time.
        assertNotEquals(hmg1.get(0).getDate().getTime(), panned, 1);

        // leaving and coming back keeps the range, through the sensor's plot settings
        controller.pause();
        assertFalse(DBHandler.getInstance().getPlotSettingsForSensor(sensor).getAutoscale());
        // The saved x location is in seconds, while the renderer works in milliseconds, hence the
        // division by 1000.
        assertEquals(panned / 1000, DBHandler.getInstance().getPlotSettingsForSensor(sensor).getGraphRangeXLocation(), 0.001);
        controller.resume();
        SensorListActivityTest.run(1, true);
        // After resume the panned x range comes back instead of an autoscaled one, and the y
        // ranges are unchanged.
        assertRange(plot, panned, 21, 23, 25, 26);
        // Resuming must reuse the chart rather than add a second one to the host layout.
        assertEquals(1, host.getChildCount());

        shadowOf(plot).clickMenuItem(R.id.plotZoomActionViewItem);
        // The zoom item turns autoscale on again, so the x minimum returns to the first point's
        // time.
        assertRange(plot, hmg1.get(0).getDate().getTime(), 21, 23, 25, 26);
        shadowOf(plot).clickMenuItem(R.id.plotFullscreenActionViewItem);
        SensorListActivityTest.run(1, false);
        // After a looper step for layout, fullscreen leaves the list beside the chart with zero
        // height.
        assertEquals(0, plot.listView.getHeight());
        // disconnect, so that no polling goes on into the next test
        sensors.performItemClick(sensors.getChildAt(0), 0, 0);
        SensorListActivityTest.run(1, false);
    }

    /**
     * Both x scales must start at minX within 1 ms, and the y ranges must match exactly. Scale 0
     * holds the HMG1 values and scale 1 the HMG6 ones: 21.5 to 22.5 widen to 21 to 23, and the
     * single 25.1 widens to 25 to 26.
     */
    private static void assertRange(PlotActivity plot, double minX, double minY, double maxY, double minY2, double maxY2) {
        LAXYMultipleSeriesRenderer renderer = plot.renderer;
        assertEquals(minX, renderer.getXAxisMin(0), 1);
        assertEquals(minX, renderer.getXAxisMin(1), 1);
        assertEquals(minY, renderer.getYAxisMin(0), 0);
        assertEquals(maxY, renderer.getYAxisMax(0), 0);
        assertEquals(minY2, renderer.getYAxisMin(1), 0);
        assertEquals(maxY2, renderer.getYAxisMax(1), 0);
    }
}
