/*
 * Sensor list variant that hides transfer mode and both sensor-filter options, and lets the view
 * button follow the enable state while the tools button can only be disabled.
 */
package ch.hamilton.arcair;

public class SensorListActivity extends AbstractSensorListActivity {

	@Override
	protected boolean shouldShowTransferMode() {
		return false;
	}

	protected boolean shouldShowShowAllSensorsOptions() {
		return false;
	}

	@Override
	protected boolean shouldShowHideUnassignedSensorsOptions() {
		return false;
	}

	@Override
	protected void enableToolsAndViewButton(boolean newState) {

		// tools button is only disabled here, never enabled
		if (toolsButton != null && !newState) {
			toolsButton.setEnabled(newState);
		}
		if (viewButton != null) {
			viewButton.setEnabled(newState);
		}

	}

}
