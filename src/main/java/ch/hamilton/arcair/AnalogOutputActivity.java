/*
 * Shows a three-row menu for the analog output: interface mode, output current configuration and
 * error/warning configuration, each opening its own activity through getDefaultIntent. The
 * interface mode row adds the current mode's description as a subtitle once known. Only that row
 * asks for LAConstants.minOperatorLevelSetInterface; the other rows use the base class's operator
 * level. Loading sensor data only adds a progress dialog on top of the base request.
 */
package ch.hamilton.arcair;

import android.content.Intent;

public class AnalogOutputActivity extends InterfaceAbstractActivity {

    @Override
    protected void requestSensorData() {
        super.requestSensorData();
        this.showProgressDialog();
    }

    @Override
    protected int getNumberOfListItems() {
        // Must match the positions handled in getListItem.
        return 3;
    }

    @Override
    protected OperatorLevel getRequiredOperatorLevelForPosition(int position) {
        if (position == 0) {
            return LAConstants.minOperatorLevelSetInterface;
        } else {
            return super.getRequiredOperatorLevelForPosition(position);
        }
    }

    @Override
    protected InteractiveListItem getListItem(int position) {
        InteractiveListItem interactiveListItem = null;

        if (position == 0) {
            Intent intent = getDefaultIntent(SetInterfaceModeActivity.class);
            // Before the mode is known the row shows no subtitle.
            if (this.currentInterfaceMode == null) {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.analog_output_interface_mode), null, intent, true);
            } else {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.analog_output_interface_mode),
                        this.currentInterfaceMode.description,
                        intent, true);
            }
        } else if (position == 1) {
            Intent intent = getDefaultIntent(OutputCurrentConfigurationActivity.class);
            interactiveListItem = new InteractiveListItem(
                    getString(R.string.analog_output_output_current_configuration), null, intent, true);
        } else if (position == 2) {
            Intent intent = getDefaultIntent(ErrorWarningConfigurationActivity.class);
            interactiveListItem = new InteractiveListItem(
                    getString(R.string.analog_output_error_warning_configuration), null, intent, true);
        }

        // Positions outside 0 to 2 yield null.
        return interactiveListItem;
    }
}
