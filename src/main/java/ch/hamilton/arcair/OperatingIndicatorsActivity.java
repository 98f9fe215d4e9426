/*
 * Reads a sensor's operating counters over BLE and shows them in a seven-row list.
 * requestSensorData clears every cached value, sends the register reads at once and starts a timer
 * that repeats them. Each bleHandler callback for the current sensor stores its values and posts
 * endLoading to the main looper. endLoading does nothing until every required value is non-null,
 * then finishes loading and writes the values into the cached rows' subtitles. A failed read of
 * one of these registers offers the user a retry or a return to the previous screen.
 */
package ch.hamilton.arcair;

import android.content.Intent;
import android.os.Handler;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;

public class OperatingIndicatorsActivity extends AbstractActivity {

	/**
	 * Null means "not read yet in this round"; endLoading relies on that to know when every
	 * response has arrived.
	 */
	private Float operatingHours;
	private Float operatingHoursAboveMeasT;
	private Float operatingHoursAboveOpT;

	/**
	 * Filled by the SIP/CIP, power watchdog and autoclavings callbacks; autoclavingsCount is only
	 * awaited when the sensor supports autoclaving.
	 */
	private Integer sipCount;
	private Integer cipCount;
	private Integer autoclavingsCount;
	private Integer powerUpsCount;

	private boolean hasAutoclaving() {
		return LAHelpers.hasAutoclaving(getSensor());
	}

	/**
	 * Rows are created on first request in getListItem and reused; endLoading later updates their
	 * subtitles in place.
	 */
	private InteractiveListItem opHoursItem;
	private InteractiveListItem opHoursAboveMeasTItem;
	private InteractiveListItem opHoursAboveOpTItem;
	private InteractiveListItem numberOfSipItem;
	private InteractiveListItem numberOfCipItem;
	private InteractiveListItem numberOfAutoclavingNbItem;
	private InteractiveListItem numberOfPowerUpsItem;

	/**
	 * Upper bounds of the operating and measurement temperature ranges, shown as thresholds in the
	 * titles of rows 2 and 1.
	 */
	private Float opTMax;
	private Float measTMax;

	@Override
	protected OperatorLevel getRequiredOperatorLevelForPosition(final int position)
	{
		// Position 5 is the autoclavings row, which gets its own minimum level only when that row
		// exists; otherwise the base class rule applies.
		if((position == 5) && hasAutoclaving()) {
			return LAConstants.minOperatorLevelAutoclavingsNumberOperatingIndicators;
		}
		else {
			return super.getRequiredOperatorLevelForPosition(position);
		}
	}

	@Override
	protected void requestSensorData()	{
		super.requestSensorData();

		// Resetting to null makes endLoading wait for a full fresh set of responses instead of
		// finishing on values from an earlier round.
		showProgressDialog();
		operatingHours = null;
		operatingHoursAboveMeasT = null;
		operatingHoursAboveOpT = null;
		opTMax = null;
		measTMax = null;

		sipCount = null;
		cipCount = null;
		autoclavingsCount = null;
		powerUpsCount = null;

		// One read right away, then the timer repeats requestSensorDataTimerMethod.
		requestSensorDataTimerMethod();
		startRequestSensorDataTimer();
	}

	@Override
	protected void requestSensorDataTimerMethod() {

		final SensorDB sensor = getSensor();

		// Each read is answered asynchronously through the matching bleHandler callback below, in
		// whatever order the sensor replies.
		bleHandler.readOperatingHours(sensor);
		bleHandler.readOperatingTemperatureRange(sensor);
		bleHandler.readMeasurementTemperatureRange(sensor);
		bleHandler.readSIPCIP(sensor);
		bleHandler.readPowerWatchdog(sensor);

		// Skipped without autoclaving, matching endLoading, which then does not wait for
		// autoclavingsCount.
		if(hasAutoclaving()) {
			bleHandler.readAutoclavingsValue(sensor);
		}

		super.requestSensorDataTimerMethod();
	}

	@Override
	protected int getNumberOfListItems() {
		return 7;
	}

	@Override
	protected InteractiveListItem getListItem(final int position) {
		if(position == 0) {
			if(opHoursItem == null) {
				final String title = getString(R.string.operating_indicators_total_operating_hours_title);
				opHoursItem = new InteractiveListItem(title, null, null, false);
			}

			return opHoursItem;
		}

		else if(position == 1) {
			if(opHoursAboveMeasTItem == null) {

				String title = getString(R.string.operating_indicators_operating_hours_title);
				// The threshold is formatted once, when the row is created, e.g. measTMax 121.5
				// gives "> 121.50" followed by the temperature unit; later reads do not change the
				// title.
				title = title + "\n> " + String.format("%.2f", measTMax) + getString(R.string.calibration_values_3_temperature_unit); //operating hours above the maximum measurement temperature

				opHoursAboveMeasTItem = new InteractiveListItem(title, null, null, false);
			}

			return opHoursAboveMeasTItem;
		}

		else if(position == 2) {
			if(opHoursAboveOpTItem == null) {

				String title = getString(R.string.operating_indicators_operating_hours_title);
				title = title + "\n> " + String.format("%.2f", opTMax) + getString(R.string.calibration_values_3_temperature_unit); //operating hours above the maximum operating temperature

				opHoursAboveOpTItem = new InteractiveListItem(title, null, null, false);
			}

			return opHoursAboveOpTItem;
		}

		else if(position == 3) {
			if(numberOfSipItem == null) {

				String title = getString(R.string.operating_indicators_number_of_sip_title);

				numberOfSipItem = new InteractiveListItem(title, null, null, false);
			}

			return numberOfSipItem;
		}

		else if(position == 4) {
			if(numberOfCipItem == null) {

				String title = getString(R.string.operating_indicators_number_of_cip_title);

				numberOfCipItem = new InteractiveListItem(title, null, null, false);
			}

			return numberOfCipItem;
		}

		else if(position == 5) {

			// Without autoclaving the field stays null, so this position returns null. With it,
			// the row is clickable and opens the activity for setting the autoclavings number,
			// with the current count as subtitle.
			if(hasAutoclaving() && (numberOfAutoclavingNbItem == null)) {

				String title = getString(R.string.operating_indicators_number_of_autoclavings_title);

				final Intent intent = getDefaultIntent(SetAutoclavingsNumberOperatingIndicatorsActivity.class);
				String subtitle = Integer.toString(autoclavingsCount);
				numberOfAutoclavingNbItem = new InteractiveListItem(title, subtitle, intent, true);
			}

			return numberOfAutoclavingNbItem;
		}

		else if(position == 6) {
			if(numberOfPowerUpsItem == null) {

				String title = getString(R.string.operating_indicators_number_of_power_ups_title);

				numberOfPowerUpsItem = new InteractiveListItem(title, null, null, false);
			}

			return numberOfPowerUpsItem;
		}

		// Any position outside 0 to 6 has no row.
		return null;
	}

	/**
	 * Called after every callback, so the response that completes the set is the one that ends
	 * loading. Hours are shown with two decimals plus unit, e.g. 1234.567 becomes "1234.57"
	 * followed by the hours unit.
	 */
	@Override
	protected void endLoading() {
		//check that all values have been queried
		if((operatingHours != null) && (operatingHoursAboveMeasT != null) && (operatingHoursAboveOpT != null) &&
		   (opTMax != null) && (measTMax != null) &&
		   (sipCount != null) && (cipCount != null) && (!hasAutoclaving() || (autoclavingsCount != null)) && (powerUpsCount != null)) {

			super.endLoading();

			if(opHoursItem != null) {
				opHoursItem.subtitle = String.format("%.2f", operatingHours) + getString(R.string.calibration_values_1_operating_hours_unit);
			}
			if(opHoursAboveMeasTItem != null) {
				opHoursAboveMeasTItem.subtitle = String.format("%.2f", operatingHoursAboveMeasT) + getString(R.string.calibration_values_1_operating_hours_unit);
			}
			if(opHoursAboveOpTItem != null) {
				opHoursAboveOpTItem.subtitle = String.format("%.2f", operatingHoursAboveOpT) + getString(R.string.calibration_values_1_operating_hours_unit);
			}

			if((numberOfSipItem != null) && (sipCount != null)) {
				numberOfSipItem.subtitle = sipCount.toString();
			}

			if((numberOfCipItem != null) && (cipCount != null)) {
				numberOfCipItem.subtitle = cipCount.toString();
			}

			if((autoclavingsCount != null) && (numberOfAutoclavingNbItem != null)) {
				numberOfAutoclavingNbItem.subtitle = autoclavingsCount.toString();
			}

			if((numberOfPowerUpsItem != null) && (powerUpsCount != null)) {
				numberOfPowerUpsItem.subtitle = powerUpsCount.toString();
			}
		}
	}

	@Override
	public void bleHandlerCharacteristicTaskUnsuccessful(final String deviceAddress, final CharacteristicQueueObject task)
	{
		// Failures from another device, or with no task, are ignored.
		if(sensorAddress != null && sensorAddress.equals(deviceAddress) && task != null) {

			final int regAddr = task.getModbusRegister();

			//registers read by this activity
			if((regAddr == LAConstants.hamiltonSensors_Modbus_OperatingHoursRegister) ||
			   (regAddr == LAConstants.hamiltonSensors_Modbus_OperatingTemperatureRangeRegister) ||
			   (regAddr == LAConstants.hamiltonSensors_Modbus_MeasurementTemperatureRangeRegister) ||
			   (regAddr == LAConstants.hamiltonSensors_Modbus_SIPCIPRegister) ||
			   (regAddr == LAConstants.hamiltonSensors_Modbus_PowerWatchdogRegister) ||
			   (regAddr == LAConstants.hamiltonSensors_Modbus_AutoclavingsValueRegister)
					) {
				//provide user a selector -> yes = retry, no = go back to last activity
				notifyUserAboutTaskLossWithRetrySelector(requestSensorDataRunnable, null, goToLastActivityRunnable);
			}
			else {
				// Registers this screen does not read get the base class handling.
				super.bleHandlerCharacteristicTaskUnsuccessful(deviceAddress, task);
			}
		}
	}

	@Override
	public void bleHandlerOperatingTemperatureRange(final String deviceAddress, final float min, final float max) {
		if(sensorAddress != null && sensorAddress.equals(deviceAddress)) {

			// Only the maximum is kept; min is not used here.
			opTMax = max;

			// endLoading and its list updates are posted to the main looper so they run on the
			// main thread, whatever thread delivers this callback; the other callbacks do the
			// same.
			Handler mainHandler = new Handler(this.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					endLoading();
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	@Override
	public void bleHandlerMeasurementTemperatureRange(final String deviceAddress, final float min, final float max)
	{
		if(sensorAddress != null && sensorAddress.equals(deviceAddress)) {

			measTMax = max;

			Handler mainHandler = new Handler(this.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					endLoading();
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	@Override
	public void bleHandlerOperatingHours(final String deviceAddress, final float opH, final float opHAboveMeasT, final float opHAboveOpT)
	{
		if(sensorAddress != null && sensorAddress.equals(deviceAddress)) {

			operatingHours = opH;
			operatingHoursAboveMeasT = opHAboveMeasT;
			operatingHoursAboveOpT = opHAboveOpT;

			Handler mainHandler = new Handler(this.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					endLoading();
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	@Override
	public void bleHandlerPowerWatchdog(final String deviceAddress, final int powerUps, final int watchdogResets, final int writingCycles)
	{
		if(sensorAddress != null && sensorAddress.equals(deviceAddress)) {

			// Only the power-up count is shown; watchdogResets and writingCycles are not stored.
			powerUpsCount = powerUps;

			Handler mainHandler = new Handler(this.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					endLoading();
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	@Override
	public void bleHandlerSIPCIP(final String deviceAddress, final int sipCycles, final int cipCycles)
	{
		if(sensorAddress != null && sensorAddress.equals(deviceAddress)) {

			sipCount = sipCycles;
			cipCount = cipCycles;

			Handler mainHandler = new Handler(this.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					endLoading();
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	@Override
	public void bleHandlerAutoclavingsValue(final String deviceAddress, final int autoclavings) {

		if(sensorAddress != null && sensorAddress.equals(deviceAddress)) {

			autoclavingsCount = autoclavings;

			Handler mainHandler = new Handler(this.getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					endLoading();
				}
			};
			mainHandler.post(myRunnable);
		}
	}
}
