/*
 * Shows a fixed four-row menu for the current sensor. The rows are graph, sensor status, sensor
 * information and interface configuration. Each row opens its activity through getDefaultIntent
 * and holds no data of its own.
 */
package ch.hamilton.arcair;

import android.content.Intent;

public class ViewActivity extends AbstractActivity {

    /**
     * Must equal the number of branches in getListItem, positions 0 to 3.
     */
    protected int getNumberOfListItems() {
        return 4;
    }

    protected InteractiveListItem getListItem(int position) {
        // With offset at zero, positions map straight to rows; a non-zero offset would shift each
        // row, and any sum outside 0 to 3 gives no item.
        int offset = 0;
        
        InteractiveListItem item = null;
        
        if (position + offset == 0) {
            Intent plotIntent = getDefaultIntent(PlotActivity.class);
            item = new InteractiveListItem(
                    getString(R.string.view_graph_title),
                    null,
                    plotIntent,
                    true
                    );
        } else if (position + offset == 1) {
            Intent sensorStatusIntent
                = getDefaultIntent(SensorStatusActivity.class);
            item = new InteractiveListItem(
                    getString(R.string.view_sensor_status_title),
                    null,
                    sensorStatusIntent,
                    true
                    );
        } else if (position + offset == 2) {
            Intent sensorInformationIntent
                = getDefaultIntent(SensorInformationActivity.class);
            item = new InteractiveListItem(
                    getString(R.string.view_sensor_information_title),
                    null,
                    sensorInformationIntent,
                    true
                    );
        } else if (position + offset == 3) {
            Intent interfaceConfigurationIntent
                = getDefaultIntent(ViewInterfaceConfigurationActivity.class);
            item = new InteractiveListItem(
                    getString(R.string.view_interface_configuration_title),
                    null,
                    interfaceConfigurationIntent,
                    true
                    );
        } 
        // Null when position plus offset falls outside 0 to 3.
        return item;
    }
}
