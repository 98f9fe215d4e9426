/*
 * A process-wide singleton that brings Bluetooth up, turns advertisements into sensor records and
 * runs the Modbus exchange with connected sensors. init opens the database, then either connects
 * to BTstack, whose WORKING state starts scanning, or waits bluetoothInitTimeout seconds before
 * starting a platform LE scan. Advertisements are sorted by service UUID: transfer PCs go into a
 * list, sensors go through sensorFound into DBHandler, and a once-per-interval countdown marks
 * unheard sensors offline. Request methods queue frames on an LASensor, and processModbusResponse
 * decodes the answers, updates the database and calls the observers.
 */
package ch.hamilton.arcair;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import ch.hamilton.SensorModel.HMG1PlotDataDB;
import ch.hamilton.SensorModel.HMG6PlotDataDB;
import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;
import ch.hamilton.arcair.device.HamiltonDevice;
import ch.hamilton.arcair.device.HamiltonDeviceList;
import ch.hamilton.arcair.device.LASensor;
import ch.hamilton.arcair.device.LATransferPC;

import com.bluekitchen.btstack.BTstack;
import com.bluekitchen.btstack.Packet;
import com.bluekitchen.btstack.PacketHandler;
import com.bluekitchen.btstack.event.BTstackEventState;
import com.bluekitchen.btstack.event.BTstackEventVersion;
import com.bluekitchen.btstack.event.GAPLEAdvertisingReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Brings Bluetooth up (BTstack when its daemon answers, else the platform's BLE), scans for
 * sensors and transfer PCs, connects sensors, sends them Modbus requests and hands the decoded
 * answers to the database and to its observers.
 */
public class BLEHandler implements DBHandler.DBHandlerInterface, PacketHandler {

    public static final String TAG = "BLEHandler";

    // BTstack state "working"
    private static final int BTSTACK_STATE_WORKING = 2;
    // cyclic advertisement interval in ms, the unit of hamiltonSensors_visibleTimeout
    private static final long ADVERTISEMENT_INTERVAL = 1000;

    /**
     * Created on the first getInstance call and then kept.
     */
    private static BLEHandler instance;

    /**
     * Non-null once init has run; a later init only registers its observer.
     */
    private Context appContext;
    /**
     * Created in init from the main looper; every method that posts work needs init to have run
     * first.
     */
    private Handler mainHandler;
    /**
     * Observers may be added from any thread; notification loops walk a copy taken by
     * getObservers.
     */
    private final List<BLEHandlerInterface> observers = Collections.synchronizedList(new ArrayList<BLEHandlerInterface>());

    // Bluetooth: btstack is null on the platform's BLE path
    private BTstack btstack;
    /**
     * Set only on the platform path, where scanning and connectSensor use it.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by bluetoothInitialized and cleared by restartBTStack; startScanning does nothing while
     * it is false.
     */
    private boolean bluetoothReady;
    private boolean scanning;

    // devices and their last advertisements
    private final HamiltonDeviceList<LASensor> sensors = new HamiltonDeviceList<LASensor>();
    /**
     * A transfer PC is added on its first advertisement and never removed here.
     */
    private final HamiltonDeviceList<LATransferPC> transferPCs = new HamiltonDeviceList<LATransferPC>();
    /**
     * Holds the latest advertisement for each address, overwritten by every new one; connectSensor
     * needs it to build a sensor object with the right device or BTstack address.
     */
    private final Map<String, AdvertiserPacket> advertiserPackets = new HashMap<String, AdvertiserPacket>();
    /**
     * Sensor addresses heard since the last visibility check; emptied at the end of each check.
     */
    private final Set<String> heardAddresses = new HashSet<String>();

    /**
     * synchronized so that two threads calling at once can't create two instances.
     */
    public static synchronized BLEHandler getInstance() {
        if (instance == null) {
            instance = new BLEHandler();
        }
        return instance;
    }

    /**
     * Opens the database and brings Bluetooth up on the first call; every call registers the
     * observer.
     */
    public void init(Context context, BLEHandlerInterface observer) {
        // Registered before the early return, so a repeated init still adds its observer; the
        // startScanning inside it does nothing until Bluetooth is ready.
        addObserver(observer);
        // A second call ignores its context.
        if (appContext != null) {
            return;
        }
        appContext = context;
        mainHandler = new Handler(context.getMainLooper());

        // The database is opened before Bluetooth so the first advertisement can already be
        // written; this handler also listens to DBHandler in order to relay its sensor events.
        DBHandler dbHandler = DBHandler.getInstance();
        dbHandler.init(context);
        dbHandler.addObserver(this);
        LATransferPC.setupDirectories(context);

        // BTstack is tried first; its packet handler is this class, whose handlePacket posts to
        // mainHandler, so mainHandler has to exist before this point.
        BTstack bts = new BTstack();
        bts.registerPacketHandler(this);
        if (bts.connect()) {
            // scanning starts when the stack reports that it is working
            btstack = bts;
            // Once the stack is powered on it reports its state; dispatchPacket calls
            // bluetoothInitialized on the WORKING state.
            btstack.BTstackSetPowerMode(1);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Platform LE scanning needs API 18; below that, and without BTstack, Bluetooth never
            // becomes ready and scanning never starts.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no adapter or a disabled one, bluetoothInitialized is never scheduled here, so
            // scanning stays off.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // The timeout is in seconds: a value of 1.5 gives a delay of 1500 ms before
                // scanning starts.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothInitialized();
                    }
                }, (long) (LAConstants.bluetoothInitTimeout * 1000));
            }
        }
    }

    /* --- Observers --- */

    /**
     * Registers the observer once and restarts scanning if it was stopped.
     */
    public void addObserver(BLEHandlerInterface observer) {
        // The contains check keeps an observer from being notified twice; a null observer is
        // skipped, but scanning is still started if it had stopped.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
        startScanning();
    }

    public void removeObserver(BLEHandlerInterface observer) {
        observers.remove(observer);
    }

    private List<BLEHandlerInterface> getObservers() {
        synchronized (observers) {
            // The copy is taken under the list's lock, so observers can add or remove themselves
            // during a notification loop without a ConcurrentModificationException.
            return new ArrayList<BLEHandlerInterface>(observers);
        }
    }

    /* --- Scanning --- */

    private void bluetoothInitialized() {
        // Must be set before startScanning, because its guard checks it.
        bluetoothReady = true;
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerBluetoothAdapterInitialized();
        }
        startScanning();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScanning() {
        // Returning here makes repeated calls start only one scan and one countdown.
        if (!bluetoothReady || scanning) {
            return;
        }
        scanning = true;
        if (btstack != null) {
            btstack.GAPLEScanStart();
        } else {
            // This is the platform path; init schedules bluetoothInitialized there only after
            // finding an enabled adapter.
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        // Starts the visibility countdown, which then reschedules itself.
        mainHandler.postDelayed(visibilityCheck, ADVERTISEMENT_INTERVAL);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScanning() {
        // A second stop does nothing.
        if (!scanning) {
            return;
        }
        scanning = false;
        if (btstack != null) {
            btstack.GAPLEScanStop();
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        // Removing the pending check freezes every sensor's visibility until scanning starts
        // again.
        mainHandler.removeCallbacks(visibilityCheck);
    }

    /**
     * True while Bluetooth is up and offline sensors are searched for.
     */
    public boolean bleIsRunning() {
        return scanning;
    }

    /**
     * onLeScan is called off the main thread; posting moves the handling onto mainHandler's
     * thread, where BTstack advertisements are handled too.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The platform device travels in the packet so that connectSensor can connect
                    // to it later.
                    advertisementReceived(device.getAddress(), rssi, new AdvertiserPacket(device, scanRecord));
                }
            });
        }
    };

    /**
     * Once per advertisement interval, every sensor that was not heard (and is not connected)
     * counts down its visibility; at zero it is offline ("red").
     */
    private final Runnable visibilityCheck = new Runnable() {
        @Override
        public void run() {
            // Walks every sensor in the database, including those not heard since the app started.
            for (SensorDB sensor : DBHandler.getInstance().getSensors()) {
                String address = sensor.getAddress();
                LASensor laSensor = sensors.getDevice(address);
                if (heardAddresses.contains(address) || (laSensor != null && laSensor.isConnected())) {
                    continue;
                }
                Short visible = sensor.getVisible();
                // One step down per interval, never below zero, and null counts as zero: 3 becomes
                // 2, while 1, 0 and null all become 0, which also sets the status "red".
                short remaining = (short) (visible == null ? 0 : Math.max(visible - 1, 0));
                // visible is non-null here, so sensorFound always writes it; all other fields keep
                // their stored values.
                sensorFound(address, remaining, null, null, null, null, null, null, null,
                        remaining == 0 ? "red" : null, null, null, null, null, null);
            }
            // Emptied after the pass, so each interval counts only the advertisements received
            // during it.
            heardAddresses.clear();
            // Reschedules itself; stopScanning and restartBTStack remove the pending run.
            mainHandler.postDelayed(this, ADVERTISEMENT_INTERVAL);
        }
    };

    private void advertisementReceived(String address, int rssi, AdvertiserPacket packet) {
        // Only advertisements that carry a 16-byte service UUID are considered; all others are
        // dropped.
        byte[] serviceUUID = adStructure(packet.advertiserData, AdvertiserPacket.AD_TYPE_SERVICE_UUID128);
        if (serviceUUID == null || serviceUUID.length != 16) {
            return;
        }
        // Turned into the dashed text form so it can be compared with the UUID constants, ignoring
        // case.
        String uuid = uuidString(serviceUUID);
        // Transfer PCs never enter heardAddresses or the database.
        if (uuid.equalsIgnoreCase(LATransferPC.HamiltonSensors_TransferService_ServiceUUID)) {
            // transfer PCs are kept apart from the sensors
            advertiserPackets.put(address, packet);
            // One object per address; later advertisements only replace the stored packet.
            if (transferPCs.getDevice(address) == null) {
                // Packets from the platform scan carry a device; packets from BTstack carry the
                // address type and address instead.
                transferPCs.add(packet.device != null ? new LATransferPC(appContext, packet.device)
                        : new LATransferPC(appContext, btstack, packet.btstackScanAddrType, packet.btstackScanAddr));
            }
        } else if (uuid.equalsIgnoreCase(LASensor.HamiltonSensors_SensorService_ServiceUUID)) {
            advertiserPackets.put(address, packet);
            // Marks the sensor as heard, so the next visibility check leaves it alone.
            heardAddresses.add(address);
            byte[] data = adStructure(packet.advertiserData, AdvertiserPacket.AD_TYPE_MANUFACTURER_DATA);
            // Missing or short manufacturer data still refreshes visibility and signal strength,
            // but no measured values.
            if (data == null || data.length < AdvertiserPacket.MANUFACTURER_DATA_LENGTH) {
                // Each advertisement resets visibility to the full timeout, counted in
                // advertisement intervals.
                sensorFound(address, (short) LAConstants.hamiltonSensors_visibleTimeout, (float) rssi, null, null,
                        null, null, null, null, null, null, null, null, null, null);
                return;
            }
            // The status (4 bytes) and two measurements of 8 bytes each, value then unit, sit at
            // fixed offsets in the manufacturer data.
            String status = LAHelpers.byteArrayToStatusString(LAHelpers.subdataInRange(data, AdvertiserPacket.STATUS_OFFSET, 4));
            // Register 0 because these values don't come from a register read.
            LAParameterFloat hmg1 = measurementValue(0, LAHelpers.subdataInRange(data, AdvertiserPacket.HMG1_OFFSET, 8));
            LAParameterFloat hmg6 = measurementValue(0, LAHelpers.subdataInRange(data, AdvertiserPacket.HMG6_OFFSET, 8));
            sensorFound(address, (short) LAConstants.hamiltonSensors_visibleTimeout, (float) rssi, null, null,
                    hmg1.value, hmg1.unitString(), hmg6.value, hmg6.unitString(), status, null, null, null, null, null);
        }
    }

    // the data of the first AD structure of the given type, or null
    private static byte[] adStructure(byte[] advertiserData, int type) {
        // Advertising data is a run of structures laid out as [length][type][length - 1 data
        // bytes]; a zero length byte ends the run.
        int i = 0;
        // The i + 1 bound keeps both the length byte and the type byte inside the array.
        while (advertiserData != null && i + 1 < advertiserData.length && advertiserData[i] != 0) {
            int length = advertiserData[i] & 0xFF;
            // The whole structure must fit: length 3 at i = 0 ends at index 3, so the array needs
            // at least 4 bytes.
            if ((advertiserData[i + 1] & 0xFF) == type && i + 1 + length <= advertiserData.length) {
                // The data starts after the length and type bytes: the bytes 03 FF 12 34 give type
                // FF and data 12 34.
                return LAHelpers.subdataInRange(advertiserData, i + 2, length - 1);
            }
            // Skips the length byte plus the bytes it counts: length 3 at i = 0 moves i to 4.
            i += length + 1;
        }
        return null;
    }

    // 128-bit UUID, sent least significant byte first
    private static String uuidString(byte[] uuid) {
        StringBuilder hex = new StringBuilder();
        // Bytes are walked from last to first, because the least significant byte comes first.
        for (int i = uuid.length - 1; i >= 0; i--) {
            hex.append(String.format("%02X", uuid[i]));
        }
        // The 32 hex digits get dashes at 20, 16, 12 and 8; inserting from the right keeps the
        // earlier positions valid and gives the 8-4-4-4-12 layout.
        return hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-').toString();
    }

    /**
     * Updates the sensor in the database; null values are left as they are. Only an
     * advertisement (with its visibility) adds a sensor, so that a deleted sensor's late
     * disconnection doesn't bring it back.
     */
    public void sensorFound(String address, Short visible, Float signalStrength, String name, String type,
                            Float HMG1Value, String HMG1Unit, Float HMG6Value, String HMG6Unit, String status,
                            OperatorLevel operatorLevel, byte[] availCaliPoints, byte[] availParamsCoeffs,
                            byte[] availInterfaces, String userendFWVersion) {
        if (visible == null && DBHandler.getInstance().getSensor(address) == null) {
            return;
        }
        // DBHandler keeps the stored value wherever an argument is null.
        DBHandler.getInstance().addOrUpdateSensor(address, visible, signalStrength, name, type, HMG1Value,
                HMG1Unit, HMG6Value, HMG6Unit, status, operatorLevel, availCaliPoints, availParamsCoeffs,
                availInterfaces, userendFWVersion);
    }

    /* --- BTstack --- */

    /**
     * Packets come on BTstack's thread; they are handled on the main thread.
     */
    @Override
    public void handlePacket(final Packet packet) {
        // Packets arrive on BTstack's thread and are handled on mainHandler's thread, in the order
        // received.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchPacket(packet);
            }
        });
    }

    private void dispatchPacket(Packet packet) {
        if (packet instanceof BTstackEventState) {
            // Other states are ignored; the WORKING state is also what brings scanning back after
            // restartBTStack.
            if (((BTstackEventState) packet).getState() == BTSTACK_STATE_WORKING) {
                bluetoothInitialized();
            }
        } else if (packet instanceof BTstackEventVersion) {
            BTstackEventVersion version = (BTstackEventVersion) packet;
            for (BLEHandlerInterface observer : getObservers()) {
                observer.bleHandlerBTStackVersionNumber(version.getMajor(), version.getMinor(), version.getRevision());
            }
        } else if (packet instanceof GAPLEAdvertisingReport) {
            GAPLEAdvertisingReport report = (GAPLEAdvertisingReport) packet;
            // The address string is the same key the platform path uses, so both paths share
            // advertiserPackets.
            advertisementReceived(report.getAddress().toString(), report.getRssi(),
                    new AdvertiserPacket(report.getAddressType(), report.getAddress(), report.getData()));
        } else {
            // every BTstack device checks itself whether the packet is its own
            for (HamiltonDevice device : allDevices()) {
                // Platform-path devices are skipped.
                if (device.usesBTStack()) {
                    device.handlePacket(packet);
                }
            }
        }
    }

    private List<HamiltonDevice> allDevices() {
        // A fresh list with the sensors first, then the transfer PCs.
        List<HamiltonDevice> devices = new ArrayList<HamiltonDevice>(sensors);
        devices.addAll(transferPCs);
        return devices;
    }

    public void requestBTStackVersionNumber() {
        if (btstack != null) {
            // The answer comes back as a BTstackEventVersion, which dispatchPacket passes to the
            // observers.
            btstack.BTstackGetVersion();
        }
    }

    /**
     * Marks every BTstack device disconnected and power-cycles the stack; scanning resumes when
     * it works again.
     */
    public void restartBTStack() {
        // Does nothing on the platform path.
        if (btstack == null) {
            return;
        }
        // The devices are told first, while the stack is still up.
        for (HamiltonDevice device : allDevices()) {
            if (device.usesBTStack()) {
                device.btstackDisconnected();
            }
        }
        // Cleared without GAPLEScanStop because the stack is about to power off; startScanning
        // stays blocked until the WORKING state comes back.
        bluetoothReady = false;
        scanning = false;
        mainHandler.removeCallbacks(visibilityCheck);
        // After power mode 0 and then 1 the stack reports its state again, which leads back to
        // bluetoothInitialized.
        btstack.BTstackSetPowerMode(0);
        btstack.BTstackSetPowerMode(1);
    }

    /**
     * The transfer PCs found so far, for transfer mode.
     */
    public List<LATransferPC> getTransferPCs() {
        // A copy, so callers can't add to or remove from the internal list.
        return new ArrayList<LATransferPC>(transferPCs);
    }

    /* --- Connections --- */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void connectSensor(SensorDB sensor) {
        if (sensor == null) {
            return;
        }
        String address = sensor.getAddress();
        // An existing sensor object is reused, so its queue and connection state carry over to the
        // next connect.
        LASensor laSensor = sensors.getDevice(address);
        if (laSensor == null) {
            AdvertiserPacket packet = advertiserPackets.get(address);
            // A packet without a platform device came from BTstack.
            if (packet != null && packet.device == null) {
                laSensor = new LASensor(appContext, btstack, packet.btstackScanAddrType, packet.btstackScanAddr);
            } else if (packet != null) {
                // A platform-scanned packet: its device is used directly.
                laSensor = new LASensor(appContext, packet.device);
            } else if (bluetoothAdapter != null) {
                // Not heard since the app started: the platform path can still connect by address
                // alone.
                laSensor = new LASensor(appContext, bluetoothAdapter.getRemoteDevice(address));
            } else {
                // BTstack needs the address type of an advertisement
                Log.e(TAG, "sensor " + address + " has not been heard yet");
                return;
            }
            // Added before connecting, so packets and responses for this address find it.
            sensors.add(laSensor);
        }
        // Also called for an existing object.
        laSensor.connect();
    }

    public void disconnectSensor(SensorDB sensor) {
        // A null sensor, or one that never had a sensor object, is ignored.
        LASensor laSensor = sensor == null ? null : sensors.getDevice(sensor.getAddress());
        if (laSensor != null) {
            laSensor.disconnect(true);
        }
    }

    public void disconnectAllSensors() {
        for (LASensor laSensor : sensors) {
            laSensor.disconnect(true);
        }
    }

    public boolean sensorIsConnected(SensorDB sensor) {
        LASensor laSensor = sensor == null ? null : sensors.getDevice(sensor.getAddress());
        // False for a null sensor or one without a sensor object.
        return laSensor != null && laSensor.isConnected();
    }

    public void clearFlagConnectedBeforeEnteringBackgroundAndBeforeCrashingForAllSensors() {
        for (LASensor laSensor : sensors) {
            laSensor.clearFlagConnectedBeforeEnteringBackgroundAndBeforeCrashing();
        }
    }

    /* --- Modbus requests --- */

    private static byte[] registerHeader(byte functionCode, int register) {
        // A three-byte header: the function code followed by the two bytes of the register
        // address.
        byte[] address = LAHelpers.unsignedShortToByteArray(register);
        return new byte[] {functionCode, address[0], address[1]};
    }

    private void readRegister(SensorDB sensor, int register, int lengthInWords) {
        // A read frame is the header plus one byte giving the number of 16-bit words: reading 4
        // words gives four bytes, the last being 04.
        byte[] frame = LAHelpers.concatenateByteArrays(registerHeader(LAConstants.hamiltonSensors_FunctionCode_Read, register),
                new byte[] {LAHelpers.uint8ToByte(lengthInWords)});
        addTask(sensor, register, frame);
    }

    private void writeRegister(SensorDB sensor, int register, byte[] data) {
        // The word count is the payload length halved: 8 data bytes give 4 words, and the data
        // follow the count.
        byte[] frame = LAHelpers.concatenateByteArrays(registerHeader(LAConstants.hamiltonSensors_FunctionCode_Write, register),
                new byte[] {LAHelpers.uint8ToByte(data.length / 2)});
        addTask(sensor, register, LAHelpers.concatenateByteArrays(frame, data));
    }

    /**
     * The task is queued on the main thread, where the sensor's queue is worked off: the sensors'
     * polling timer calls the reads from its own thread.
     */
    private void addTask(SensorDB sensor, int register, byte[] frame) {
        // A null sensor is only logged; no observer hears about it.
        if (sensor == null) {
            Log.e(TAG, "no sensor for register " + register);
            return;
        }
        // The task carries the register, so processModbusResponse can match the answer to it.
        final CharacteristicQueueObject task = new CharacteristicQueueObject(LASensor.HamiltonSensors_TXChannel_CharacteristicUUID, register, frame);
        final LASensor laSensor = sensors.getDevice(sensor.getAddress());
        // Without a sensor object the task fails at once; observers hear about it on a later pass
        // of the main loop.
        if (laSensor == null) {
            notifyObserversCharacteristicTaskUnsuccessfulAfterDelay(sensor.getAddress(), task);
        } else {
            // The sensor's queue is changed only on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    laSensor.addCharacteristicTask(task);
                }
            });
        }
    }

    public void readCommand(SensorDB sensor, int registerAddress, int lengthInWords) {
        readRegister(sensor, registerAddress, lengthInWords);
    }

    public void readOperatorLevel(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_OperatorLevelRegister, LAConstants.hamiltonSensors_Modbus_OperatorLevelLength);
    }

    /**
     * Writes the level code and the password (4 bytes each, register order); the level is read
     * back when the sensor accepts it.
     */
    public void writeOperatorLevel(SensorDB sensor, OperatorLevel operatorLevel, int password) {
        // copyOf pads with zero bytes or cuts down to exactly 4 bytes; the code is put in register
        // order and followed by the 4-byte password, 8 bytes or 4 words in all.
        byte[] code = Arrays.copyOf(operatorLevel.code, 4);
        byte[] data = LAHelpers.concatenateByteArrays(LAHelpers.exchangeByteArray(code, 0, 4),
                LAHelpers.intForModbusRegistersToByteArray(password));
        // A successful answer makes processModbusResponse read the level back.
        writeRegister(sensor, LAConstants.hamiltonSensors_Modbus_OperatorLevelRegister, data);
    }

    public void readAvailInterfaces(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_AvailInterfacesRegister, LAConstants.hamiltonSensors_Modbus_AvailInterfacesLength);
    }

    public void readUserendFirmwareVersion(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_UserendFirmwareVersionRegister, LAConstants.hamiltonSensors_Modbus_FirmwareVersionLength);
    }

    public void readMeasuringPoint(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_MeasuringPointRegister, LAConstants.hamiltonSensors_Modbus_MeasuringPointLength);
    }

    public void readMeasurementValueDescription(SensorDB sensor, int number) {
        readRegister(sensor, LAHelpers.getRegisterAddressForDescriptionOfMeasurementValue(number), LAConstants.hamiltonSensors_Modbus_MeasurementValueDescriptionLength);
    }

    public void readMeasurementValueValue(SensorDB sensor, int number) {
        // MB_ODO sensors are read with a different length from all other types.
        int length = LAHelpers.getSensorType(sensor) == LAConstants.SENSOR.MB_ODO_SENSOR
                ? LAConstants.hamiltonSensors_Modbus_MB_ODO_MeasurementValueValueReadLength
                : LAConstants.hamiltonSensors_Modbus_MeasurementValueValueReadLength;
        readRegister(sensor, LAHelpers.getRegisterAddressForValueOfMeasurementValue(number), length);
    }

    public void readSensorType(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_SensorTypeRegister, LAConstants.hamiltonSensors_Modbus_SensorTypeLength);
    }

    public void readSensorID(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_SensorIDRegister, LAConstants.hamiltonSensors_Modbus_SensorIDLength);
    }

    public void readSerialNumber(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_SerialNumberRegister, LAConstants.hamiltonSensors_Modbus_SerialNumberLength);
    }

    public void readWorkorderNumber(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_WorkorderNumberRegister, LAConstants.hamiltonSensors_Modbus_WorkorderNumberLength);
    }

    public void readPartNumber(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_PartNumberRegister, LAConstants.hamiltonSensors_Modbus_PartNumberLength);
    }

    public void readProductName(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_ProductNameRegister, LAConstants.hamiltonSensors_Modbus_ProductNameLength);
    }

    /**
     * Request [ReadProductionData][ProductionData command][field]; the task register is the
     * production data offset plus the field.
     */
    public void readProductionData(SensorDB sensor, int dataField) {
        // This frame names a field instead of a register; the task's register is a synthetic
        // value, the same one processModbusResponse returns for the answer.
        byte[] frame = {LAConstants.hamiltonSensors_FunctionCode_ReadProductionData,
                LAConstants.hamiltonSensors_CommandCode_ProductionData, LAHelpers.uint8ToByte(dataField)};
        addTask(sensor, LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + dataField, frame);
    }

    public void readSensorCapQuality(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_SensorCapQualityRegister, LAConstants.hamiltonSensors_Modbus_SensorCapQualityLength);
    }

    public void readCurrentlyActiveWarnings(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_CurrentlyActiveWarningsRegister, LAConstants.hamiltonSensors_Modbus_CurrentlyActiveWarningsLength);
    }

    public void readCurrentlyActiveErrors(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_CurrentlyActiveErrorsRegister, LAConstants.hamiltonSensors_Modbus_CurrentlyActiveErrorsLength);
    }

    public void readCalibrationStatus(SensorDB sensor, int registerAddress) {
        // Only the TS1 register gets the TS1 length; any other address is read with the TS2
        // length.
        readRegister(sensor, registerAddress, registerAddress == LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Register
                ? LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Length
                : LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Length);
    }

    public void readOperatingHours(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_OperatingHoursRegister, LAConstants.hamiltonSensors_Modbus_OperatingHoursLength);
    }

    public void readOperatingTemperatureRange(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_OperatingTemperatureRangeRegister, LAConstants.hamiltonSensors_Modbus_OperatingTemperatureRangeLength);
    }

    public void readMeasurementTemperatureRange(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_MeasurementTemperatureRangeRegister, LAConstants.hamiltonSensors_Modbus_MeasurementTemperatureRangeLength);
    }

    public void readSIPCIP(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_SIPCIPRegister, LAConstants.hamiltonSensors_Modbus_SIPCIPLength);
    }

    public void readPowerWatchdog(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_PowerWatchdogRegister, LAConstants.hamiltonSensors_Modbus_PowerWatchdogLength);
    }

    public void readAutoclavingsValue(SensorDB sensor) {
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_AutoclavingsValueRegister, LAConstants.hamiltonSensors_Modbus_AutoclavingsValueLength);
    }

    private static int interfaceRegister(LAConstants.INTERFACE anInterface, int interface1Register, int interface2Register) {
        // Anything other than INTERFACE_2, null included, selects interface 1.
        return anInterface == LAConstants.INTERFACE.INTERFACE_2 ? interface2Register : interface1Register;
    }

    private static boolean isECSMode(BitObject mode) {
        // A null mode counts as not ECS.
        return mode != null && (Arrays.equals(mode.code, LAConstants.INTERFACE_MODE_CODE_ECS_FIXED)
                || Arrays.equals(mode.code, LAConstants.INTERFACE_MODE_CODE_ECS));
    }

    public void readInterfaceName(SensorDB sensor, LAConstants.INTERFACE anInterface) {
        // Both interfaces are read with interface 1's length.
        readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_NameRegister,
                LAConstants.hamiltonSensors_Modbus_Interface2_NameRegister), LAConstants.hamiltonSensors_Modbus_Interface1_NameLength);
    }

    public void readInterfaceMode(SensorDB sensor, LAConstants.INTERFACE anInterface) {
        readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_ModeRegister,
                LAConstants.hamiltonSensors_Modbus_Interface2_ModeRegister), LAConstants.hamiltonSensors_Modbus_Interface1_ModeLength);
    }

    public void readInterfaceCurrentMG(SensorDB sensor, LAConstants.INTERFACE anInterface) {
        readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_CurrentMGRegister,
                LAConstants.hamiltonSensors_Modbus_Interface2_CurrentMGRegister), LAConstants.hamiltonSensors_Modbus_Interface1_CurrentMGLength);
    }

    public void readInterfaceMeasurementUnit(SensorDB sensor, LAConstants.INTERFACE anInterface) {
        readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_MeasurementUnitRegister,
                LAConstants.hamiltonSensors_Modbus_Interface2_MeasurementUnitRegister), LAConstants.hamiltonSensors_Modbus_Interface1_MeasurementUnitLength);
    }

    public void readInterfaceMeasurementRange(SensorDB sensor, LAConstants.INTERFACE anInterface) {
        readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_MeasurementRangeRegister,
                LAConstants.hamiltonSensors_Modbus_Interface2_MeasurementRangeRegister), LAConstants.hamiltonSensors_Modbus_Interface1_MeasurementRangeLength);
    }

    public void readInterfaceFixValueTest(SensorDB sensor, LAConstants.INTERFACE anInterface, BitObject mode) {
        // In ECS mode, interface 1's ECS register is read whichever interface is passed.
        if (isECSMode(mode)) {
            readRegister(sensor, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_FixValueTestRegister, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_FixValueTestLength);
        } else {
            readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_FixValueTestRegister,
                    LAConstants.hamiltonSensors_Modbus_Interface2_FixValueTestRegister), LAConstants.hamiltonSensors_Modbus_Interface1_FixValueTestLength);
        }
    }

    public void readInterfaceWarningError(SensorDB sensor, LAConstants.INTERFACE anInterface, BitObject mode) {
        if (isECSMode(mode)) {
            readRegister(sensor, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_WarningErrorRegister, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_WarningErrorLength);
        } else {
            readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_WarningErrorRegister,
                    LAConstants.hamiltonSensors_Modbus_Interface2_WarningErrorRegister), LAConstants.hamiltonSensors_Modbus_Interface1_WarningErrorLength);
        }
    }

    /**
     * Only interface 1 has the ECS coefficients.
     */
    public void readInterfaceCoefficientsAndParameters(SensorDB sensor, LAConstants.INTERFACE anInterface) {
        // The interface argument is not used.
        readRegister(sensor, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_MeasurementParamCoeffRegister, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_MeasurementParamCoeffLength);
    }

    public void readInterfacePowerCurrentValue(SensorDB sensor, LAConstants.INTERFACE anInterface) {
        readRegister(sensor, interfaceRegister(anInterface, LAConstants.hamiltonSensors_Modbus_Interface1_PowerCurrentValueRegister,
                LAConstants.hamiltonSensors_Modbus_Interface2_PowerCurrentValueRegister), LAConstants.hamiltonSensors_Modbus_Interface1_PowerCurrentValueLength);
    }

    /* --- Modbus responses --- */

    /**
     * Decodes a response frame [function code][register high][register low][data], updates the
     * database and calls the observers. The register is taken from the request when one is
     * given, else from the response. Returns the register, or null for an invalid or exception
     * answer.
     */
    public Integer processModbusResponse(String address, byte[] data, CharacteristicQueueObject request, boolean notification) {
        // Three bytes is the smallest frame: the function code and the register.
        if (data == null || data.length < 3) {
            return null;
        }
        // The request's register takes precedence; a frame without a request, such as a
        // notification, names its own in bytes 1 and 2.
        int register = request != null ? request.getModbusRegister()
                : LAHelpers.byteArrayToUnsignedShort(LAHelpers.subdataInRange(data, 1, 2));

        // Production data answers skip the exception check.
        if (LAHelpers.hasException(data) && data[0] != LAConstants.hamiltonSensors_FunctionCode_ReadProductionData) {
            // The exception code is the fourth byte, or 0 when the frame is only three bytes long.
            byte exceptionCode = data.length > 3 ? data[3] : 0;
            Log.e(TAG, "exception " + exceptionCode + " for register " + register + " of " + address);
            for (BLEHandlerInterface observer : getObservers()) {
                // A locked sensor is reported for any register; a write exception is reported only
                // for the operator level register.
                if (exceptionCode == LAConstants.hamiltonSensors_Modbus_ExceptionCode_SensorLocked) {
                    observer.bleHandlerSensorLocked(address);
                } else if (data[0] == LAConstants.hamiltonSensors_FunctionCode_WriteException
                        && register == LAConstants.hamiltonSensors_Modbus_OperatorLevelRegister) {
                    observer.bleHandlerOperatorLevelWriteException(address);
                }
            }
            return null;
        }

        // Everything after the three header bytes: an 11-byte frame leaves 8 value bytes.
        byte[] value = LAHelpers.subdataInRange(data, 3, data.length - 3);
        if (data[0] == LAConstants.hamiltonSensors_FunctionCode_ReadProductionData) {
            // [ReadProductionData][ProductionData command][field][ASCII]
            int dataField = data[2] & 0xFF;
            // Spaces around the ASCII text are trimmed.
            String text = LAHelpers.byteArrayToAsciiString(value).trim();
            for (BLEHandlerInterface observer : getObservers()) {
                observer.bleHandlerProductionDataASCII(address, dataField, text);
            }
            // The same synthetic register that readProductionData queued, so the answer matches
            // its task.
            return LAConstants.hamiltonSensors_Modbus_ProductionDataOffset + dataField;
        } else if (data[0] == LAConstants.hamiltonSensors_FunctionCode_Write) {
            // A write answer is acted on only for the operator level: the read-back sends the new
            // level through measurementRegisterRead. If the database has no sensor for the
            // address, addTask gets null and drops the read.
            if (register == LAConstants.hamiltonSensors_Modbus_OperatorLevelRegister) {
                readOperatorLevel(DBHandler.getInstance().getSensor(address));
            }
        } else {
            // Observers get the raw bytes of every read first, then the decoded values.
            for (BLEHandlerInterface observer : getObservers()) {
                observer.bleHandlerRegisterRead(address, register, value);
            }
            registerRead(address, register, value);
        }
        // Successful reads and writes return the register that was matched.
        return register;
    }

    // value (float) and unit (bit field), 4 bytes each in register order
    private static LAParameterFloat measurementValue(int register, byte[] value) {
        // Bytes 0 to 3 hold the value and bytes 4 to 7 the unit; a unit that decodes to null is
        // shown as "".
        byte[] unitCode = LAHelpers.subdataInRange(value, 4, 4);
        String unit = LAHelpers.byteArrayFromModbusRegistersToBitwiseUnitString(unitCode);
        return new LAParameterFloat(register, new BitObject(LAHelpers.exchangeByteArray(unitCode, 0, 4), unit == null ? "" : unit),
                LAHelpers.byteArrayFromModbusRegistersToFloat(LAHelpers.subdataInRange(value, 0, 4)));
    }

    // the i-th 32-bit value of a register answer: float, int, or its 4 bytes in plain order
    private static float floatAt(byte[] value, int i) {
        // Group i starts at byte 4i: i = 2 reads bytes 8 to 11.
        return LAHelpers.byteArrayFromModbusRegistersToFloat(LAHelpers.subdataInRange(value, 4 * i, 4));
    }

    private static int intAt(byte[] value, int i) {
        return LAHelpers.byteArrayFromModbusRegistersToInt(LAHelpers.subdataInRange(value, 4 * i, 4));
    }

    private static byte[] bytesAt(byte[] value, int i) {
        // The raw 4 bytes reordered into plain order for bit-field decoding.
        return LAHelpers.exchangeByteArray(LAHelpers.subdataInRange(value, 4 * i, 4), 0, 4);
    }

    // interface output values are currents in mA
    private static LAParameterFloat currentAt(int register, byte[] value, int i) {
        // The same as floatAt, wrapped with the unit "mA".
        return new LAParameterFloat(register, new BitObject(LAHelpers.bitToByteArray(0, 4), "mA"), floatAt(value, i));
    }

    // the interface whose register (of interface 1 or 2) this is, or null
    private static LAConstants.INTERFACE interfaceOf(int register, int interface1Register, int interface2Register) {
        // Callers pass -1 where only interface 1 has such a register; a register taken from a
        // two-byte field is never negative.
        if (register == interface1Register) {
            return LAConstants.INTERFACE.INTERFACE_1;
        }
        return register == interface2Register ? LAConstants.INTERFACE.INTERFACE_2 : null;
    }

    private void registerRead(String address, int register, byte[] value) {
        // The decoders are tried in this order, and the first one that claims the register stops
        // the chain; a register that none claims reaches observers only as raw bytes.
        if (!measurementRegisterRead(address, register, value) && !sensorInformationRead(address, register, value)
                && !systemRegisterRead(address, register, value)) {
            interfaceRegisterRead(address, register, value);
        }
    }

    private boolean sensorInformationRead(String address, int register, byte[] value) {
        if (register != LAConstants.hamiltonSensors_Modbus_SensorTypeRegister && register != LAConstants.hamiltonSensors_Modbus_SensorIDRegister
                && register != LAConstants.hamiltonSensors_Modbus_SerialNumberRegister && register != LAConstants.hamiltonSensors_Modbus_WorkorderNumberRegister
                && register != LAConstants.hamiltonSensors_Modbus_PartNumberRegister && register != LAConstants.hamiltonSensors_Modbus_ProductNameRegister) {
            return false;
        }
        // Register words are turned into ASCII text for all six identity registers.
        String text = LAHelpers.byteArrayFromModbusRegistersToAsciiString(value);
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerSensorInformation(address, register, text);
        }
        return true;
    }

    private boolean systemRegisterRead(String address, int register, byte[] value) {
        List<BLEHandlerInterface> observers = getObservers();
        if (register == LAConstants.hamiltonSensors_Modbus_SensorCapQualityRegister) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerSensorCapQuality(address, floatAt(value, 0));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_CurrentlyActiveWarningsRegister) {
            // 16 bytes of warning bits are put into plain order.
            byte[] warnings = LAHelpers.exchangeByteArray(value, 0, 16);
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerCurrentlyActiveWarnings(address, warnings);
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_CurrentlyActiveErrorsRegister) {
            byte[] errors = LAHelpers.exchangeByteArray(value, 0, 16);
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerCurrentlyActiveErrors(address, errors);
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Register
                || register == LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Register) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerCalibrationStatus(address, register, bytesAt(value, 0));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_OperatingHoursRegister) {
            for (BLEHandlerInterface observer : observers) {
                // Three floats, at bytes 0 to 3, 4 to 7 and 8 to 11.
                observer.bleHandlerOperatingHours(address, floatAt(value, 0), floatAt(value, 1), floatAt(value, 2));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_OperatingTemperatureRangeRegister) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerOperatingTemperatureRange(address, floatAt(value, 0), floatAt(value, 1));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_MeasurementTemperatureRangeRegister) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerMeasurementTemperatureRange(address, floatAt(value, 0), floatAt(value, 1));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_PowerWatchdogRegister) {
            for (BLEHandlerInterface observer : observers) {
                // Three 32-bit integers at the same byte positions.
                observer.bleHandlerPowerWatchdog(address, intAt(value, 0), intAt(value, 1), intAt(value, 2));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_SIPCIPRegister) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerSIPCIP(address, intAt(value, 0), intAt(value, 1));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_AutoclavingsValueRegister) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerAutoclavingsValue(address, intAt(value, 0));
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean interfaceRegisterRead(String address, int register, byte[] value) {
        LAConstants.INTERFACE anInterface;
        List<BLEHandlerInterface> observers = getObservers();
        if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_NameRegister, LAConstants.hamiltonSensors_Modbus_Interface2_NameRegister)) != null) {
            String name = LAHelpers.byteArrayFromModbusRegistersToAsciiString(value);
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerInterfaceName(address, anInterface, name);
            }
        } else if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_ModeRegister, LAConstants.hamiltonSensors_Modbus_Interface2_ModeRegister)) != null) {
            // the mode set, or off
            List<BitObject> modes = LAHelpers.byteArrayToBitwiseInterfaceModes(bytesAt(value, 0));
            // The last decoded mode is the one reported.
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerInterfaceMode(address, anInterface, modes.get(modes.size() - 1));
            }
        } else if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_CurrentMGRegister, LAConstants.hamiltonSensors_Modbus_Interface2_CurrentMGRegister)) != null) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerInterfaceCurrentMG(address, anInterface, bytesAt(value, 0));
            }
        } else if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_MeasurementUnitRegister, LAConstants.hamiltonSensors_Modbus_Interface2_MeasurementUnitRegister)) != null) {
            String unit = LAHelpers.byteArrayToBitwiseUnitString(bytesAt(value, 0));
            for (BLEHandlerInterface observer : observers) {
                // The unit name and its bit code are kept together in one BitObject.
                observer.bleHandlerInterfaceMeasurementUnit(address, anInterface, new BitObject(bytesAt(value, 0), unit == null ? "" : unit));
            }
        } else if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_MeasurementRangeRegister, LAConstants.hamiltonSensors_Modbus_Interface2_MeasurementRangeRegister)) != null) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerInterfaceMeasurementRange(address, anInterface, floatAt(value, 0), floatAt(value, 1), floatAt(value, 2));
            }
        } else if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_FixValueTestRegister, LAConstants.hamiltonSensors_Modbus_Interface2_FixValueTestRegister)) != null
                || (anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_FixValueTestRegister, -1)) != null) {
            // The ECS fix-value register is checked with -1 as interface 2, so it maps only to
            // interface 1.
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerInterfaceFixValueTest(address, anInterface, currentAt(register, value, 0));
            }
        } else if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_WarningErrorRegister, LAConstants.hamiltonSensors_Modbus_Interface2_WarningErrorRegister)) != null
                || (anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_ECS_WarningErrorRegister, -1)) != null) {
            // one word holds both modes, then the warning, error and out-of-temperature-range outputs
            byte[] modes = bytesAt(value, 0);
            // Group 0 holds the modes, and groups 1 to 3 hold the three currents.
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerInterfaceWarningError(address, anInterface, LAHelpers.byteArrayToBitwiseInterfaceWarningMode(modes),
                        LAHelpers.byteArrayToBitwiseInterfaceErrorMode(modes), currentAt(register, value, 1), currentAt(register, value, 2), currentAt(register, value, 3));
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_Interface1_ECS_MeasurementParamCoeffRegister) {
            // Coefficients and parameters are reported with an empty unit name.
            BitObject noUnit = new BitObject(LAHelpers.bitToByteArray(-1, 4), "");
            for (BLEHandlerInterface observer : observers) {
                // Always reported for interface 1.
                observer.bleHandlerInterfaceCoefficientsAndParameters(address, LAConstants.INTERFACE.INTERFACE_1, new LAParameterFloat(register, noUnit, floatAt(value, 0)),
                        new LAParameterFloat(register, noUnit, floatAt(value, 1)), new LAParameterFloat(register, noUnit, floatAt(value, 2)));
            }
        } else if ((anInterface = interfaceOf(register, LAConstants.hamiltonSensors_Modbus_Interface1_PowerCurrentValueRegister, LAConstants.hamiltonSensors_Modbus_Interface2_PowerCurrentValueRegister)) != null) {
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerInterfacePowerCurrentValue(address, anInterface, currentAt(register, value, 0), currentAt(register, value, 1));
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean measurementRegisterRead(String address, int register, byte[] value) {
        List<BLEHandlerInterface> observers = getObservers();
        // The level is read from the first 4 bytes.
        if (register == LAConstants.hamiltonSensors_Modbus_OperatorLevelRegister) {
            OperatorLevel operatorLevel = LAHelpers.byteArrayFromModbusRegistersToOperatorLevel(LAHelpers.subdataInRange(value, 0, 4));
            // A level that can't be decoded is neither stored nor reported.
            if (operatorLevel != null) {
                // visible is null, so this updates only a sensor already in the database.
                sensorFound(address, null, null, null, null, null, null, null, null, null, operatorLevel, null, null, null, null);
                for (BLEHandlerInterface observer : observers) {
                    observer.bleHandlerOperatorLevelRead(address, operatorLevel);
                }
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_AvailInterfacesRegister) {
            // Stored in plain byte order and reported unchanged.
            byte[] availInterfaces = LAHelpers.exchangeByteArray(LAHelpers.subdataInRange(value, 0, 4), 0, 4);
            sensorFound(address, null, null, null, null, null, null, null, null, null, null, null, null, availInterfaces, null);
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerAvailInterfaces(address, availInterfaces);
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_UserendFirmwareVersionRegister) {
            String version = LAHelpers.byteArrayFromModbusRegistersToAsciiString(value);
            // Reported through the same callback as the identity registers.
            sensorFound(address, null, null, null, null, null, null, null, null, null, null, null, null, null, version);
            for (BLEHandlerInterface observer : observers) {
                observer.bleHandlerSensorInformation(address, register, version);
            }
        } else if (register == LAConstants.hamiltonSensors_Modbus_MeasuringPointRegister) {
            String measuringPoint = LAHelpers.byteArrayFromModbusRegistersToAsciiString(value);
            // The measuring point is stored as the sensor's name.
            sensorFound(address, null, null, measuringPoint, null, null, null, null, null, null, null, null, null, null, null);
        } else {
            boolean handled = false;
            // Every number up to the maximum is checked, with no early exit.
            for (int number = 1; number <= LAConstants.hamiltonSensors_Modbus_MeasurementValuesMaxCount; number++) {
                if (register == LAHelpers.getRegisterAddressForDescriptionOfMeasurementValue(number)) {
                    handled = true;
                    String description = LAHelpers.byteArrayFromModbusRegistersToAsciiString(value);
                    // The description of value 1 becomes the sensor's stored type.
                    if (number == 1) {
                        sensorFound(address, null, null, null, description, null, null, null, null, null, null, null, null, null, null);
                    }
                    for (BLEHandlerInterface observer : observers) {
                        observer.bleHandlerMeasurementValueDescription(address, number, description);
                    }
                } else if (register == LAHelpers.getRegisterAddressForValueOfMeasurementValue(number) && value.length >= 8) {
                    // Reached only for answers of at least 8 bytes; a shorter value answer is not
                    // claimed here and goes on to the other decoders.
                    handled = true;
                    LAParameterFloat parameter = measurementValue(register, value);
                    // Value 1 fills the HMG1 fields and value 6 the HMG6 fields; numbers 2 to 5
                    // only reach the observers.
                    if (number == 1) {
                        sensorFound(address, null, null, null, null, parameter.value, parameter.unitString(), null, null, null, null, null, null, null, null);
                    } else if (number == 6) {
                        sensorFound(address, null, null, null, null, null, null, parameter.value, parameter.unitString(), null, null, null, null, null, null);
                    }
                    for (BLEHandlerInterface observer : observers) {
                        observer.bleHandlerMeasurementValueValue(address, number, parameter);
                    }
                }
            }
            // false lets registerRead try the next decoder.
            return handled;
        }
        return true;
    }

    /* --- Notifications --- */

    public void notifyObserversCharacteristicTaskUnsuccessful(String address, CharacteristicQueueObject task) {
        // Runs on whatever thread the caller is on.
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerCharacteristicTaskUnsuccessful(address, task);
        }
    }

    /**
     * Posted, so that it runs after the sensor has dropped the failed task and a retry is queued.
     */
    public void notifyObserversCharacteristicTaskUnsuccessfulAfterDelay(final String address, final CharacteristicQueueObject task) {
        // Posted to the main thread, so it runs after the work already in progress there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyObserversCharacteristicTaskUnsuccessful(address, task);
            }
        });
    }

    public void notifyObserversSensorConnectedAndReady(String address) {
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerSensorConnectedAndReady(address);
        }
    }

    /* --- DBHandler events, relayed --- */

    @Override
    public void dbHandlerSensorAdded(String address) {
        // Database events are passed on to this handler's observers under their own callback
        // names.
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerSensorAdded(address);
        }
    }

    @Override
    public void dbHandlerSensorUpdated(String address) {
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerSensorChanged(address);
        }
    }

    @Override
    public void dbHandlerAllSensorsUpdated() {
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerAllSensorsChanged();
        }
    }

    @Override
    public void dbHandlerSensorDeleted(String address) {
        for (BLEHandlerInterface observer : getObservers()) {
            observer.bleHandlerSensorDeleted(address);
        }
    }

    /**
     * Plot data events are not relayed.
     */
    @Override
    public void dbHandlerHMG1PlotDataAdded(String address, List<HMG1PlotDataDB> addedData) {
    }

    @Override
    public void dbHandlerHMG1PlotDataRemovedFromBeginning(String address, int numberOfPoints) {
    }

    @Override
    public void dbHandlerHMG6PlotDataAdded(String address, List<HMG6PlotDataDB> addedData) {
    }

    @Override
    public void dbHandlerHMG6PlotDataRemovedFromBeginning(String address, int numberOfPoints) {
    }
}
