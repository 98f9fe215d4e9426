/*
 * Runs a serial queue of read and write tasks against one BLE sensor and checks each reply against
 * its request. addCharacteristicTask enqueues a task, and readOrWriteCharacteristicQueueTask sends
 * the queue head as a read or a write. A successful write schedules a read of the RX
 * characteristic after a register-dependent delay. laBLEDeviceDataRead compares the reply with the
 * request and sets readDataValid, and laBLEDeviceReadCompleted then removes the task, retries it
 * or gives it up. currentCharacteristicTask marks the single exchange in flight, a Timer asks
 * BLEHandler for periodic refreshes while the link is up, and disconnection fails every queued
 * task, drops the queue and notifies LASensorInterface observers.
 */
package ch.hamilton.arcair.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.BLEHandler;
import ch.hamilton.arcair.DBHandler;
import ch.hamilton.arcair.LAConstants;
import ch.hamilton.arcair.LAHelpers;
import ch.hamilton.arcair.OperatorLevel;

import com.bluekitchen.btstack.BD_ADDR;
import com.bluekitchen.btstack.BTstack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The laBLEDevice* overrides are the entry points through which the inherited device link reports
 * progress. Each completion path ends by starting the next queued task and making sure the refresh
 * timer runs.
 */
public class LASensor extends HamiltonDevice {

    public static final String TAG = "LASensor";

    /*****************************************************
     * Observers
     *****************************************************/

    private List<LASensorInterface> observers;

    /******************************************************
     * UUID
     ******************************************************/

    public static final String HamiltonSensors_SensorService_ServiceUUID = "AD18F000-4703-C3A0-824E-165A8A27EC01";
    /**
     * laBLEDeviceIsConnectedAndReady requires the service and both of these characteristics.
     * Writes go to whatever UUID a task names, but the reply to a write is always read back from
     * the RX channel.
     */
    public static final String HamiltonSensors_TXChannel_CharacteristicUUID = "AD18F101-4703-C3A0-824E-165A8A27EC01";
    public static final String HamiltonSensors_RXChannel_CharacteristicUUID = "AD18F102-4703-C3A0-824E-165A8A27EC01";

    /******************************************************
     * Characteristic queue
     ******************************************************/

    // queue for read and write tasks
    private List<CharacteristicQueueObject> characteristicQueue;
    // current task in characteristicQueue
    private CharacteristicQueueObject currentCharacteristicTask;
    // number of attempts for currentTask
    private int currentCharacteristicTaskAttempts;
    // state variable to keep track if the data read from sensor is a valid response to a Modbus request
    private boolean readDataValid;
    // timer to constantly refresh some values of current sensor
    private Timer characteristicTimer;



    /******************************************************
     * Constructor
     ******************************************************/

    public LASensor(Context _context, BTstack btstack, Integer btstackScanAddrType, BD_ADDR btstackScanAddr) {
        // Builds the sensor on the BTstack library instead of the platform Bluetooth stack.
        // Neither constructor creates the queue or the observer list; both are created lazily on
        // first use.
        super(_context, btstack, btstackScanAddrType, btstackScanAddr);
    }

    /**
     * Marked for Jelly Bean MR2 (API 18) because it takes the platform BluetoothDevice, whose BLE
     * central API starts at that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public LASensor(Context _context, BluetoothDevice bluetoothDevice) {
        super(_context, bluetoothDevice);
    }

    /******************************************************
     * Characteristic queue
     ******************************************************/

    public void addCharacteristicTask(CharacteristicQueueObject task) {
        // a task is only added once to the queue

        if (task == null) {
            // A null task is dropped without notifying anyone.
            Log.e(TAG, "can't add task to characteristicQueue, because task is null");
            return;
        }

        // When the link is down the task is not queued; BLEHandler reports it as failed at once,
        // so the caller still hears back.
        if (!device.isConnected()) {
            Log.e(TAG, "can't add task to characteristicQueue, because sensor is not connected");
            BLEHandler bleHandler = BLEHandler.getInstance();
            bleHandler.notifyObserversCharacteristicTaskUnsuccessful(getAddress(), task);
            return;
        }

        // Created here and again after every disconnect, because laBLEDeviceDisconnected sets the
        // field to null.
        if (characteristicQueue == null) {
            characteristicQueue = Collections.synchronizedList(new LinkedList<CharacteristicQueueObject>());
        }

        // check if task already is in queue to avoid double work
        synchronized (characteristicQueue) {
            // contains uses equals, so an equal task that is waiting, or in flight at the head, is
            // not added a second time.
            if (!characteristicQueue.contains(task)) {
                characteristicQueue.add(task);
            }
        }

        // only start the next task if no task is in progress
        if (currentCharacteristicTask == null) {
            // An idle queue starts its head immediately. Otherwise the completion callbacks pull
            // the next task when the current one ends.
            readOrWriteNextRequestFromQueue();
        }
    }

    /**
     * Removes the first element equal to task. A null queue or an absent task is a no-op.
     * Execution leaves a task at the head, so every success and give-up path calls this.
     */
    protected void removeCharacteristicTask(CharacteristicQueueObject task) {
        // remove read and placed write tasks from queue

        if (characteristicQueue != null) {
            synchronized (characteristicQueue) {
                if (characteristicQueue.contains(task)) {
                    characteristicQueue.remove(task);
                }
            }
        }
    }

    /**
     * Starts the head of the queue without removing it. The task stays at index 0 until a
     * completion path removes it, so the next call only moves on once the slot has been freed.
     */
    private void readOrWriteNextRequestFromQueue() {
        // Keeps at most one exchange in flight.
        if (currentCharacteristicTask != null) {
            return;
        }

        if (characteristicQueue == null) {
            return;
        }

        synchronized (characteristicQueue) {
            if (characteristicQueue.size() >= 1) {
                readOrWriteCharacteristicQueueTask(characteristicQueue.get(0));
            }
        }
    }

    private void readOrWriteCharacteristicQueueTask(CharacteristicQueueObject task) {
        if (task == null) {
            Log.e(TAG, "readOrWriteCharacteristicQueueTask wrong argument error: task is null - no task will be read or written");
            return;
        }

        // Until the link reaches CHARACTERISTIC_COMPLETE nothing is sent and a new task does not
        // take the slot. laBLEDeviceConnectedAndReady calls readOrWriteNextRequestFromQueue again
        // once the link is ready.
        if (device.getConnectionState() != LABLEDevice.LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE) {
            Log.e(TAG, "readOrWriteCharacteristicQueueTask peripheral not ready - this attempt gets skipped and tried later");
            return;
        }

        // Only a new task resets the attempt count. Retries pass the current task back in and keep
        // their count.
        if (currentCharacteristicTask == null) {
            // set first task of queue
            currentCharacteristicTask = task;
            currentCharacteristicTaskAttempts = 1;
        }

        boolean taskExecuted;
        // A task without data is a plain read of its characteristic. A task with data is written,
        // and its reply is fetched later in laBLEDeviceWriteCompleted.
        if (task.getData() == null) {
            taskExecuted = device.readCharacteristic(task.getCharacteristicUUID());
        }
        else {
            taskExecuted = device.writeCharacteristic(task.getCharacteristicUUID(), task.getData(), true);
        }

        // A false return means the stack did not start the operation, so the retry or give-up
        // decision is made here instead of in a completion callback.
        if (!taskExecuted) {
            if (getAddress() != null) {
                Log.e(TAG, "read/write task couldn't be executed by BTStack device " + getAddress());
            }
            else {
                Log.e(TAG, "read/write task couldn't be executed by BTStack unknown device");
            }

            // Retries recurse synchronously. Attempts start at 1 and a retry runs only while below
            // the limit: with a limit of 3, tries 1, 2 and 3 run and then the task is dropped.
            if (currentCharacteristicTaskAttempts < LAConstants.hamiltonSensors_maxModbusAttempts) {
                // write with next higher attempt
                currentCharacteristicTaskAttempts++;
                Log.d(TAG, "onCharacteristicRead attempt " + String.valueOf(currentCharacteristicTaskAttempts) + ": " + LAHelpers.byteArrayToHexString(currentCharacteristicTask.getData()));

                readOrWriteCharacteristicQueueTask(currentCharacteristicTask);
            }
            else {
                // remove this task
                Log.e(TAG, "onCharacteristicRead remove task after 3rd attempt: " + LAHelpers.byteArrayToHexString(currentCharacteristicTask.getData()));

                BLEHandler bleHandler = BLEHandler.getInstance();
                // Failure is reported through BLEHandler after a delay. The task is then removed
                // and the slot freed so the rest of the queue can proceed.
                bleHandler.notifyObserversCharacteristicTaskUnsuccessfulAfterDelay(getAddress(), currentCharacteristicTask);

                removeCharacteristicTask(currentCharacteristicTask);
                currentCharacteristicTask = null;
                Log.d(TAG, "readOrWriteCharacteristicQueueTask: currentCharacteristicTask = null;");

                readOrWriteNextRequestFromQueue();
            }
        }
    }

    /**
     * Cancels any existing timer first, so at most one refresh schedule runs.
     */
    protected void startCharacteristicTimer() {
        stopCharacteristicTimer();

        if (characteristicTimer == null) {
            characteristicTimer = new Timer();

            // Runs on the Timer's own thread, first immediately (delay 0) and then at a fixed
            // rate. The interval constant is in seconds and is multiplied before the cast, so 2.5
            // becomes 2500 ms rather than 2000.
            characteristicTimer.scheduleAtFixedRate(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            LABLEDevice.LABLEDEVICE_STATE state = device.getConnectionState();
                                                            // Refreshes are requested only in the three
                                                            // characteristic states. Other link states skip the
                                                            // tick, as does an address that DBHandler does not
                                                            // know.
                                                            if (state == LABLEDevice.LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE || state == LABLEDevice.LABLEDEVICE_STATE.CHARACTERISTIC_READ || state == LABLEDevice.LABLEDEVICE_STATE.CHARACTERISTIC_WRITE) {
                                                                BLEHandler bleHandler = BLEHandler.getInstance();
                                                                DBHandler dbHandler = DBHandler.getInstance();
                                                                SensorDB sensor = dbHandler.getSensor(getAddress());

                                                                if (sensor != null) {
                                                                    // Every tick asks BLEHandler for the measuring
                                                                    // point, the description of value 1 and the values
                                                                    // at indexes 1 and 6.
                                                                    bleHandler.readMeasuringPoint(sensor);
                                                                    bleHandler.readMeasurementValueDescription(sensor, 1);
                                                                    bleHandler.readMeasurementValueValue(sensor, 1);
                                                                    bleHandler.readMeasurementValueValue(sensor, 6);
                                                                }
                                                            }
                                                        }
                                                    }
                    , 0L, (long) (LAConstants.hamiltonSensors_PeerToPeerValueRefreshInterval * 1000));
        }
    }

    /**
     * Cancels, purges and nulls the timer. The callbacks test the field for null and restart the
     * timer on the next activity.
     */
    protected void stopCharacteristicTimer() {
        if (null != characteristicTimer) {
            characteristicTimer.cancel();
            characteristicTimer.purge();
            characteristicTimer = null;
        }
    }

    /**
     * Returns seconds; the caller multiplies by 1000 for milliseconds. The calibration command
     * registers get 0.2 s (200 ms), the restore factory settings register gets 5 s, and
     * everything else, including a null task, gets 0.06 s (60 ms).
     */
    protected float getWaitTimeIntervalAfterWritingBeforeReading(CharacteristicQueueObject task) {
        if (task != null) {
            int register = task.getModbusRegister();

            if (register == LAConstants.hamiltonSensors_Modbus_TS1CalibrationCommand_CP1Register
                    || register == LAConstants.hamiltonSensors_Modbus_TS1CalibrationCommand_CP2Register
                    || register == LAConstants.hamiltonSensors_Modbus_TS1CalibrationCommand_1_CP6Register
                    || register == LAConstants.hamiltonSensors_Modbus_TS1CalibrationCommand_2_CP6Register
                    || register == LAConstants.hamiltonSensors_Modbus_TS2CalibrationCommand_CP1Register
                    || register == LAConstants.hamiltonSensors_Modbus_TS2CalibrationCommand_CP2Register
                    || register == LAConstants.hamiltonSensors_Modbus_TS2CalibrationCommand_CP6Register) {
                return LAConstants.hamiltonSensors_Modbus_WaitAfterWritingCalibrationCommandBeforeReading;
            }
            else if (register == LAConstants.hamiltonSensors_Modbus_System_RestoreFactorySettingsRegister) {
                return LAConstants.hamiltonSensors_Modbus_System_WaitAfterWritingRestoreFactorySettingsBeforeReading;
            }
        }

        return LAConstants.hamiltonSensors_Modbus_DefaultWaitAfterWritingBeforeReading;
    }

    /******************************************************
     * Delegate Methods for LABLEDevice
     ******************************************************/

    @Override
    public void laBLEDeviceConnectedAndReady() {

        Log.d(TAG, "Reading basic information from sensor and starting characteristic read/write queue");

        Log.d(TAG, "laBLEDeviceConnectedAndReady: currentCharacteristicTask = null;");
        // A task left in flight by an earlier connection would otherwise make
        // readOrWriteNextRequestFromQueue return at once and stall the queue. A disconnect clears
        // the queue but not this field.
        currentCharacteristicTask = null;  // reset this variable in case an old task wasn't finished
        readOrWriteNextRequestFromQueue();

        BLEHandler bleHandler = BLEHandler.getInstance();
        DBHandler dbHandler = DBHandler.getInstance();
        SensorDB sensor = dbHandler.getSensor(getAddress());

        // read basic information from Sensor
        bleHandler.readOperatorLevel(sensor);
        // The operator level, available interfaces and user-end firmware version are requested for
        // this address's DB record.
        bleHandler.readAvailInterfaces(sensor);
        bleHandler.readUserendFirmwareVersion(sensor);

        // BLEHandler's observers hear of readiness only after the basic reads have been requested.
        bleHandler.notifyObserversSensorConnectedAndReady(getAddress());

        // An already running refresh schedule is kept rather than restarted.
        if (characteristicTimer == null) {
            startCharacteristicTimer();
        }
    }

    /*****************************************************
     * Observers implementation
     *****************************************************/

    public void addObserver(LASensorInterface observer) {
        // The list is created on first registration. Null observers and duplicates (by equals) are
        // ignored.
        if (observers == null) {
            observers = Collections.synchronizedList(new ArrayList<LASensorInterface>());
        }

        synchronized (observers) {
            if (observer != null && (!observers.contains(observer))) {
                observers.add(observer);
            }
        }
    }

    /**
     * Does nothing before the first addObserver. An unknown observer is ignored.
     */
    public void removeObserver(LASensorInterface observer) {
        if (observers == null) {
            return;
        }

        synchronized (observers) {
            if (observers.contains(observer)) {
                observers.remove(observer);
            }
        }
    }

    /**
     * Each notifier holds the list lock while iterating. An observer callback must not add or
     * remove observers, since changing an ArrayList mid-iteration throws
     * ConcurrentModificationException.
     */
    private void notifyObserversStartConnecting(String address) {
        if (observers != null) {
            synchronized (observers) {
                for (LASensorInterface observer : observers) {
                    observer.laSensorStartConnecting(address);
                }
            }
        }
    }

    private void notifyObserversConnected(String address) {
        if (observers != null) {
            synchronized (observers) {
                for (LASensorInterface observer : observers) {
                    observer.laSensorConnected(address);
                }
            }
        }
    }

    private void notifyObserversDisconnected(String address) {
        if (observers != null) {
            synchronized (observers) {
                for (LASensorInterface observer : observers) {
                    observer.laSensorDisconnected(address);
                }
            }
        }
    }

    /******************************************************
     * Delegate methods for LASensor
     ******************************************************/

    @Override
    public void laBLEDeviceStartConnecting() {
        // Forwards the link's lifecycle events to this sensor's observers, tagged with its
        // address.
        notifyObserversStartConnecting(getAddress());
    }

    @Override
    public void laBLEDeviceConnected() {
        notifyObserversConnected(getAddress());
    }

    @Override
    public String laBLEDeviceDiscoverServiceWithUUID() {
        // Tells the link which GATT service to discover.
        return HamiltonSensors_SensorService_ServiceUUID;
    }

    @Override
    public boolean laBLEDeviceIsConnectedAndReady() {
        Object service = device.getServiceWithUUID(HamiltonSensors_SensorService_ServiceUUID);
        Object txCharacteristic = device.getCharacteristicWithUUID(HamiltonSensors_TXChannel_CharacteristicUUID);
        Object rxCharacteristic = device.getCharacteristicWithUUID(HamiltonSensors_RXChannel_CharacteristicUUID);

        // If the service or either characteristic is missing, the result is false.
        if (service != null && txCharacteristic != null && rxCharacteristic != null) {
            return true;
        }

        return false;
    }

    @Override
    public void laBLEDeviceNotificationReceived(String characteristicUUID, byte[] data) {
        // notifications are not used
    }

    @Override
    public void laBLEDeviceDataRead(String characteristicUUID, byte[] data) {

        BLEHandler bleHandler = BLEHandler.getInstance();
        // BLEHandler parses the payload. A null result makes the reply invalid whatever the header
        // check finds.
        Integer response = bleHandler.processModbusResponse(getAddress(), data, null, false);
        Boolean responseMatchesRequest = false;

        // With no task in flight the match stays false, so readDataValid becomes false.
        if (currentCharacteristicTask != null) {
            // validate Response, see if we got the right data

            if (currentCharacteristicTask.getData() == null) {
                // if this task isn't writing data to sensor, the response is obviously the right one
                responseMatchesRequest = true;
            }
            else {
                // If either payload is shorter than 3 bytes the match stays false. Otherwise bytes
                // 1 and 2 must be equal: request 01 03 10 and reply 01 03 10 match, while reply 01
                // 03 11 does not.
                if (currentCharacteristicTask.getData().length >= 3 && data.length >= 3) {

                    // compare array positions 1 and 2 of request and response
                    byte[] requestHeader = new byte[2];
                    byte[] responseHeader = new byte[2];
                    System.arraycopy(currentCharacteristicTask.getData(), 1, requestHeader, 0, 2);
                    System.arraycopy(data, 1, responseHeader, 0, 2);

                    if (Arrays.equals(requestHeader, responseHeader)) {
                        responseMatchesRequest = true;
                    }
                    else {
                        Log.e(TAG, "request header doesn't match response header");
                    }
                }
            }
        }

        // The verdict reaches the queue only through this flag, which laBLEDeviceReadCompleted
        // checks.
        if (response != null && responseMatchesRequest) {
            readDataValid = true;
        }
        else {
            readDataValid = false;
        }

        if (characteristicTimer == null) {
            startCharacteristicTimer();
        }
    }

    /**
     * Handles the end of any read, whether a plain read task or the reply read after a write.
     * Success needs both the stack's flag and readDataValid.
     */
    @Override
    public void laBLEDeviceReadCompleted(String characteristicUUID, boolean successful) {

        if (successful && readDataValid) {
            // reading was successful and continue with the next task in characteristic read/write queue

            // remove the task, we have completed it successfully
            removeCharacteristicTask(currentCharacteristicTask);

            Log.d(TAG, "laBLEDeviceReadCompleted: currentCharacteristicTask = null;");
            currentCharacteristicTask = null;

            readOrWriteNextRequestFromQueue();
        }
        else {
            Log.d(TAG, "onCharacteristicRead not successful");

            // With no task in flight there is nothing to retry, so the queue just advances.
            if (currentCharacteristicTask == null) {
                // should never been seen, but maybe in extreme cases
                Log.e(TAG, "read completed for unknown task -> next task gets executed");

                readOrWriteNextRequestFromQueue();
                return;
            }

            // either there was an error or the response wasn't valid -> retry again
            if (currentCharacteristicTaskAttempts < LAConstants.hamiltonSensors_maxModbusAttempts) {
                // write with next higher attempt
                currentCharacteristicTaskAttempts++;
                Log.d(TAG, "onCharacteristicRead attempt " + Integer.toString(currentCharacteristicTaskAttempts) + ": " + LAHelpers.byteArrayToHexString(currentCharacteristicTask.getData()));

                // Retrying a write task resends its data and not just the reply read, because
                // readOrWriteCharacteristicQueueTask writes whenever a task has data.
                readOrWriteCharacteristicQueueTask(currentCharacteristicTask);
            }
            else {
                // remove this task
                Log.e(TAG, "onCharacteristicRead remove task after 3rd attempt: " + LAHelpers.byteArrayToHexString(currentCharacteristicTask.getData()));

                BLEHandler bleHandler = BLEHandler.getInstance();
                // Giving up follows the same sequence as in readOrWriteCharacteristicQueueTask:
                // delayed failure report, removal, then the next task.
                bleHandler.notifyObserversCharacteristicTaskUnsuccessfulAfterDelay(getAddress(), currentCharacteristicTask);

                removeCharacteristicTask(currentCharacteristicTask);
                Log.d(TAG, "laBLEDeviceReadCompleted: currentCharacteristicTask = null;");
                currentCharacteristicTask = null;

                readOrWriteNextRequestFromQueue();
            }
        }

        if (characteristicTimer == null) {
            startCharacteristicTimer();
        }

    }

    @Override
    public void laBLEDeviceWriteCompleted(String characteristicUUID, boolean successful) {

        if (successful) {
            // successfully written, now read the response after a device dependent wait time
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reply is fetched from RX whatever characteristic the write used.
                    boolean success = device.readCharacteristic(HamiltonSensors_RXChannel_CharacteristicUUID);

                    if (!success) {
                        Log.e(TAG, "Can't respond to write response " + getAddress());
                        // On a live link this is a failed read: the task is tried again or given
                        // up. A disconnection has already reported the queued tasks.
                        if (device.isConnected()) {
                            laBLEDeviceReadCompleted(HamiltonSensors_RXChannel_CharacteristicUUID, false);
                        }
                    }

                }
            }, (long) (getWaitTimeIntervalAfterWritingBeforeReading(currentCharacteristicTask) * 1000)); // waitTime is in seconds
        }
        else {
            Log.d(TAG, "onCharacteristicWrite not successful");

            // A failed write with no task in flight just advances the queue.
            if (currentCharacteristicTask == null) {
                // should never been seen, but maybe in extreme cases
                Log.e(TAG, "write completed for unknown task -> next task gets executed");

                readOrWriteNextRequestFromQueue();
                return;
            }

            // write wasn't successful, try again
            if (currentCharacteristicTaskAttempts < LAConstants.hamiltonSensors_maxModbusAttempts) {
                // write with next higher attempt
                currentCharacteristicTaskAttempts++;
                Log.d(TAG, "onCharacteristicWrite attempt " + Integer.toString(currentCharacteristicTaskAttempts) + ": " + LAHelpers.byteArrayToHexString(currentCharacteristicTask.getData()));

                // The same data is written again after the attempt count rises, with the same
                // limit as reads.
                readOrWriteCharacteristicQueueTask(currentCharacteristicTask);
            }
            else {
                // remove this task
                Log.e(TAG, "onCharacteristicWrite remove task after 3rd attempt: " + LAHelpers.byteArrayToHexString(currentCharacteristicTask.getData()));

                BLEHandler bleHandler = BLEHandler.getInstance();
                bleHandler.notifyObserversCharacteristicTaskUnsuccessfulAfterDelay(getAddress(), currentCharacteristicTask);

                removeCharacteristicTask(currentCharacteristicTask);
                Log.d(TAG, "laBLEDeviceWriteCompleted: currentCharacteristicTask = null;");
                currentCharacteristicTask = null;

                readOrWriteNextRequestFromQueue();
            }
        }

        if (characteristicTimer == null) {
            startCharacteristicTimer();
        }
    }

    @Override
    public void laBLEDeviceDisconnected() {
        // reset operatorLevel to the first ordered operator level
        OperatorLevel operatorLevel = null;
        // If orderedOperatorLevels is empty, null is passed as the operator level.
        if (LAConstants.orderedOperatorLevels.length >= 1) {
            operatorLevel = LAConstants.orderedOperatorLevels[0];
        }

        BLEHandler bleHandler = BLEHandler.getInstance();
        // Passes only the address and the reset operator level; every other argument is null.
        bleHandler.sensorFound(getAddress(), null, null, null, null, null, null, null, null, null, operatorLevel, null, null, null, null);

        // Stopped so that no refreshes are requested while the link is down.
        stopCharacteristicTimer();

        // set all "read" and not executed write tasks to unsuccessful
        if (characteristicQueue != null) {
            synchronized (characteristicQueue) {
                // Every queued task is reported as failed, including the one in flight at the
                // head.
                for (CharacteristicQueueObject task : characteristicQueue) {
                    bleHandler.notifyObserversCharacteristicTaskUnsuccessful(getAddress(), task);
                }

                // clear characteristicQueue
                characteristicQueue.clear();
                // The next addCharacteristicTask creates a fresh list. currentCharacteristicTask
                // is not cleared here; laBLEDeviceConnectedAndReady clears it.
                characteristicQueue = null;
            }
        }

        notifyObserversDisconnected(getAddress());
    }

}
