/*
 * Builds a JSON report from a sensor's Modbus registers and writes it to a new numbered file. A
 * subclass supplies the register list, report type, file type and optional verification data.
 * requestSensorData sends one read per register, and the BLE callbacks store each reply or mark a
 * failed read with an empty array. They then re-run endLoading, which writes the file once every
 * register has data. A circular-progress footer shows the share of registers answered, then the
 * file name, and enables its OK button.
 */
package ch.hamilton.arcair;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;
import ch.hamilton.arcair.device.LAFileType;
import ch.hamilton.arcair.device.LATransferPC;
import ch.hamilton.arcair.gmpmode.GMPHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractReportActivity extends AbstractActivity {
    private final static String TAG = "AbstractReportActivity";

    protected ProgressBar progressBar;
    protected TextView progressTextView;

    private Button okButton;
    private View footerView;

    /**
     * Filled from the subclass list on each request; a register's data stays null until its reply
     * or failure callback arrives.
     */
    private ModbusRegister[] registers;
    /**
     * Raw count of answered registers, raised only through UI-thread runnables so increments are
     * not lost between callbacks.
     */
    private int loadedRegisters;
    /**
     * Guards against writing the report twice; set while paused so a completed load does not write
     * a file then.
     */
    private boolean registersWritten;
    /**
     * Subclasses must return non-null values from the report type and file type getters; the
     * register list must be non-null and non-empty, or the assertions in requestSensorData and
     * writeRegistersToFile fail.
     */
    protected abstract String getJSONReportType();
    protected abstract LinkedList<ModbusRegister> getModbusRegisters(LAConstants.SENSOR sensorType);
    protected abstract LAFileType getReportFileType();

    /**
     * The stored count is left unclamped; only the displayed fraction is clamped to the register
     * count. Example: 3 of 12 registers with a bar max of 100 gives 0.25, so progress 25.
     */
    protected void setLoadedRegisters(int newValue) {
        this.loadedRegisters = newValue;
        if (progressBar != null && this.registers != null) {
            if (newValue < 0) {
                newValue = 0;
            }
            if (newValue > this.registers.length) {
                newValue = this.registers.length;
            }
            float progress = ((float)newValue) / ((float) this.registers.length);
            progressBar.setProgress((int) (progressBar.getMax() * progress));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer is inflated without a parent and handed to the base class through
        // getFooterView.
        this.footerView = getLayoutInflater().inflate(R.layout.circular_progress_footer_view, null, false);
        this.progressBar = (ProgressBar) this.footerView.findViewById(R.id.circular_progress_bar);
        this.progressTextView = (TextView) this.footerView.findViewById(R.id.circular_progress_text_view);
        this.okButton = (Button) this.footerView.findViewById(R.id.circular_progress_ok_button);

        // Registers are still null here, so only the base end step runs.
        this.endLoading();
    }

    @Override
    protected void onResume() {
        this.registersWritten = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        this.registersWritten = true;
        super.onPause();
    }

    public abstract void circularProgressOkButtonAction(View view);

    private int getLastReportNumber() {
        // The counter persists across launches; -1 when absent makes the first report number 0.
        SharedPreferences preferences = getSharedPreferences("ch.hamilton.arcair.preferences", MODE_PRIVATE);
        return preferences.getInt("ch.hamilton.arcair.lastReportNumber", -1);
    }

    private void setLastReportNumber(int reportNr) {
        SharedPreferences preferences = getSharedPreferences("ch.hamilton.arcair.preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ch.hamilton.arcair.lastReportNumber", reportNr);
        editor.commit();
    }

    @Override
    protected void requestSensorData() {
        super.requestSensorData();

        this.showProgressDialog();

        // get the modbus registers
        LAConstants.SENSOR sensorType = LAHelpers.getSensorType(getSensor());
        // The list depends on the sensor type, so the same activity can request different
        // registers per sensor.
        LinkedList<ModbusRegister> regs = this.getModbusRegisters(sensorType);

        // check the registers
        Assert.assertNotNull("modbus register list is null", regs);
        Assert.assertTrue("probably a mistake - no registers should be loaded", regs.size() > 0);
        this.registers = regs.toArray(new ModbusRegister[regs.size()]);

        // request the sensor data
        this.endLoading();
        this.setLoadedRegisters(0);
        this.progressTextView.setText(R.string.report_collecting_data);
        SensorDB sensor = this.getSensor();
        // Reads are queued in array order; results come back asynchronously through
        // bleHandlerRegisterRead or bleHandlerCharacteristicTaskUnsuccessful, matched by address.
        for (ModbusRegister aModbusRegister : this.registers) {
            this.bleHandler.readCommand(sensor, aModbusRegister.getAddress(), aModbusRegister.getLength());
        }
    }

    @Override
    protected void endLoading() {
        super.endLoading();
        // check if all requested registers have been loaded
        if (this.registers != null) {
            // A failed read counts as loaded because it holds an empty array, so one bad register
            // does not block the report.
            for (ModbusRegister aRegister : this.registers) {
                if (aRegister.getData() == null) {
                    return;         // this register still needs to be loaded
                }
            }
            if (!registersWritten) {
                registersWritten = true;
                // registersWritten is set before writing, so a later endLoading call cannot start
                // a second write.
                this.writeRegistersToFile();
            }
        }
    }

    @Override
    protected View getFooterView() {
        return this.footerView;
    }

    private void writeRegistersToFile() {
        // get the file
        int fileNameNumber = 0;
        LAFileType fileType = this.getReportFileType();
        Assert.assertNotNull("file type is null", fileType);
        File file = LATransferPC.getPathOfFile(this,
                Integer.toString(fileNameNumber),
                fileType.getData());
        Assert.assertNotNull("unknown file type", file);

        // get filename
        while (file.exists()) {
            fileNameNumber++;
            file = LATransferPC.getPathOfFile(this, Integer.toString(fileNameNumber), fileType.getData());
        }

        try {
            // get string from JSON object and write to file
            GMPHelpers.writeJSONToFile(file, this.getJSON());
        } catch (Exception e) {
            // Any exception while building or writing the JSON becomes an assertion failure, so
            // the text and OK button below are not updated.
            Assert.assertTrue("exception while writting json to file", false);
        }

        this.progressTextView.setText(getString(R.string.report_written_to_file) + " " + file.getName());
        this.okButton.setEnabled(true);
    }

    private JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String reportType = this.getJSONReportType();
        Assert.assertNotNull("null report type", reportType);
        jsonObject.put("reportType", reportType);
        // The top level wraps the report body with its type and a fixed version of 0.
        jsonObject.put("reportVersion", 0);
        jsonObject.put("report", this.getReportJSONObject());
        return jsonObject;
    }

    private JSONObject getReportJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        Date now = new Date();
        // Fourteen digits, year down to second, no separators, in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        jsonObject.put("reportDate", simpleDateFormat.format(now));

        int reportNr = getLastReportNumber();
        ++reportNr;
        jsonObject.put("reportNr", reportNr);
        // The counter is saved as soon as the body is built, before the file is written.
        setLastReportNumber(reportNr);

        // User fields appear only when a user is selected; otherwise the keys are absent.
        if (this.selectedUser != null) {
            jsonObject.put("userId", this.selectedUser.getUserID());
            jsonObject.put("userName", this.selectedUser.getName());
        }

        String deviceName = LATransferPC.getDeviceName();
        jsonObject.put("mobileName", deviceName);

        jsonObject.put("registerData", this.getRegisterDataJSONArray());

        JSONArray verificationData = this.getVerificationDataJSONArray();
        Assert.assertNotNull("returned verificationData is null", verificationData);
        jsonObject.put("verificationData", verificationData);

        return jsonObject;
    }

    private JSONArray getRegisterDataJSONArray() throws JSONException {
        // One entry per register in request order; a failed read still gets a "data" entry because
        // its empty array is not null.
        JSONArray jsonArray = new JSONArray();
        if (this.registers != null) {
            for (ModbusRegister aRegister : this.registers) {
                jsonArray.put(this.getRegisterData(aRegister));
            }
        }
        return jsonArray;
    }

    protected JSONObject getRegisterData(ModbusRegister register) throws JSONException {
        // Register data is exported without byte exchange.
        return (register == null) ? null : this.getRegisterData(register.getAddress(), register.getData(), false);
    }

    /**
     * With null data only "reg" is written. With exchangeData the length must be a multiple of 4
     * before the whole array is exchanged.
     */
    protected JSONObject getRegisterData(int regAddr, byte[] data, boolean exchangeData) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("reg", regAddr);
        if (data != null) {
            if (exchangeData) {
                Assert.assertEquals("data not dividable by 4 (reg " + Integer.toString(regAddr) + ")", 0,
                        data.length % 4);
                data = LAHelpers.exchangeByteArray(data, 0, data.length);
            }
            jsonObject.put("data", LAHelpers.byteArrayToHexString(data));
        }
        return jsonObject;
    }

    /**
     * Default is an empty array; overrides must not return null, as getReportJSONObject asserts.
     */
    protected JSONArray getVerificationDataJSONArray() throws JSONException {
        return new JSONArray();
    }


    /**
     * bleHandler callbacks
     */

    @Override
    public void bleHandlerCharacteristicTaskUnsuccessful(String address, CharacteristicQueueObject task) {
        // A failed read is marked with an empty array so endLoading treats it as done. Progress is
        // counted and the mark set only while data is still null, so a register counts once
        // whichever callback comes first, and data already received is kept. Tasks not matching
        // this sensor's registers go to the base handler.
        boolean handled = false;

        // Failures from other sensors, or before registers exist, fall through to the base
        // handler.
        if (this.sensorAddress != null
                && this.sensorAddress.equals(address)
                && this.registers != null
                && task != null) {
            int regAddr = task.getModbusRegister();
            for (ModbusRegister aRegister : this.registers) {
                if (aRegister.getAddress() == regAddr) {
                    // if this is called before the data is also received then increase the number of loaded registers
                    // but only if the register still has no data assigned
                    if (aRegister.getData() == null) {
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadedRegisters(loadedRegisters + 1);
                            }
                        });
                        // The mark is set at once on the callback thread, while the count rises
                        // later on the UI thread.
                        aRegister.setData(new byte[0]);
                    }
                    handled = true;
                    this.endLoadingOnMainThread();
                    break;
                }
            }
        }

        if (!handled) {
            super.bleHandlerCharacteristicTaskUnsuccessful(address, task);
        }
    }

    @Override
    public void bleHandlerRegisterRead(String address, int register, byte[] data) {
        if (this.sensorAddress != null
                && this.sensorAddress.equals(address)
                && this.registers != null) {
            for (ModbusRegister aRegister : this.registers) {
                if (aRegister.getAddress() == register) {
                    // A reply of the wrong length is logged and ignored, leaving the register
                    // unread unless a failure callback marks it.
                    if (data != null && data.length == aRegister.getByteLength()) {
                        // if this is called after the unsuccessful callback was called for this register
                        // then the # of loaded registers was already increased
                        if (aRegister.getData() == null) {
                            this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoadedRegisters(loadedRegisters + 1);
                                }
                            });
                        }
                        // Valid data replaces any empty failure mark, so a late good reply still
                        // ends up in the report.
                        aRegister.setData(data);
                        this.endLoadingOnMainThread();
                        break;
                    } else {
                        Log.e(TAG, "received data length invalid; register: " + Integer.toString(register));
                    }
                }
            }
        }
        // The base handler always sees the read, whether or not it matched a register here.
        super.bleHandlerRegisterRead(address, register, data);
    }
}
