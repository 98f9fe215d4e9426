package ch.hamilton.arcair;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.bluekitchen.btstack.BD_ADDR;

/**
 * Stores values of a sensor that is advertising.
 * Either the btstack scan values (btstackScanAddr, btstackScanAddrType)
 * or the scan values (device) are set.
 */
public class AdvertiserPacket {
    // Advertising data: AD structures [length][type][data]. The 128-bit service UUID (least
    // significant byte first) tells a sensor from a transfer PC. A sensor's manufacturer data holds
    // its status (4 bytes) and its HMG1 and HMG6 values and units as registers 2089 and 2409 hold
    // them (float, then unit bit field, 4 bytes each in register order).
    public static final int AD_TYPE_SERVICE_UUID128 = 0x07;
    public static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;
    public static final int STATUS_OFFSET = 0;
    public static final int HMG1_OFFSET = 4;
    public static final int HMG6_OFFSET = 12;
    public static final int MANUFACTURER_DATA_LENGTH = 20;

    // btstack scan values
    public final BD_ADDR btstackScanAddr;
    public final Integer btstackScanAddrType;

    // scan values
    public final BluetoothDevice device;
    public final byte[] advertiserData;

    /**
     * Filled from a btstack scan; device stays null.
     */
    public AdvertiserPacket(Integer addrType, BD_ADDR addr, byte[] advertiserData) {
        this.btstackScanAddrType = addrType;
        this.btstackScanAddr = addr;
        this.device = null;

        this.advertiserData = advertiserData;
    }

    /**
     * Filled from the platform scanner; both btstack fields stay null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public AdvertiserPacket(BluetoothDevice device, byte[] advertiserData) {
        this.btstackScanAddrType = null;
        this.btstackScanAddr = null;
        this.device = device;   // requires API level >= 18

        this.advertiserData = advertiserData;
    }
}
