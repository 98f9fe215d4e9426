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
