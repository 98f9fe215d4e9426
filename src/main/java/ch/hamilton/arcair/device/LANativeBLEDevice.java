/*
 * Drives one BLE peripheral through Android's BluetoothGatt API, with the base class LABLEDevice
 * supplying connection state, observers, the main handler and the connect timeout. connect posts
 * work to the main handler, which opens a GATT connection with a single reused callback; that
 * callback advances the state through CONNECTING, CONNECTED, SERVICES_COMPLETE and
 * CHARACTERISTIC_COMPLETE, caches discovered characteristics and forwards reads, writes and
 * notifications to observers. The shouldDisconnect flag separates a requested disconnect, which
 * closes the GATT, from an unexpected one, which reconnects after 100 ms. Characteristic lookups,
 * reads and writes depend on the cache filled during service discovery, and equality and hashing
 * use only the device address.
 */
package ch.hamilton.arcair.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import ch.hamilton.arcair.LAConstants;

import com.bluekitchen.btstack.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

/**
 * API 18 is the level at which BluetoothGatt exists; on a lower level the constructor only logs an
 * error and still builds the instance.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LANativeBLEDevice extends LABLEDevice
{
    private static final String           TAG                                               = "LANativeBLEDevice";

    public final BluetoothDevice          nativeDevice;
    /**
     * Null until the first connect; replaced on every connect and on the status 133 fallback, and
     * closed and nulled when a requested disconnect completes.
     */
    public BluetoothGatt                  nativeGATT;
    /**
     * The Client Characteristic Configuration descriptor from the Bluetooth specification; writing
     * it turns notifications for a characteristic on or off at the peripheral.
     */
    private static final UUID             CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID =
                                                                                                 UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Filled by onServicesDiscovered and only ever added to, keeping the first characteristic seen
     * for each UUID, including across reconnects.
     */
    private ArrayList<BluetoothGattCharacteristic> characteristics;
    /**
     * Created lazily inside the first connect and then shared by every later connectGatt call, so
     * all GATT events of this device arrive in the same callback.
     */
    private BluetoothGattCallback         mGattCallback                                   =
                                                                                                    null;
    private Handler closeGattHandler;


    public LANativeBLEDevice(Context context, final BluetoothDevice bluetoothDevice)
    {
        super(context);

        // Null arguments are only logged; with a null device getAddress returns null and connect
        // returns at once.
        if (context == null || bluetoothDevice == null) {
            Log.e(TAG, "null argument in contructor");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.e(TAG, "creating a LANativeBLEDevice instance, although current API level is too low");
        }

        nativeDevice = bluetoothDevice;

        // Starting in DISCONNECTED lets the first connect pass the state check in its runnable.
        setConnectionState(LABLEDEVICE_STATE.DISCONNECTED);
    }



    @Override
    public String getAddress()
    {
        return nativeDevice != null ? nativeDevice.getAddress() : null;
    }

    @Override
    protected Integer getBTStackHandle()
    {
        return null;
    }

    /**
     * All work runs in a runnable on the main handler, so the state check happens there: two quick
     * calls post two runnables, and the second sees CONNECTING and returns.
     */
    @Override
    public void connect()
    {
        if (nativeDevice == null) {
            return;
        }

        // the connect is performed on the main thread
        Runnable connectGatt = new Runnable() {

            @Override
            public void run()
            {
                // A connect may start only from DISCONNECTED or DISCONNECTING; any other state
                // means a connection attempt or link already exists.
                if ( !(getConnectionState() == LABLEDEVICE_STATE.DISCONNECTED || getConnectionState() == LABLEDEVICE_STATE.DISCONNECTING)) {
                    Log.d(TAG, "already connected - ignoring connect command");
                    return;
                }

                Log.d(TAG, "Connect native device " + getAddress());

                setConnectionState(LABLEDEVICE_STATE.CONNECTING);
                // Marks the device as wanted; disconnect later clears connectedBeforeCrashing and
                // keeps connectedBeforeEnteringBackground true only for a non-normal disconnect.
                connectedBeforeEnteringBackground = true;
                connectedBeforeCrashing = true;

                // A GATT left from an earlier session is closed before a new one is opened, so
                // this object holds at most one client instance.
                if (nativeGATT != null) {
                    Log.i(TAG, "gatt.close()");
                    nativeGATT.close();

                    nativeGATT = null;
                }

                // Cleared so a disconnect during this attempt counts as unexpected and triggers a
                // reconnect, unless disconnect sets the flag again.
                shouldDisconnect = false;

                notifyObserversStartConnecting();
                startConnectTimeout();
                
                // the callback is created only once and reused for later connects
                if (mGattCallback == null) {
                    mGattCallback = new BluetoothGattCallback() {

                        @Override
                        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                                               int newState)
                        {
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                if (status == 133) {
                                    // status 133: the direct connect timed out,
                                    // so close the gatt and reconnect via auto connect
                                    mainHandler.post(new Runnable() {

                                        @Override
                                        public void run()
                                        {
                                            Log.i(TAG, "direct connect timed out");
                                            gatt.close();
                                            // Reopens the connection with autoConnect true, in
                                            // which Android waits for the device to become
                                            // reachable instead of failing after one direct
                                            // attempt.
                                            nativeGATT = nativeDevice.connectGatt(appContext, true, mGattCallback);
                                        }
                                    });

                                }
                                else {
                                    // Successfully connected to the GATT Server
                                    setConnectionState(LABLEDEVICE_STATE.CONNECTED);
                                    Log.d(TAG, "Connected to GATT server " + getAddress());

                                    boolean characteristicsKnown = false;

                                    notifyObserversConnected();
                                    
                                    // A disconnect requested while the link was still being built
                                    // is carried out as soon as the link is up.
                                    if (shouldDisconnect) {
                                        Log.d(TAG, "Should disconnect -> disconnect now");
                                        disconnect(true);
                                    }
                                    else if ( !characteristicsKnown) {
                                        Log.d(TAG, "service discovery starts soon");
                                        // discoverServices only starts discovery; the result
                                        // arrives later in onServicesDiscovered.
                                        boolean didStartServiceDiscovery = gatt.discoverServices();
                                        Log.d(TAG, "Attempting to start service discovery: "
                                                   + didStartServiceDiscovery);
                                    }
                                }
                            }
                            else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                // can get this call when disconnecting or if out of range
                                setConnectionState(LABLEDEVICE_STATE.DISCONNECTED);

                                Log.d(TAG, "Disconnected from GATT server " + getAddress());

                                // The base class's record of notified characteristics is discarded
                                // on every disconnect, so notifications must be started again
                                // after reconnecting.
                                if (notifiedCharacteristicUUIDs != null) {
                                    notifiedCharacteristicUUIDs.clear();
                                    notifiedCharacteristicUUIDs = null;
                                }

                                notifyObserversDisconnected();

                                // shouldDisconnect is true only after a requested disconnect,
                                // which closes the GATT; otherwise connect runs again after 100 ms
                                // and closes the old GATT itself before opening a new one.
                                if (shouldDisconnect) {
                                    if (nativeGATT != null) {
                                        nativeGATT.close();
                                        nativeGATT = null;
                                    }
                                }
                                else {
                                    Log.d(TAG, "unexpected disconnect " + getAddress());
                                    mainHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run()
                                        {
                                            connect();
                                        }
                                    }, 100);
                                }
                            }
                        }

                        @Override
                        public void onServicesDiscovered(final BluetoothGatt gatt, int status)
                        {
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                setConnectionState(LABLEDEVICE_STATE.SERVICES_COMPLETE);
                                if (characteristics == null)
                                    characteristics = new ArrayList<>();

                                // Each UUID is stored once: if two services both carry a
                                // characteristic with the same UUID, only the one from the first
                                // service is kept and later lookups return it.
                                for (BluetoothGattService service : gatt.getServices()) {
                                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                        boolean alreadyInArray = false;
                                        for (BluetoothGattCharacteristic characteristicInArray : characteristics) {
                                            if (characteristicInArray.getUuid()
                                                                     .equals(characteristic.getUuid())) {
                                                alreadyInArray = true;
                                                break;
                                            }
                                        }

                                        if ( !alreadyInArray) {
                                            characteristics.add(characteristic);
                                        }
                                    }
                                }

                                // Called only after the cache is filled, so the ready handling can
                                // already find characteristics by UUID.
                                sensorConnectedAndReady();
                            }
                            else {
                                // A failed discovery on a live link disconnects with
                                // shouldDisconnect false, so the disconnect callback treats it as
                                // unexpected and reconnects, which runs discovery again.
                                if (getConnectionState() == LABLEDEVICE_STATE.CONNECTED) {
                                    Log.w(TAG, "onServicesDiscovered received: " + status);
                                    Log.i(TAG, "service discovery not successful");

                                    shouldDisconnect = false;
                                    gatt.disconnect();
                                }
                                else {
                                    Log.i(TAG, "service discovery unsuccessful but wrong connection state");
                                }
                            }
                        }

                        @Override
                        public void onCharacteristicRead(BluetoothGatt gatt,
                                                         BluetoothGattCharacteristic characteristic,
                                                         int status)
                        {
                            // The value is reported under the base class's
                            // currentCharacteristicUUID rather than the UUID of the characteristic
                            // passed in, and it is passed on even when status reports a failure.
                            setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);

                            notifyObserversDataRead(currentCharacteristicUUID,
                                                    characteristic.getValue());

                            notifyObserversReadCompleted(currentCharacteristicUUID,
                                                         status == BluetoothGatt.GATT_SUCCESS);
                        }

                        @Override
                        public void onCharacteristicWrite(BluetoothGatt gatt,
                                                          BluetoothGattCharacteristic characteristic,
                                                          int status)
                        {
                            // Write results are likewise reported under currentCharacteristicUUID,
                            // with only the success flag derived from status.
                            setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
                            notifyObserversWriteCompleted(currentCharacteristicUUID,
                                                          status == BluetoothGatt.GATT_SUCCESS);
                        }

                        @Override
                        public void onCharacteristicChanged(BluetoothGatt gatt,
                                                            BluetoothGattCharacteristic characteristic)
                        {
                            super.onCharacteristicChanged(gatt, characteristic);

                            // Notifications are reported under the changed characteristic's own
                            // UUID string, so they need no current operation.
                            notifyObserversNotificationReceived(characteristic.getUuid()
                                                                              .toString(),
                                                                characteristic.getValue());
                        }
                    };
                }

                // get the gatt on the main thread
                nativeGATT = nativeDevice.connectGatt(appContext, false, mGattCallback);
            }
        };

        mainHandler.post(connectGatt);
    }

    /**
     * Always false, since this device receives everything through the GATT callback.
     */
    @Override
    public boolean handlePacket(Packet packet)
    {
        // unused because GATT implementation doesn't need to handle packets
        return false;
    }

    @Override
    protected boolean getConnectTimeoutBool()
    {
        return LAConstants.nativeBLEConnectTimeoutBool;
    }

    @Override
    protected float getConnectTimeout()
    {
        return LAConstants.nativeBLEConnectTimeout;
    }

    @Override
    protected int getConnectAttempts()
    {
        return LAConstants.nativeBLEConnectAttempts;
    }

    @Override
    public BluetoothGattService getServiceWithUUID(String uuid)
    {
        // UUID.fromString throws IllegalArgumentException for a malformed string, so callers must
        // pass a well-formed UUID.
        return getServiceWithJavaUUID(UUID.fromString(uuid));
    }

    /**
     * Searches the live service list of the current GATT, unlike characteristic lookups, which use
     * the cached list.
     */
    private BluetoothGattService getServiceWithJavaUUID(UUID uuid)
    {
        if (uuid == null)
            return null;

        if (nativeGATT == null)
            return null;

        List<BluetoothGattService> services = nativeGATT.getServices();
        if (services == null)
            return null;

        for (BluetoothGattService service : services) {
            if (service.getUuid()
                       .equals(uuid))
                return service;
        }

        return null;
    }

    @Override
    public BluetoothGattCharacteristic getCharacteristicWithUUID(String uuid)
    {
        return getCharacteristicWithJavaUUID(UUID.fromString(uuid));
    }

    /**
     * Returns null until a service discovery has succeeded at least once, because the cache is
     * empty before then.
     */
    private BluetoothGattCharacteristic getCharacteristicWithJavaUUID(UUID uuid)
    {
        if (uuid == null)
            return null;

        if (characteristics == null)
            return null;

        for (BluetoothGattCharacteristic characteristic : characteristics) {
            if (characteristic.getUuid()
                              .equals(uuid)) {
                return characteristic;
            }
        }

        return null;
    }

    /**
     * The base class records the subscription first; then notifications are enabled locally and on
     * the peripheral, and an unknown characteristic, a missing descriptor or a rejected descriptor
     * write fails an assertion.
     */
    @Override
    public void startNotificationsForCharacteristicWithUUID(String uuidString)
    {
        super.startNotificationsForCharacteristicWithUUID(uuidString);

        BluetoothGattCharacteristic aCharacteristic = getCharacteristicWithUUID(uuidString);
        Assert.assertNotNull("characteristic not found",
                             aCharacteristic);

        boolean didActivateNotifications = setCharacteristicNotification(nativeGATT, aCharacteristic, true);

        Assert.assertTrue("characteristic notification not enabled - failure not handled",
                          didActivateNotifications);
    }

    @Override
    public void stopNotificationsForCharacteristicWithUUID(String uuidString)
    {
        super.stopNotificationsForCharacteristicWithUUID(uuidString);

        BluetoothGattCharacteristic aCharacteristic = getCharacteristicWithUUID(uuidString);
        Assert.assertNotNull("characteristic not found",
                             aCharacteristic);

        setCharacteristicNotification(nativeGATT, aCharacteristic, false);

        Log.e(TAG, "characteristic notification not disabled - failure not handled");
    }

    /**
     * Two steps are needed: setCharacteristicNotification routes updates to the callback on this
     * side, and the descriptor write asks the peripheral to send them. Returns false when the
     * characteristic has no such descriptor, otherwise whether writeDescriptor could start the
     * write.
     */
    private boolean setCharacteristicNotification(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  boolean isEnabled)
    {
        Assert.assertNotNull(gatt);
        Assert.assertNotNull(characteristic);

        gatt.setCharacteristicNotification(characteristic, isEnabled);

        BluetoothGattDescriptor blueToothDescriptor = characteristic.getDescriptor(LANativeBLEDevice.CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

        if (blueToothDescriptor == null) {
            return false;
        }

        if (isEnabled) {
            blueToothDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        else {
            // Two zero bytes are the descriptor value that disables both notifications and
            // indications.
            blueToothDescriptor.setValue(new byte[] {0, 0});
        }
        return gatt.writeDescriptor(blueToothDescriptor);
    }

    /**
     * The timeout acts only while still CONNECTING; once any other state is reached it does
     * nothing.
     */
    @Override
    protected Runnable connectTimeoutRunnable()
    {
        return new Runnable() {

            @Override
            public void run()
            {
                if (getConnectionState() == LABLEDEVICE_STATE.CONNECTING) {
                    Log.d(TAG, "connectTimeout reached - disconnect and connect " + getAddress());

                    if (nativeGATT != null) {
                        // With shouldDisconnect false, a disconnect callback caused by this reset
                        // is handled as unexpected rather than closing the GATT.
                        shouldDisconnect = false;
                        setConnectionState(LABLEDEVICE_STATE.DISCONNECTING);
                        nativeGATT.disconnect();

                        Log.d(TAG, "connectTimeout - manual reconnect " + getAddress());
                        setConnectionState(LABLEDEVICE_STATE.CONNECTING);

                        // After 200 ms the timeout is re-armed and the same GATT object is asked
                        // to connect again, instead of creating a new one.
                        Runnable connect = new Runnable() {

                            @Override
                            public void run()
                            {
                                startConnectTimeout();
                                nativeGATT.connect();
                            }
                        };

                        // With no connectTimeoutHandler the delayed reconnect is never scheduled.
                        if (connectTimeoutHandler != null) {
                            connectTimeoutHandler.postDelayed(connect, 200);
                        }
                    }
                    else {
                        Log.e(TAG, "connectTimeout - gatt null connect normaly");
                        connect();
                    }

                }
            }
        };
    }

    /**
     * Returns false without changing state when the characteristic is unknown or there is no GATT;
     * if the stack rejects the read, the state is set to CHARACTERISTIC_COMPLETE, the same state
     * the read callback sets.
     */
    @Override
    protected boolean readCharacteristic(String uuid)
    {
        boolean didRead = false;

        BluetoothGattCharacteristic characteristic = getCharacteristicWithUUID(uuid);

        if ((characteristic != null) && (nativeGATT != null)) {
            super.readCharacteristic(uuid);

            didRead = nativeGATT.readCharacteristic(characteristic);

            if ( !didRead) {
                setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
            }
        }

        return didRead;
    }

    @Override
    protected boolean writeCharacteristicAuto(String uuid, byte[] data)
    {
        boolean didStartWritingToCharacteristic = false;

        BluetoothGattCharacteristic characteristic = getCharacteristicWithUUID(uuid);
        if ((characteristic == null) || (nativeGATT == null)) {
            return false;
        }

        // Example: properties 0x0C contain both PROPERTY_WRITE (0x08) and
        // PROPERTY_WRITE_NO_RESPONSE (0x04), so the write goes without response; 0x08 alone
        // selects write with response.
        boolean supportsWriteWithResponse = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
        boolean supportsWriteWithoutResponse = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;

        // A characteristic with neither bit set is never written, and the method returns false.
        if (supportsWriteWithResponse || supportsWriteWithoutResponse) {
            // write without response is preferred whenever it is supported
            didStartWritingToCharacteristic = writeCharacteristic(uuid,
                                                                  data,
                                                                  supportsWriteWithoutResponse ? false : true);
        }
        else {
            Log.e(TAG, "no write property found");
        }

        return didStartWritingToCharacteristic;
    }

    @Override
    protected boolean writeCharacteristic(String uuid, byte[] data, boolean useWriteWithResponse)
    {
        boolean didWrite = false;

        BluetoothGattCharacteristic characteristic = getCharacteristicWithUUID(uuid);

        if ((characteristic != null) && (nativeGATT != null)) {
            super.writeCharacteristic(uuid, data, useWriteWithResponse);

            // The write type is stored on the cached characteristic object, so it has to be set on
            // every write.
            if (useWriteWithResponse) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }
            characteristic.setValue(data);

            // true only means the stack accepted the request; the outcome arrives in
            // onCharacteristicWrite, and a rejected start resets the state as in
            // readCharacteristic.
            didWrite = nativeGATT.writeCharacteristic(characteristic);

            if ( !didWrite) {
                setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
            }
        }

        return didWrite;
    }

    @Override
    public void disconnect(boolean normalDisconnect)
    {
        connectedBeforeCrashing = false;
        // A normal disconnect clears connectedBeforeEnteringBackground; any other leaves it true.
        connectedBeforeEnteringBackground = !normalDisconnect;

        Log.d(TAG, "connectedBeforeEnteringBackground " + Boolean.toString(!normalDisconnect));

        if (nativeGATT != null) {
            // Repeated calls while DISCONNECTING or DISCONNECTED are ignored, so the flags above
            // are the only effect.
            if ( !(getConnectionState() == LABLEDEVICE_STATE.DISCONNECTING || getConnectionState() == LABLEDEVICE_STATE.DISCONNECTED)) {
                Log.d(TAG, "Disconnect " + getAddress());

                // Notifications are stopped while the link is still up, before the state changes
                // to DISCONNECTING.
                stopNotificationsForAllCharacteristics();

                setConnectionState(LABLEDEVICE_STATE.DISCONNECTING);

                // Setting shouldDisconnect makes the STATE_DISCONNECTED callback close the GATT
                // instead of reconnecting, and stopping the timeout keeps it from starting a
                // reconnect.
                shouldDisconnect = true;
                stopConnectTimeout();
                nativeGATT.disconnect();

            }
            else {
                Log.d(TAG, "already disconnecting or disconnected - disconnect command ignored");
            }
        }
        else {
            Log.e(TAG, "nativeGATT is null - can't disconnect " + getAddress());
        }
    }

    /**
     * Hashes only the address. Example: a null device or null address gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result
                 + ((nativeDevice == null || nativeDevice.getAddress() == null) ? 0 : nativeDevice.getAddress()
                                                                                                  .hashCode());
        return result;
    }

    /**
     * Two instances for the same address are equal whatever their GATT or connection state,
     * matching hashCode; a null address equals only another non-null device with a null address,
     * and a null device only another null device.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LANativeBLEDevice other = (LANativeBLEDevice) obj;
        if (nativeDevice == null) {
            if (other.nativeDevice != null)
                return false;
        }
        else if (nativeDevice.getAddress() == null) {
            if (other.nativeDevice == null || other.nativeDevice.getAddress() != null)
                return false;
        }
        else if (other.nativeDevice == null || other.nativeDevice.getAddress() == null
                 || !nativeDevice.getAddress()
                                 .equals(other.nativeDevice.getAddress()))
            return false;
        return true;
    }
}
