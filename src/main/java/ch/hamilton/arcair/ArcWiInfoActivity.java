/*
 * Reads seven production-data text fields from the sensor over BLE and lists them as seven
 * read-only rows. requestSensorData clears every value and queues one read per field.
 * bleHandlerProductionDataASCII stores each reply by its data field id and re-runs endLoading.
 * That passes on to the base only once all seven values are non-null. If any of these reads fails,
 * the user may retry the whole request or go back.
 */
package ch.hamilton.arcair;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;

public class ArcWiInfoActivity extends AbstractActivity {

    /**
     * Data field ids are used both to request the fields and to match replies and failed tasks.
     */
    public static final int arcWi_dataField_partNumber     = 1;
    public static final int arcWi_dataField_productName    = 2;
    public static final int arcWi_dataField_workorderNumber = 3;
    public static final int arcWi_dataField_serialNumber    = 5;
    public static final int arcWi_dataField_serialNumberPcb = 14;
    public static final int arcWi_dataField_firmwareVersion = 15;
    public static final int arcWi_dataField_rfFrequency     = 16;
    /**
     * Null means not yet received for the current request; endLoading relies on this.
     */
    private String arcWi_firmwareVersion;
    private String arcWi_serialNumber;
    private String arcWi_workorderNumber;
    private String arcWi_partNumber;
    private String arcWi_productName;
    private String arcWi_serialNumberPcb;
    private String arcWi_rfFrequency;

    @Override
    protected int getNumberOfListItems() {
        return 7;
    }

    @Override
    protected InteractiveListItem getListItem(int position) {
        InteractiveListItem interactiveListItem = null;
        // Row order differs from field id order: firmware version first, RF frequency last.
        switch (position) {
            case 0: {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.arc_wi_firmware_version_title),
                        this.arcWi_firmwareVersion,
                        null, false);
                break;
            }
            case 1: {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.arc_wi_serial_number_title),
                        this.arcWi_serialNumber,
                        null, false);
                break;
            }
            case 2: {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.arc_wi_workorder_number_title),
                        this.arcWi_workorderNumber,
                        null, false);
                break;
            }
            case 3: {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.arc_wi_part_number_title),
                        this.arcWi_partNumber,
                        null, false);
                break;
            }
            case 4: {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.arc_wi_product_name_title),
                        this.arcWi_productName,
                        null, false);
                break;
            }
            case 5: {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.arc_wi_serial_number_pcb_title),
                        this.arcWi_serialNumberPcb,
                        null, false);
                break;
            }
            case 6: {
                interactiveListItem = new InteractiveListItem(
                        getString(R.string.arc_wi_rf_frequency_title),
                        this.arcWi_rfFrequency,
                        null, false);
                break;
            }
        }
        // Positions outside 0 to 6 yield null.
        return interactiveListItem;
    }

    @Override
    protected void requestSensorData() {
        super.requestSensorData();

        this.showProgressDialog();

        // Clearing first makes endLoading wait for fresh replies instead of ending on stale
        // values.
        this.arcWi_firmwareVersion = null;
        this.arcWi_serialNumber = null;
        this.arcWi_workorderNumber = null;
        this.arcWi_partNumber = null;
        this.arcWi_productName = null;
        this.arcWi_serialNumberPcb = null;
        this.arcWi_rfFrequency = null;

        SensorDB sensor = this.getSensor();
        this.bleHandler.readProductionData(sensor, ArcWiInfoActivity.arcWi_dataField_firmwareVersion);
        this.bleHandler.readProductionData(sensor, ArcWiInfoActivity.arcWi_dataField_serialNumber);
        this.bleHandler.readProductionData(sensor, ArcWiInfoActivity.arcWi_dataField_workorderNumber);
        this.bleHandler.readProductionData(sensor, ArcWiInfoActivity.arcWi_dataField_partNumber);
        this.bleHandler.readProductionData(sensor, ArcWiInfoActivity.arcWi_dataField_productName);
        this.bleHandler.readProductionData(sensor, ArcWiInfoActivity.arcWi_dataField_serialNumberPcb);
        this.bleHandler.readProductionData(sensor, ArcWiInfoActivity.arcWi_dataField_rfFrequency);

        // Redraws the rows with the cleared values while the reads are pending.
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void endLoading() {
        // Any missing field keeps loading going; a field that never answers leaves it open until
        // the failure path prompts the user.
        if (this.arcWi_firmwareVersion != null
                && this.arcWi_serialNumber != null
                && this.arcWi_workorderNumber != null
                && this.arcWi_partNumber != null
                && this.arcWi_productName != null
                && this.arcWi_serialNumberPcb != null
                && this.arcWi_rfFrequency != null) {
            super.endLoading();
        }
    }

    /**
     * bleHandler callbacks
     */

    @Override
    public void bleHandlerCharacteristicTaskUnsuccessful(String address, CharacteristicQueueObject task) {
        // Failures for other sensor addresses or with a null task are dropped without reaching the
        // base handler.
        if (this.sensorAddress != null
                && this.sensorAddress.equals(address)
                && task != null) {
            // production data tasks report their data field offset by 0x10000
            int register = task.getModbusRegister();
            if (register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoActivity.arcWi_dataField_firmwareVersion
                    || register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoActivity.arcWi_dataField_serialNumber
                    || register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoActivity.arcWi_dataField_workorderNumber
                    || register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoActivity.arcWi_dataField_partNumber
                    || register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoActivity.arcWi_dataField_productName
                    || register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoActivity.arcWi_dataField_serialNumberPcb
                    || register == LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + ArcWiInfoActivity.arcWi_dataField_rfFrequency) {
                // A failure for any one field re-runs the whole request on retry, not just that
                // field.
                this.notifyUserAboutTaskLossWithRetrySelector(
                        this.requestSensorDataRunnable, null, this.goToLastActivityRunnable);
            } else {
                // Failed tasks that are not these production-data reads are left to the base
                // class.
                super.bleHandlerCharacteristicTaskUnsuccessful(address, task);
            }
        }
    }

    @Override
    public void bleHandlerProductionDataASCII(String address, int dataField, String data) {
        if (this.sensorAddress != null
                && this.sensorAddress.equals(address)) {
            // An unknown data field is ignored, yet endLoading is still re-run.
            switch (dataField) {
                case ArcWiInfoActivity.arcWi_dataField_firmwareVersion: {
                    this.arcWi_firmwareVersion = data;
                    break;
                }
                case ArcWiInfoActivity.arcWi_dataField_serialNumber: {
                    this.arcWi_serialNumber = data;
                    break;
                }
                case ArcWiInfoActivity.arcWi_dataField_workorderNumber: {
                    this.arcWi_workorderNumber = data;
                    break;
                }
                case ArcWiInfoActivity.arcWi_dataField_partNumber: {
                    this.arcWi_partNumber = data;
                    break;
                }
                case ArcWiInfoActivity.arcWi_dataField_productName: {
                    this.arcWi_productName = data;
                    break;
                }
                case ArcWiInfoActivity.arcWi_dataField_serialNumberPcb: {
                    this.arcWi_serialNumberPcb = data;
                    break;
                }
                case ArcWiInfoActivity.arcWi_dataField_rfFrequency: {
                    this.arcWi_rfFrequency = data;
                    break;
                }
            }
            // A null value received for a field keeps that field missing, so loading does not end.
            this.endLoadingOnMainThread();
        }
    }
}
