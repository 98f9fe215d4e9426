/*
 * Shows the status of the current sensor as a ten-row list. The first row links to the operating
 * indicators, the second shows the sensor capability quality, and the remaining eight show four
 * warning and four error categories. Each of those eight rows shows an entry count and opens a
 * string-list screen. requestSensorData clears all nine cached results, queues reads of quality,
 * active warnings and active errors through bleHandler, and starts the inherited repeat timer. The
 * BLE callbacks store the results and call endLoading, which does nothing until all nine are
 * non-null. Once they are, it writes the values into the list items that getListItem created
 * lazily and kept in fields.
 */
package ch.hamilton.arcair;

import android.content.Intent;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;

public class SensorStatusActivity extends AbstractActivity {
    
    /**
     * Measured data
     */
    private Float sensorCapQuality;
    /**
     * Each warning array is decoded from the active-warnings bytes for one category; null means
     * nothing has arrived since the last reset, and endLoading treats that as still loading.
     */
    private String[] measurementWarnings;
    private String[] calibrationWarnings;
    private String[] interfaceWarnings;
    private String[] hardwareWarnings;
    /**
     * The error arrays mirror the warning arrays but are decoded from the active-errors bytes.
     */
    private String[] measurementErrors;
    private String[] calibrationErrors;
    private String[] interfaceErrors;
    private String[] hardwareErrors;

    /**
     * List items (for quick update after list creation)
     */
    private InteractiveListItem sensorCapItem;
    /**
     * Rows are kept after first creation so endLoading can patch their subtitle and intent in
     * place; a field stays null until getListItem has built that position.
     */
    private InteractiveListItem measurementWarningsItem;
    private InteractiveListItem calibrationWarningsItem;
    private InteractiveListItem interfaceWarningsItem;
    private InteractiveListItem hardwareWarningsItem;
    private InteractiveListItem measurementErrorsItem;
    private InteractiveListItem calibrationErrorsItem;
    private InteractiveListItem interfaceErrorsItem;
    private InteractiveListItem hardwareErrorsItem;

    // ----------------------------------------------------------------------
    // Data requests
    // ----------------------------------------------------------------------
    @Override
    protected void requestSensorData() {
        super.requestSensorData();
        showProgressDialog();

        // Reset data
        sensorCapQuality = null;
        // Clearing every result here makes endLoading wait for a fresh value of each one, rather
        // than passing on data from an earlier round.
        measurementWarnings = null;
        calibrationWarnings = null;
        interfaceWarnings = null;
        hardwareWarnings = null;
        measurementErrors = null;
        calibrationErrors = null;
        interfaceErrors = null;
        hardwareErrors = null;

        // Call first request and start repetition timer
        requestSensorDataTimerMethod();
        // The first round of reads is queued directly here, before the inherited repeat timer
        // starts.
        startRequestSensorDataTimer();
    }

    /**
     * Queues three reads for the current sensor on each round. The answers arrive in
     * bleHandlerSensorCapQuality, bleHandlerCurrentlyActiveWarnings and
     * bleHandlerCurrentlyActiveErrors below.
     */
    protected void requestSensorDataTimerMethod() {
        SensorDB sensor = this.getSensor();
        // Add sensor capability quality to queue
        bleHandler.readSensorCapQuality(sensor);
        // Add currently active warnings and errors to queue
        bleHandler.readCurrentlyActiveWarnings(sensor);
        bleHandler.readCurrentlyActiveErrors(sensor);
        // The base class's own timer work runs after this activity's three reads have been queued.
        super.requestSensorDataTimerMethod();
    }

    /**
     * Must match the positions handled in getListItem, 0 through 9; any other position yields a
     * null item.
     */
    protected int getNumberOfListItems() {
        return 10;
    }

    protected InteractiveListItem getListItem(int position) {
        // Built on every call but used only when a warning or error row is created for the first
        // time; position 0 builds its own intent.
        Intent displayStringIntent = getDefaultIntent(DisplayStringActivity.class);

        InteractiveListItem item = null;
        // The operating-indicators row is recreated on each call because it has no data that
        // endLoading updates.
        if (position == 0) {
            Intent operatingIndicatorsIntent
                = getDefaultIntent(OperatingIndicatorsActivity.class);
            item = new InteractiveListItem(
                    getString(R.string.sensor_status_operating_indicators_title),
                    null,
                    operatingIndicatorsIntent,
                    true
                    );
        } else if (position == 1) {
            // The quality row has no intent and passes false; its subtitle stays null until
            // endLoading fills it in.
            if (sensorCapItem == null) {
                sensorCapItem = new InteractiveListItem(
                        getString(R.string.sensor_status_quality_indicator_title),
                        null,
                        null,
                        false
                        );
            }
            item = sensorCapItem;
        } else if (position == 2) {
            // On first creation the intent gets the title and the array as it is right now, which
            // may still be null. endLoading later replaces that extra with the loaded array.
            if (measurementWarningsItem == null) {
                String title = getString(R.string.sensor_status_measurement_warnings_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        measurementWarnings);
                measurementWarningsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = measurementWarningsItem;
        } else if (position == 3) {
            // Positions 3 to 5 repeat the lazy pattern of position 2 for the calibration,
            // interface and hardware warnings.
            if (calibrationWarningsItem == null) {
                String title = getString(R.string.sensor_status_calibration_warnings_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        calibrationWarnings);
                calibrationWarningsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = calibrationWarningsItem;
        } else if (position == 4) {
            if (interfaceWarningsItem == null) {
                String title = getString(R.string.sensor_status_interface_warnings_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        interfaceWarnings);
                interfaceWarningsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = interfaceWarningsItem;
        } else if (position == 5) {
            if (hardwareWarningsItem == null) {
                String title = getString(R.string.sensor_status_hardware_warnings_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        hardwareWarnings);
                hardwareWarningsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = hardwareWarningsItem;
        } else if (position == 6) {
            // Positions 6 to 9 use the same pattern with the four error arrays.
            if (measurementErrorsItem == null) {
                String title = getString(R.string.sensor_status_measurement_errors_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        measurementErrors);
                measurementErrorsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = measurementErrorsItem;
        } else if (position == 7) {
            if (calibrationErrorsItem == null) {
                String title = getString(R.string.sensor_status_calibration_errors_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        calibrationErrors);
                calibrationErrorsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = calibrationErrorsItem;
        } else if (position == 8) {
            if (interfaceErrorsItem == null) {
                String title = getString(R.string.sensor_status_interface_errors_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        interfaceErrors);
                interfaceErrorsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = interfaceErrorsItem;
        } else if (position == 9) {
            if (hardwareErrorsItem == null) {
                String title = getString(R.string.sensor_status_hardware_errors_title);
                displayStringIntent.putExtra("ch.hamilton.arcair.titleKey", title);
                displayStringIntent.putExtra("ch.hamilton.arcair.currentValueStringArray", 
                        hardwareErrors);
                hardwareErrorsItem = new InteractiveListItem(title, null, displayStringIntent, true);
            }
            item = hardwareErrorsItem;
        }
        // Null for any position outside 0 to 9.
        return item;
    }

    /**
     * Called by each result callback. It acts only once every one of the nine results is set. For
     * example, if the warnings arrive first, the four warning arrays are set but the error arrays
     * are still null, so nothing happens. Only after the quality and the errors have also arrived
     * does loading end and the rows update.
     */
    protected void endLoading() {
        // If data was set successfully: end loading and update list items
        if (sensorCapQuality != null
                && measurementWarnings != null
                && calibrationWarnings != null
                && interfaceWarnings != null
                && hardwareWarnings != null
                && measurementErrors != null
                && calibrationErrors != null
                && interfaceErrors != null
                && hardwareErrors != null) {

            // Loading is ended first; the row updates below then refresh the list items in place.
            super.endLoading();

            // Update list items
            if (sensorCapItem != null) {
                // Two decimals and a percent sign, e.g. 87.456 becomes "87.46%"; String.format
                // uses the default locale, so the decimal mark can be a comma.
                sensorCapItem.subtitle = String.format("%.2f", sensorCapQuality) + "%";
            }
            // Rows that have not been built yet are skipped; when built later, getListItem stores
            // whatever array is current at that moment.
            if (measurementWarningsItem != null && (measurementWarnings != null)) {
                Intent intent = measurementWarningsItem.intent;
                if (intent != null) {
                    // Removing and re-adding the extra makes the stored intent open with the
                    // newest array instead of the one captured at creation.
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", measurementWarnings);
                }
                // The subtitle is the entry count, e.g. two active measurement warnings give "2"
                // and an empty array gives "0".
                measurementWarningsItem.subtitle = Integer.toString(measurementWarnings.length);
            }
            if (calibrationWarningsItem != null && (calibrationWarnings != null)) {
                Intent intent = calibrationWarningsItem.intent;
                if (intent != null) {
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", calibrationWarnings);
                }
                calibrationWarningsItem.subtitle = Integer.toString(calibrationWarnings.length);
            }
            if (interfaceWarningsItem != null && (interfaceWarnings != null)) {
                Intent intent = interfaceWarningsItem.intent;
                if (intent != null) {
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", interfaceWarnings);
                }
                interfaceWarningsItem.subtitle = Integer.toString(interfaceWarnings.length);
            }
            if (hardwareWarningsItem != null && (hardwareWarnings != null)) {
                Intent intent = hardwareWarningsItem.intent;
                if (intent != null) {
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", hardwareWarnings);
                }
                hardwareWarningsItem.subtitle = Integer.toString(hardwareWarnings.length);
            }
            // The error rows are refreshed exactly like the warning rows, from their own arrays.
            if (measurementErrorsItem != null && (measurementErrors != null)) {
                Intent intent = measurementErrorsItem.intent;
                if (intent != null) {
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", measurementErrors);
                }
                measurementErrorsItem.subtitle = Integer.toString(measurementErrors.length);
            }
            if (calibrationErrorsItem != null && (calibrationErrors != null)) {
                Intent intent = calibrationErrorsItem.intent;
                if (intent != null) {
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", calibrationErrors);
                }
                calibrationErrorsItem.subtitle = Integer.toString(calibrationErrors.length);
            }
            if (interfaceErrorsItem != null && (interfaceErrors != null)) {
                Intent intent = interfaceErrorsItem.intent;
                if (intent != null) {
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", interfaceErrors);
                }
                interfaceErrorsItem.subtitle = Integer.toString(interfaceErrors.length);
            }
            if (hardwareErrorsItem != null && (hardwareErrors != null)) {
                Intent intent = hardwareErrorsItem.intent;
                if (intent != null) {
                    intent.removeExtra("ch.hamilton.arcair.currentValueStringArray");
                    intent.putExtra("ch.hamilton.arcair.currentValueStringArray", hardwareErrors);
                }
                hardwareErrorsItem.subtitle = Integer.toString(hardwareErrors.length);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Bluetooth handler delegate methods
    // ----------------------------------------------------------------------
    @Override
    public void bleHandlerCharacteristicTaskUnsuccessful(
            String sensorAddress, CharacteristicQueueObject task) {
        // Failures are forwarded to the base class only for this activity's sensor and a non-null
        // task; all others are dropped without a response.
        if (this.sensorAddress != null
                && this.sensorAddress.equals(sensorAddress) && task != null) {
            super.bleHandlerCharacteristicTaskUnsuccessful(sensorAddress, task);
        }
    }

    /**
     * The float is boxed into sensorCapQuality, making it non-null, which is one of the nine
     * conditions endLoading checks.
     */
    public void bleHandlerSensorCapQuality(String sensorAddress, float quality) {
        if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
            this.sensorCapQuality = quality;
            // endLoadingOnMainThread is used here in place of the runOnUiThread wrapping that the
            // two callbacks below apply.
            this.endLoadingOnMainThread();
        }
    }

    public void bleHandlerCurrentlyActiveWarnings(
            String sensorAddress, final byte[] warningByteArray) {
        if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
            // Decoding and assigning inside runOnUiThread means the arrays are written on the same
            // thread where endLoading reads them.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // The sensor type selects how the measurement, calibration and interface bits
                    // are decoded; the hardware decoding takes only the bytes.
                    LAConstants.SENSOR type = LAHelpers.getSensorType(getSensor());
                    measurementWarnings  = LAHelpers.byteArrayToBitwiseMeasurementWarnings(warningByteArray, type);
                    calibrationWarnings  = LAHelpers.byteArrayToBitwiseCalibrationWarnings(warningByteArray, type);
                    interfaceWarnings    = LAHelpers.byteArrayToBitwiseInterfaceWarnings(warningByteArray, type);
                    hardwareWarnings     = LAHelpers.byteArrayToBitwiseHardwareWarnings(warningByteArray);
                    // All four warning arrays are set before endLoading runs, so this round is
                    // never seen half-written.
                    endLoading();
                }
            });
        }
    }

    public void bleHandlerCurrentlyActiveErrors(
            String sensorAddress, final byte[] errorByteArray) {
        if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {            
            // Handled like the warnings callback: decoding and endLoading both run on the UI
            // thread.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    LAConstants.SENSOR type = LAHelpers.getSensorType(getSensor());
                    measurementErrors  = LAHelpers.byteArrayToBitwiseMeasurementErrors(errorByteArray, type);
                    calibrationErrors  = LAHelpers.byteArrayToBitwiseCalibrationErrors(errorByteArray, type);
                    interfaceErrors    = LAHelpers.byteArrayToBitwiseInterfaceErrors(errorByteArray, type);
                    hardwareErrors     = LAHelpers.byteArrayToBitwiseHardwareErrors(errorByteArray);
                    endLoading();
                }
            });
        }
    }
}
