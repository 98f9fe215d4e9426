/*
 * Lists up to two interface rows for the current sensor, each showing the interface name and mode
 * and opening AnalogOutputActivity for that interface. requestSensorData resets the state, reads
 * from the stored sensor which interfaces are available, and queues a name read and a mode read
 * for each available one. The name and mode callbacks store their results and call
 * endLoadingOnMainThread. endLoading waits until every available interface has both its name and
 * mode. A failed read of one of the four interface registers prompts the user to retry or go back;
 * other failures go to the base class.
 */
package ch.hamilton.arcair;

import android.content.Intent;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;

public class ViewInterfaceConfigurationActivity extends AbstractActivity {
    /**
     * Available interfaces
     */
    private boolean hasInterface1;
    /**
     * The flags decide both which reads are queued and which rows get an item; a false flag leaves
     * its row null.
     */
    private boolean hasInterface2;

    /**
     * Measured values
     */
    private String interface1Name;
    /**
     * The mode's description becomes the row subtitle once it is known.
     */
    private BitObject interface1Mode;
    private String interface2Name;
    private BitObject interface2Mode;

    // ----------------------------------------------------------------------
    // Data requests
    // ----------------------------------------------------------------------
    @Override
    protected void requestSensorData() {
        // Reset data
        this.hasInterface1 = false;
        // Results from an earlier round are cleared so that endLoading cannot pass on stale
        // values.
        this.interface1Name = null;
        this.interface1Mode = null;
        this.hasInterface2 = false;
        this.interface2Name = null;
        this.interface2Mode = null;

        // Check which interfaces are available
        SensorDB sensor = this.getSensor();
        // Without a stored sensor nothing can be read, so the activity closes before the base
        // request or the progress dialog run.
        if (sensor == null) {
            this.finish();
            return;
        }
        // Availability comes from bytes already stored on the sensor, not from a BLE read; null
        // bytes leave both flags false.
        byte[] availInterfaces = sensor.getAvailInterfaces();

        if (availInterfaces != null) {
            if (LAHelpers.byteArrayToInterfaceAvailable(
                    availInterfaces, LAConstants.INTERFACE.INTERFACE_1)) {
                this.hasInterface1 = true;
            }
            if (LAHelpers.byteArrayToInterfaceAvailable(
                    availInterfaces, LAConstants.INTERFACE.INTERFACE_2)) {
                this.hasInterface2 = true;
            }
        }

        // The flags are settled before the base request and the progress dialog, so the
        // no-interface case below can close loading at once.
        super.requestSensorData();

        this.showProgressDialog();

        // Add requests to the characteristic manager's queue
        if (this.hasInterface1) {
            // Each available interface gets one name read and one mode read, so at most four reads
            // are queued.
            this.bleHandler.readInterfaceName(sensor, LAConstants.INTERFACE.INTERFACE_1);
            this.bleHandler.readInterfaceMode(sensor, LAConstants.INTERFACE.INTERFACE_1);
        }
        if (this.hasInterface2) {
            this.bleHandler.readInterfaceName(sensor, LAConstants.INTERFACE.INTERFACE_2);
            this.bleHandler.readInterfaceMode(sensor, LAConstants.INTERFACE.INTERFACE_2);
        }
        // If there are no interfaces to read, end loading immediately
        if (!this.hasInterface1 && !this.hasInterface2) {
            // With nothing queued, no callback would ever call endLoading, so the dialog would
            // stay open; here both flags are false and the check in endLoading passes at once.
            this.endLoading();
        }
    }

    protected void endLoading() {
        // Each interface must be either absent or have both name and mode. For example, if only
        // interface 1 is present and its name has arrived but not its mode, this is false; once
        // the mode arrives it becomes true.
        if ((!this.hasInterface1 || (this.interface1Name != null && this.interface1Mode != null))
                && (!this.hasInterface2
                        || (this.interface2Name != null && this.interface2Mode != null))) {
            super.endLoading();
        }
    }

    protected int getNumberOfListItems() {
        // Always two rows; a row whose interface is unavailable comes back as a null item.
        return 2;
    }

    protected InteractiveListItem getListItem(int position) {
        
        InteractiveListItem item = null;
        
        if (position == 0 && this.hasInterface1) {
            Intent analogOutputIntent = getDefaultIntent(AnalogOutputActivity.class);
            // The selected interface's value goes in as an extra, so the opened screen knows which
            // interface it shows.
            analogOutputIntent.putExtra("ch.hamilton.arcair.selectedInterfaceKey", 
                LAConstants.INTERFACE.INTERFACE_1.getValue());
            // If the mode has not arrived, the row has no subtitle; the name may also still be
            // null if the list was built before loading ended.
            if (this.interface1Mode == null) {
                item = new InteractiveListItem(
                        this.interface1Name, null, analogOutputIntent, true);
            } else {
                item = new InteractiveListItem(
                        this.interface1Name,
                        this.interface1Mode.description,
                        analogOutputIntent,
                        true);
            }
        } else if (position == 1 && this.hasInterface2) {
            // Interface 2 is built the same way as interface 1, with its own value and cached name
            // and mode.
            Intent analogOutputIntent = getDefaultIntent(AnalogOutputActivity.class);
            analogOutputIntent.putExtra("ch.hamilton.arcair.selectedInterfaceKey", 
                LAConstants.INTERFACE.INTERFACE_2.getValue());
            if (this.interface2Mode == null) {
                item = new InteractiveListItem(
                        this.interface2Name, null, analogOutputIntent, true);
            } else {
                item = new InteractiveListItem(
                        this.interface2Name,
                        this.interface2Mode.description,
                        analogOutputIntent,
                        true);
            }
        }
        return item;
    }

    // ----------------------------------------------------------------------
    // Bluetooth handler delegate methods
    // ----------------------------------------------------------------------
    @Override
    public void bleHandlerCharacteristicTaskUnsuccessful(
            String sensorAddress, CharacteristicQueueObject task) {
        if (this.sensorAddress != null
                && this.sensorAddress.equals(sensorAddress) && task != null) {
            // The register of the failed task decides whether this activity handles the failure
            // itself or passes it on.
            int regAddr = task.getModbusRegister();
            // Special handling for interface name and mode registers: notify user
            if (regAddr == LAConstants.hamiltonSensors_Modbus_Interface1_NameRegister
                    || regAddr == LAConstants.hamiltonSensors_Modbus_Interface1_ModeRegister
                    || regAddr == LAConstants.hamiltonSensors_Modbus_Interface2_NameRegister
                    || regAddr == LAConstants.hamiltonSensors_Modbus_Interface2_ModeRegister) {
                // The retry choice reruns requestSensorDataRunnable, which resets and reissues all
                // reads; goToLastActivityRunnable is the other choice, and the middle argument is
                // null.
                this.notifyUserAboutTaskLossWithRetrySelector(requestSensorDataRunnable,
                        null, goToLastActivityRunnable);
            // Other registers are handled by the super class
            } else {
                super.bleHandlerCharacteristicTaskUnsuccessful(sensorAddress, task);
            }
        }
    }

    public void bleHandlerInterfaceName(String sensorAddress,
            LAConstants.INTERFACE interfaceConstant, String name) {
        // Callbacks for another sensor are ignored. An interface constant other than 1 or 2 stores
        // nothing but still triggers the endLoading check.
        if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
            if (interfaceConstant == LAConstants.INTERFACE.INTERFACE_1) {
                this.interface1Name = name;
            } else if (interfaceConstant == LAConstants.INTERFACE.INTERFACE_2) {
                this.interface2Name = name;
            }
            this.endLoadingOnMainThread();
        }
    }

    public void bleHandlerInterfaceMode(String sensorAddress,
            LAConstants.INTERFACE interfaceConstant, BitObject mode) {
        // Like the name callback, this runs the endLoading check after each mode result, so
        // loading ends only on the last missing value.
        if (this.sensorAddress != null && this.sensorAddress.equals(sensorAddress)) {
            if (interfaceConstant == LAConstants.INTERFACE.INTERFACE_1) {
                this.interface1Mode = mode;
            } else if (interfaceConstant == LAConstants.INTERFACE.INTERFACE_2) {
                this.interface2Mode = mode;
            }
            this.endLoadingOnMainThread();
        }
    }
}
