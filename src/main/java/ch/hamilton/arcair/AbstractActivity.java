/*
 * Base screen for one sensor, picked by the device address in the launching intent. onCreate
 * resolves the sensor from the database and finishes if it is not there. Each onResume registers
 * for BLE callbacks, tries an automatic operator-level login from stored preferences, and reads
 * the CP6 calibration status; that read must answer before endLoading builds the list. Subclasses
 * fill the list through hook methods such as getNumberOfListItems and getListItem. onPause
 * unregisters, dismisses dialogs and stops the polling timer, so callbacks are handled only while
 * the screen is resumed.
 */
package ch.hamilton.arcair;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.LAConstants.CALIBRATION_POINT;
import ch.hamilton.arcair.LAConstants.DIGITAL_OUTPUT;
import ch.hamilton.arcair.LAConstants.HMG;
import ch.hamilton.arcair.LAConstants.INTERFACE;
import ch.hamilton.arcair.LAConstants.INTERFACE_CURRENT;
import ch.hamilton.arcair.LAConstants.INTERFACE_EVENT;
import ch.hamilton.arcair.device.CharacteristicQueueObject;
import ch.hamilton.arcair.gmpmode.GMPUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements every BLEHandlerInterface callback, most as empty bodies, so a subclass overrides
 * only the events it needs. A callback that reacts here first compares its address with
 * sensorAddress, so events for other sensors are ignored.
 */
public abstract class AbstractActivity extends Activity implements BLEHandlerInterface {

	private static final String TAG = "AbstractActivity";	

	private static final long sensorLockedDialogWait = 3000;


	// Member Variables

	private boolean sensorLockedAlertShown;

	/**
	 * One shared reference, so showing a new toast cancels the one still visible instead of
	 * queueing behind it. onPause also cancels it.
	 */
	protected Toast toast;

	/**
	 * Both handlers are fetched as singletons in onCreate, before getSensor is first called,
	 * because getSensor depends on dbHandler.
	 */
	protected DBHandler dbHandler;

	protected BLEHandler bleHandler;
	/**
	 * Lookup key for getSensor and the filter applied in the BLE callbacks. It is passed on
	 * unchanged by getDefaultIntent.
	 */
	protected String sensorAddress;

	protected Switch debugModeSwitch;

	/**
	 * Null means no progress dialog is shown. showProgressDialog relies on this to avoid stacking
	 * dialogs, so every dismiss path must also set it back to null.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * Only carried through to the next activity by getDefaultIntent; it is not read anywhere else
	 * here.
	 */
	protected GMPUser selectedUser;

	/**
	 * Taken from the intent and defaults to true when the extra is missing. When false, autoLogin
	 * handles only the two special stored codes and never writes a level to the sensor.
	 */
	protected boolean operatorLevelRequired;

	/**
	 * The pair controls whether endLoading waits. While the flag is true and the status is still
	 * null, a CP6 read is outstanding and the list is not built. requestSensorData resets both,
	 * and bleHandlerCalibrationStatus fills the status.
	 */
	protected boolean shouldLoadCP6CalibrationStatus;
	protected byte[] cp6CalibrationStatus;

	/**
	 * Guards notifyUserAboutTaskLossWithRetrySelector against opening a second task-loss dialog
	 * while one is visible.
	 */
	private AlertDialog activeAlertDialog;

	/**
	 * Found only in onCreateOptionsMenu and null until then, so updateActionView does nothing
	 * before the menu exists.
	 */
	protected TextView operatorLevelTextView;

	protected ListView listView;
	/**
	 * Reset in every onResume, so endLoading rebuilds the adapter once per resume and then leaves
	 * it alone on later calls.
	 */
	private boolean listViewIsInitialized;
	protected InteractiveListAdapter listAdapter;

	/**
	 * Kept so that endLoading can remove the previous header and footers before adding new ones.
	 * Without this, each rebuild would stack another copy onto the list.
	 */
	private View listHeaderView;
	private View listFooter1View;
	private View listFooter2View;

	protected Timer requestSensorDataTimer;

	/**
	 * Cancel action of the task-loss dialog: closes this screen and returns to the previous one.
	 */
	protected Runnable goToLastActivityRunnable = new Runnable() {

		@Override
		public void run() {
			finish();
		}
	};

	/**
	 * Retry action of the task-loss dialog: reruns the CP6 status read.
	 */
	protected Runnable requestSensorDataRunnable = new Runnable() {

		@Override
		public void run() {
			requestSensorData();
		}
	};

	/**
	 * Hook. When a subclass returns false, the hardware back key and the action bar home button
	 * both show a toast instead of leaving the screen.
	 */
	protected boolean isBackButtonEnabled() {
		return true;
	}

	/**
	 * Order matters: the layout is set before the action bar is configured, and the handlers are
	 * fetched before getSensor is called.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Whatever layout a subclass returns must contain R.id.abstractListView, because that view
		// is looked up below.
		setContentView(getContentView());
		setupActionBar();

		// Handlers
		bleHandler = BLEHandler.getInstance();
		dbHandler = DBHandler.getInstance();

		// Intent def
		Intent intent = getIntent();
		// These keys match the extras written by getDefaultIntent, so screens opened from one
		// another keep the same sensor and user.
		sensorAddress = intent.getStringExtra("ch.hamilton.arcair.selectedDeviceAddressKey");
		selectedUser = intent.getParcelableExtra("ch.hamilton.arcair.selectedGMPUserKey");


		// Check fix requirements
		if (getSensor() == null) {
			this.finish();
		}
		else {
			operatorLevelRequired = intent.getBooleanExtra("ch.hamilton.arcair.operatorLevelRequiredKey", true);

			listView = (ListView)findViewById(R.id.abstractListView);

			shouldLoadCP6CalibrationStatus = false;
		}
	}

	/**
	 * Hook for a subclass layout. The default is the plain list screen.
	 */
	protected int getContentView() {
		return R.layout.activity_abstract;
	}

	@Override
	protected void onResume() {
		// Lets the sensor-locked alert appear once again in each resumed session.
		sensorLockedAlertShown = false;

		// Set BLEHandler
		super.onResume();
		// Registered before autoLogin runs, so the BLE responses to a write it issues reach this
		// activity.
		bleHandler.addObserver(this);

		// Null makes autoLogin take the current level from the sensor's stored operator-level
		// code.
		autoLogin(null);

		// List View
		listViewIsInitialized = false;
		// The adapter from the previous session stays attached until endLoading replaces it.
		// Refreshing it here shows current sensor data in the meantime.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

		// Action View
		updateActionView();

		// Subclasses can return false from the hook below to skip the CP6 read and the list build
		// when resuming.
		if (shouldRequestSensorDataAtOnResume()) {
			requestSensorData();
		}
	}

	protected boolean shouldRequestSensorDataAtOnResume() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// BLE Handler
		bleHandler.removeObserver(this);

		if (toast != null) {
			toast.cancel();
		}
		// The dialog is dismissed and nulled so the next resume can show a fresh one through
		// showProgressDialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		stopRequestSensorDataTimer();
	}

	protected void setupActionBar() {
		// The up arrow is shown only when back navigation is allowed, matching
		// onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(isBackButtonEnabled());
	}

	@Override
	public void onBackPressed() {
		// A disabled back button does not consume the key silently; showBackInfo explains why
		// nothing happened.
		if (isBackButtonEnabled()) {
			super.onBackPressed();
		}
		else {
			showBackInfo();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.operator_level_menu, menu);

		final MenuItem menuItem = menu.findItem(R.id.operatorLevelActionViewItem);
		if (menuItem != null) {
			View view = menuItem.getActionView();
			if (view != null) {
				// The operator-level label sits inside the menu item's action view, not in the
				// activity layout.
				operatorLevelTextView = (TextView)view.findViewById(R.id.operatorLevelActionViewOperatorLevelTextView);

				// Fills the label as soon as the view exists, since earlier updateActionView calls
				// found no view to update.
				updateActionView();
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home finishes the activity instead of navigating up, so it behaves exactly like back,
		// including the disabled case.
		case android.R.id.home:			
			if (isBackButtonEnabled()) {
				this.finish();
			}
			else {
				showBackInfo();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void updateActionView() {
		if (operatorLevelTextView != null) {
			// Shows the abbreviation of the level decoded from the sensor's code, or "-" when
			// there is no sensor or no code.
			OperatorLevel opLevel = getCurrentOperatorLevel();
			if (opLevel != null) {
				operatorLevelTextView.setText(opLevel.abbreviation);
			}
			else {
				operatorLevelTextView.setText("-");
			}
		}
	}

	protected void showBackInfo() {
		if (toast != null) {
			toast.cancel();
		}
		// The previous toast is cancelled first, so repeated presses replace the message instead
		// of queueing it.
		toast = Toast.makeText(AbstractActivity.this, R.string.abstract_back_button_toast_text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Autologin
	 */
	private static final String storedOperatorLevelCodeKey = "ch.hamilton.arcair.storedOperatorLevelCodeKey";
	/**
	 * The code is stored as the text form produced by Arrays.toString, while the password is
	 * stored as an int. Both live in the private preferences file read below.
	 */
	private static final String storedOperatorLevelPasswordKey = "ch.hamilton.arcair.storedOperatorLevelPasswordKey";

	private byte[] storedOperatorLevelCode() {
		// Parses the Arrays.toString format back into bytes. Example: "[3, -1]" loses its
		// brackets, giving "3, -1", which splits on ", " into {3, -1}. A missing key returns null,
		// and autoLogin treats null as no stored login.
		SharedPreferences prefs = getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE);

		String storedOpLevelCodeString = prefs.getString(storedOperatorLevelCodeKey, null);

		if (storedOpLevelCodeString != null) {
			String[] parts = storedOpLevelCodeString.substring(1, storedOpLevelCodeString.length() - 1).split(", ");
			byte[] code = new byte[parts.length];

			for (int i = 0; i < parts.length; ++i) {
				code[i] = Byte.parseByte(parts[i]);
			}
			return code;
		}
		else {
			return null;
		}
	}
	private void setStoredOperatorLevelCode(byte[] opLevelCode) {
		// A null code removes the key, so storedOperatorLevelCode returns null afterwards. commit
		// writes synchronously, so the next read in the same call chain already sees the change.
		SharedPreferences prefs = this.getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (opLevelCode == null) {
			editor.remove(storedOperatorLevelCodeKey);
		}
		else {
			editor.putString(storedOperatorLevelCodeKey, Arrays.toString(opLevelCode));
		}

		editor.commit();
	}
	private int storedOperatorLevelPassword() {
		// Returns 0 when no password has been stored.
		SharedPreferences prefs = getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE);

		return prefs.getInt(storedOperatorLevelPasswordKey, 0);
	}

	/**
	 * Timer Methods
	 */
	protected void requestSensorData() {
		// Clears the previous result first, so an old status cannot satisfy endLoading. Without a
		// known level, or below the calibration minimum, no read is issued and endLoading builds
		// the list at once, because the flag stays false.
		cp6CalibrationStatus = null;
		shouldLoadCP6CalibrationStatus = false;

		OperatorLevel opLevel = getCurrentOperatorLevel();
		if (opLevel == null || LAHelpers.operatorLevelIsLower(opLevel, LAConstants.minOperatorLevelCalibration)) {
			endLoading();
		}
		else {
			showProgressDialog();

			// Set before the read is issued, so endLoading waits until bleHandlerCalibrationStatus
			// delivers the status. A failed read is handled in
			// bleHandlerCharacteristicTaskUnsuccessful.
			shouldLoadCP6CalibrationStatus = true;

			SensorDB sensor = getSensor();
			LAConstants.SENSOR sensorType = LAHelpers.getSensorType(sensor);
			// The CP6 status register depends on the sensor type: TS1 types use their own
			// register, and all others use the TS2 register. The callbacks accept either one.
			if (LAConstants.isTS1Register(sensorType)) {
				bleHandler.readCalibrationStatus(sensor, LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Register);
			}
			else {
				bleHandler.readCalibrationStatus(sensor, LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Register);
			}
		}
	}
	/**
	 * Polling period in milliseconds, so three seconds between calls.
	 */
	protected static final long requestDataTimerInterval = 3000;
	protected void startRequestSensorDataTimer() {
		// Stopping first keeps at most one timer running. The first run starts at once (delay 0)
		// and then repeats every 3000 ms.
		stopRequestSensorDataTimer();
		requestSensorDataTimer = new Timer();
		requestSensorDataTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's background thread, so overrides of
				// requestSensorDataTimerMethod must post any view updates with runOnUiThread.
				requestSensorDataTimerMethod();
			}
		}, 0, requestDataTimerInterval);
	}
	protected void stopRequestSensorDataTimer() {
		if (requestSensorDataTimer != null) {
			// cancel stops future runs and purge drops cancelled tasks. Setting the field to null
			// makes a repeated stop a no-op.
			requestSensorDataTimer.cancel();
			requestSensorDataTimer.purge();
			requestSensorDataTimer = null;
		}
	}
	/**
	 * Hook, empty by default. It is called on every timer tick once a subclass has started the
	 * timer.
	 */
	protected void requestSensorDataTimerMethod() {

	}

	/**
	 * Progress Dialog
	 */
	protected void showProgressDialog() {
		// Shows nothing if a dialog already exists or the activity is closing. The dialog is
		// cancelable, and cancelling it clears the field and closes the screen.
		if (progressDialog == null && !isFinishing()) {
			progressDialog = ProgressDialog.show(AbstractActivity.this, null, getString(R.string.waiting_for_sensor_data), true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					progressDialog = null;
					finish();
				}
			});
		}
	}
	protected void hideProgressDialog() {
		// Nulling the field lets showProgressDialog create a new dialog later.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void endLoading() {
		// Returns without effect while a CP6 read is outstanding. Example: after requestSensorData
		// with a sufficient level the flag is true and the status null, so calls do nothing until
		// the status arrives. With a level that is too low the flag is false, so the list is built
		// with a null status.
		if (shouldLoadCP6CalibrationStatus && cp6CalibrationStatus ==  null) {

		}
		else {
			hideProgressDialog();

			// List Adapter
			if (!listViewIsInitialized) {
				// Set before building, so a later endLoading call in the same session, such as one
				// triggered by another calibration status callback, does not rebuild the list.
				listViewIsInitialized = true;

				// Every argument comes from an overridable hook, so subclasses change the content
				// without touching this method.
				listAdapter = getListAdapter(this, this, getSensor(), getInteractiveListItems(), getSeparatorListItem(), startActivitiesFromListForResult(), requestCodeForStartingActivitiesFromListForResult());

				// List View
				if (listHeaderView != null) {
					// Removes the views added in the previous session before the hooks supply new
					// ones.
					listView.removeHeaderView(listHeaderView);
				}
				if (listFooter1View != null) {
					listView.removeFooterView(listFooter1View);
				}
				if (listFooter2View != null) {
					listView.removeFooterView(listFooter2View);
				}

				listHeaderView = getHeaderView();
				if (listHeaderView != null) {
					// Added with isSelectable false, so taps on the header and footers are not
					// treated as item clicks. They are added before setAdapter below.
					listView.addHeaderView(listHeaderView, null, false);
				}

				listFooter1View = getFooterView();
				if (listFooter1View != null) {
					listView.addFooterView(listFooter1View, null, false);
				}

				listFooter2View = getSecondFooterView();
				if (listFooter2View != null) {
					listView.addFooterView(listFooter2View, null, false);
				}

				// The status must be handed over before the adapter is attached, so the first
				// drawing of the rows already sees it.
				listAdapter.setCP6CalibrationStatus(cp6CalibrationStatus);
				listView.setAdapter(listAdapter);
			}
		}
	}

	protected SensorDB getSensor() {
		// Looked up from the database on every call, never cached, so it reflects the latest
		// stored state. It returns whatever dbHandler gives for an unknown address.
		return dbHandler.getSensor(sensorAddress);
	}	

	/**
	 *  List View
	 */
	protected InteractiveListAdapter getListAdapter(Context context, AbstractActivity activity, SensorDB sensor, List<InteractiveListItem> interactiveListItems, InteractiveListItem separatorListItem, boolean startActivitiesFromListForResult, int requestCodeForStartingActivitiesFromListForResult) {
		// Hook for a subclass that needs its own adapter type; it receives the same arguments
		// endLoading gathers.
		return new InteractiveListAdapter(context, activity, sensor, interactiveListItems, separatorListItem, startActivitiesFromListForResult, requestCodeForStartingActivitiesFromListForResult);
	}
	protected InteractiveListItem getSeparatorListItem() {
		// A separator item with all fields null and the last flag false.
		return new InteractiveListItem(null, null, null, false);
	}
	protected int getNumberOfListItems() {
		// The default of 0 makes getInteractiveListItems return null rather than an empty list.
		return 0;
	}
	protected OperatorLevel getRequiredOperatorLevelForPosition(int position) {
		return null;
	}
	protected InteractiveListItem getListItem(int position) {
		return null;
	}
	protected View getHeaderView() {
		return null;
	}
	protected View getFooterView() {
		return null;
	}
	protected View getSecondFooterView() {
		return null;
	}
	protected List<InteractiveListItem> getInteractiveListItems() {
		// Builds the list by asking getListItem for each position and skipping null items.
		// Example: a count of 3 with getListItem(1) returning null yields two items, so list
		// indices no longer match the positions passed in. A count below 1 returns null.
		List<InteractiveListItem> list = null;

		if (getNumberOfListItems() >= 1) {
			list = new ArrayList<InteractiveListItem>();
			for (int i = 0; i < getNumberOfListItems(); i++) {
				InteractiveListItem item = getListItem(i);
				if (item != null) {
					list.add(item);
				}
			}
		}

		return list;
	}
	protected boolean startActivitiesFromListForResult() {
		// Defaults: the list starts activities without expecting a result, with request code 0.
		return false;
	}
	protected int requestCodeForStartingActivitiesFromListForResult() {
		return 0;
	}

	/**
	 *  Operator Level
	 */
	protected OperatorLevel getMinOperatorLevel() {
		// Threshold that autoLogin compares against. A subclass can raise or lower it per screen.
		return LAConstants.minOperatorLevelCalibration;
	}

	protected OperatorLevel getCurrentOperatorLevel() {
		SensorDB sensor = getSensor();
		// Null when the sensor is missing or has no operator-level code; otherwise the stored code
		// is decoded by LAHelpers.
		if (sensor != null && sensor.getOperatorLevelCode() != null) {
			return LAHelpers.byteArrayToOperatorLevel(getSensor().getOperatorLevelCode());
		}
		else {
			return null;
		}
	}

	private void autoLogin(OperatorLevel opLevel) {
		// Two stored codes are commands rather than logins: one returns to the sensor list and the
		// other closes this screen. Each clears the stored code first, so it acts only once.
		// Otherwise, when a level is required and the current one is missing or below
		// getMinOperatorLevel, a stored level is written with the stored password. Without such a
		// level, setSpecialStoredOperatorLevel decides where to go.
		byte[] storedOpLevelCode = storedOperatorLevelCode();

		if (storedOpLevelCode != null && Arrays.equals(storedOpLevelCode, LAConstants.GoToRootVCOpLevelCode)) {
			Log.d(TAG, "autologin - special opLevel - goToRootVC");
			setStoredOperatorLevelCode(null);

			goToSensorListActivity();
		}
		else if (storedOpLevelCode != null && Arrays.equals(storedOpLevelCode, LAConstants.GoToPreviousVCOpLevelCode)) {
			Log.d(TAG, "autologin - special opLevel - goToPreviousVC");
			setStoredOperatorLevelCode(null);

			this.finish();
		}
		else if (operatorLevelRequired) {
			Log.d(TAG, "autologin - opLevel required");
			// A level passed in from bleHandlerOperatorLevelRead takes precedence over the one
			// stored in the database.
			if (opLevel == null) {
				SensorDB sensor = getSensor();
				if (sensor != null) {
					opLevel = getCurrentOperatorLevel();
				}
			}

			if (opLevel == null || LAHelpers.operatorLevelIsLower(opLevel, getMinOperatorLevel())) {
				OperatorLevel storedOpLevel = LAHelpers.byteArrayToOperatorLevel(storedOpLevelCode);
				// No write is made when the sensor already reports the stored code, which avoids
				// rewriting a level that evidently did not satisfy the minimum. The outcome
				// arrives through bleHandlerOperatorLevelRead or
				// bleHandlerOperatorLevelWriteException.
				if (storedOpLevel != null && (opLevel == null || !Arrays.equals(opLevel.code, storedOpLevelCode))) {
					bleHandler.writeOperatorLevel(getSensor(), storedOpLevel, storedOperatorLevelPassword());
				}
				else {
					setSpecialStoredOperatorLevel(opLevel);
				}
			}
		}
	}

	private void setSpecialStoredOperatorLevel(OperatorLevel opLevel) {
		// Both branches clear the stored code. A level below the calibration minimum leads back to
		// the sensor list; otherwise only this screen closes.
		if (opLevel == null) {
			SensorDB sensor = getSensor();
			if (sensor != null) {
				opLevel = getCurrentOperatorLevel();
			}
		}
		if (LAHelpers.operatorLevelIsLower(opLevel, LAConstants.minOperatorLevelCalibration)) {
			Log.e(TAG, "autologin - invalid opLevel - goToRootVC");
			setStoredOperatorLevelCode(null);

			goToSensorListActivity();
		}
		else {
			setStoredOperatorLevelCode(null);
			finish();
		}
	}

	public void goToSensorListActivity() {
		Intent intent = getDefaultIntent(SensorListActivity.class);
		// CLEAR_TOP brings an existing SensorListActivity in the task to the front and finishes
		// the activities above it, this one included. The sensor and user extras still travel with
		// the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void handleOperatorLevelWriteException() {
		// A failed write is treated like an unusable level: setSpecialStoredOperatorLevel clears
		// the stored code and navigates away.
		Log.e(TAG, "autologin - login exception - goToRootVC");
		setSpecialStoredOperatorLevel(null);

		// restart autologin
		if (storedOperatorLevelCode() != null) {			
			autoLogin(null);
		}
	}

	/**
	 * Alert Dialog
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void notifyUserAboutTaskLossWithRetrySelector(final Runnable retryRunnable, String cancelButtonTitle, final Runnable cancelButtonRunnable) {
		// Opens the dialog only when none is showing. A null cancel title falls back to the
		// default string. The dialog cannot be dismissed by back or an outside tap, so the user
		// must choose retry or cancel.
		if (activeAlertDialog == null || !activeAlertDialog.isShowing()) {
			String negativeButtonLabel = (cancelButtonTitle == null ? getString(R.string.task_unsuccessful_default_cancel_button_title) : cancelButtonTitle);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.task_unsuccessful_title);
			builder.setMessage(R.string.task_unsuccessful_message);
			builder.setPositiveButton(R.string.task_unsuccessful_retry_title, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (retryRunnable != null) {
						retryRunnable.run();
					}
				}
			});
			builder.setNegativeButton(negativeButtonLabel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (cancelButtonRunnable != null) {
						cancelButtonRunnable.run();
					}
				}
			});
			builder.setCancelable(false);

			// The dismiss listener needs API 17. On older versions the field keeps its dialog, and
			// the isShowing check above still allows a new one after dismissal.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activeAlertDialog = null;
					}
				});
			}

			final AlertDialog.Builder finalBuilder = builder;
			Runnable runnableForUIThread = new Runnable() {
				@Override
				public void run() {
					// The dialog is built on the calling thread, which may be a BLE callback
					// thread, but is created and shown on the UI thread. The progress dialog is
					// hidden first so the two do not overlap.
					hideProgressDialog();

					if (!isFinishing()) {
						activeAlertDialog = finalBuilder.create();
						activeAlertDialog.show();
					}
				}
			};
			runOnUiThread(runnableForUIThread);
		}
	}

	protected void endLoadingOnMainThread() {
		// endLoading touches views, so BLE callbacks must reach it through this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				endLoading();
			}
		});
	}

	/**
	 * Toast
	 */
	protected void showOperatorLevelRequiredToastForPosition(final int position) {
		// The position is not used; the message is the same for every item.
		if (toast != null) {
			toast.cancel();
		}		
		toast = Toast.makeText(AbstractActivity.this, R.string.toast_operator_level_not_valid, Toast.LENGTH_SHORT);		
		toast.show();
	}

	// Intent
	protected Intent getDefaultIntent(Class<?> cls) {
		// Writes the three extras onCreate reads, so another screen built on this class resolves
		// the same sensor, user and login requirement.
		Intent intent = new Intent(AbstractActivity.this,  cls);
		intent.putExtra("ch.hamilton.arcair.selectedDeviceAddressKey", sensorAddress);
		intent.putExtra("ch.hamilton.arcair.selectedGMPUserKey", selectedUser);
		intent.putExtra("ch.hamilton.arcair.operatorLevelRequiredKey", operatorLevelRequired);

		return intent;
	}

	// HMG
	protected static HMG getHMGFromIntent(Intent intent) {
		// A missing extra yields -1. The constants are scanned for a matching getValue, and HMG_NA
		// is returned for no match or a null intent. The same pattern is used by the lookups
		// below.
		if (intent != null) {
			HMG[] hmgs = HMG.values();			
			int hmgKey = intent.getIntExtra("ch.hamilton.arcair.selectedHMGKey", -1);
			for (HMG item : hmgs) {
				if (item.getValue() == hmgKey) {
					return item;
				}
			}			
		}

		return HMG.HMG_NA;
	}

	// Calibration Point 
	protected static CALIBRATION_POINT getCalibrationPointFromIntent(Intent intent) {
		if (intent != null) {			
			// Delegates to getCalibrationPointFromInt, so integers from other sources map the same
			// way. A null intent gives CALIBRATION_POINT_NA.
			int caliPointInt = intent.getIntExtra("ch.hamilton.arcair.selectedCalibrationPointKey", -1);
			return getCalibrationPointFromInt(caliPointInt);
		}
		return CALIBRATION_POINT.CALIBRATION_POINT_NA;			
	}
	protected static CALIBRATION_POINT getCalibrationPointFromInt(int i) {
		// Linear scan. An unknown value, such as the -1 for a missing extra when no constant uses
		// it, returns CALIBRATION_POINT_NA.
		CALIBRATION_POINT[] caliPoints = CALIBRATION_POINT.values();
		for (CALIBRATION_POINT item : caliPoints) {
			if (item.getValue() == i) {
				return item;
			}
		}
		return CALIBRATION_POINT.CALIBRATION_POINT_NA;
	}

	// Interface
	protected static INTERFACE getInterfaceFromIntent(Intent intent) {
		if (intent != null) {
			INTERFACE[] interfaces = INTERFACE.values();			
			// Reads the selected interface key and falls back to INTERFACE_NA.
			int interfaceKey = intent.getIntExtra("ch.hamilton.arcair.selectedInterfaceKey", -1);
			for (INTERFACE item : interfaces) {
				if (item.getValue() == interfaceKey) {
					return item;
				}
			}			
		}

		return INTERFACE.INTERFACE_NA;
	}

	// Interface Current
	protected static INTERFACE_CURRENT getInterfaceCurrentFromIntent(Intent intent) {
		if (intent != null) {
			INTERFACE_CURRENT[] interfaceCurrents = INTERFACE_CURRENT.values();
			// Same scan for the current output, falling back to INTERFACE_CURRENT_NA.
			int interfaceCurrentKey = intent.getIntExtra("ch.hamilton.arcair.selectedInterfaceCurrentOutputKey", -1);
			for (INTERFACE_CURRENT item : interfaceCurrents) {
				if (item.getValue() == interfaceCurrentKey) {
					return item;
				}
			}
		}

		return INTERFACE_CURRENT.INTERFACE_CURRENT_NA;
	}

	// Interface Event
	protected static INTERFACE_EVENT getInterfaceEventFromIntent(Intent intent) {
		if (intent != null) {
			INTERFACE_EVENT[] interfaceEvents = INTERFACE_EVENT.values();
			// Same scan for the interface event, falling back to INTERFACE_EVENT_NA.
			int interfaceEventKey = intent.getIntExtra("ch.hamilton.arcair.selectedInterfaceEventKey", -1);
			for (INTERFACE_EVENT item : interfaceEvents) {
				if (item.getValue() == interfaceEventKey) {
					return item;
				}
			}
		}

		return INTERFACE_EVENT.INTERFACE_EVENT_NA;
	}

	protected static DIGITAL_OUTPUT getDioFromIntent(Intent intent) {
		if (intent != null) {
			DIGITAL_OUTPUT[] dio = DIGITAL_OUTPUT.values();			
			// Same scan for the digital output, falling back to DIGITAL_OUTPUT_NA.
			int dioKey = intent.getIntExtra("ch.hamilton.arcair.selectedDigitalOutputKey", -1);
			for (DIGITAL_OUTPUT item : dio) {
				if (item.getValue() == dioKey) {
					return item;
				}
			}
		}

		return DIGITAL_OUTPUT.DIGITAL_OUTPUT_NA;
	}

	/**
	 * The adapter and stack callbacks do nothing at this level.
	 */
	@Override
	public void bleHandlerBluetoothAdapterInitialized() {

	}

	@Override
	public void bleHandlerBTStackVersionNumber(int major, int minor, int rev) {

	}

	@Override
	public void bleHandlerBLESupportChanged() {

	}

	@Override
	public void bleHandlerSensorAdded(String address) {

	}

	@Override
	public void bleHandlerSensorChanged(String address) {
		// Views may only be changed on the UI thread, so the refresh of the label and the list is
		// posted there.
		if (sensorAddress != null && sensorAddress.equals(address)) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					updateActionView();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			};
			runOnUiThread(runnable);
		}
	}	

	@Override
	public void bleHandlerAllSensorsChanged() {
		// Not filtered by address, since the change may include this screen's sensor.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				updateActionView();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void bleHandlerSensorDeleted(String address) {
		// The screen cannot work without its sensor record, so it closes.
		if (sensorAddress != null && sensorAddress.equals(address)) {
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					Log.e(TAG, "currently selected sensor got deleted");
					AbstractActivity.this.finish();
				}
			});
		}
	}

	@Override
	public void bleHandlerSensorConnectedAndReady(String address) {
		// A reconnect repeats the resume sequence: login first, then the CP6 read that rebuilds
		// the list.
		if (sensorAddress != null && sensorAddress.equals(address)) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					autoLogin(null);
					requestSensorData();
				}
			};
			runOnUiThread(runnable);
		}
	}

	@Override
	public void bleHandlerCharacteristicTaskUnsuccessful(String address, CharacteristicQueueObject task) {
		if (sensorAddress != null && sensorAddress.equals(address) && task != null) {
			// Only a failed CP6 status read blocks the screen. Retry reruns requestSensorData and
			// cancel closes the screen; failures on other registers are only logged.
			if (task.getModbusRegister() == LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Register || task.getModbusRegister() == LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Register) {
				notifyUserAboutTaskLossWithRetrySelector(requestSensorDataRunnable, null, goToLastActivityRunnable);
			}
			else {
				Log.i(TAG, this.getClass().getName() + " characteristic task unsuccessful - ignored because not mandatory");
			}
		}
	}

	@Override
	public void bleHandlerSensorLocked(String address) {
		if (sensorAddress != null && sensorAddress.equals(address)) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// Shown once per resumed session. The message replaces any progress dialog,
					// and because it is stored in progressDialog, showProgressDialog will not open
					// another over it. Cancelling it returns to the sensor list.
					if (!sensorLockedAlertShown) {
						sensorLockedAlertShown = true;

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						progressDialog = ProgressDialog.show(AbstractActivity.this, null, getString(R.string.sensor_locked_on_another_device), true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								progressDialog = null;
								goToSensorListActivity();
							}
						});
						progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.cancel));
					}
				}
			};
			runOnUiThread(runnable);
		}
	}

	/**
	 * Raw register reads are ignored here; subclasses override to use them.
	 */
	@Override
	public void bleHandlerRegisterRead(String address, int register, byte[] data) {

	}

	@Override
	public void bleHandlerMeasuringPointWriteExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerAvailMeasurementValues(String address, byte[] availMeasurementValues) {

	}

	@Override
	public void bleHandlerMeasurementValueAvailUnits(String address, int measurementValue, byte[] unitsData) {

	}

	@Override
	public void bleHandlerMeasurementValueDescription(String address, int measurementValue, String description) {

	}

	@Override
	public void bleHandlerMeasurementValueValue(String address, int measurementValue, LAParameterFloat value) {

	}

	@Override
	public void bleHandlerMeasurementValueActiveUnitWriteExecuted(String address, int measurementValue, boolean writeException) {

	}	

	/**
	 * Notifications
	 */

	@Override
	public void bleHandlerSensorInformation(String address, int registerAddress, String information) {

	}

	@Override
	public void bleHandlerSensorCapQuality(String address, float percent) {

	}

	@Override
	public void bleHandlerCurrentlyActiveWarnings(String address, byte[] warningByteArray) {

	}

	@Override
	public void bleHandlerCurrentlyActiveErrors(String address, byte[] errorByteArray) {

	}

	@Override
	public void bleHandlerOperatingTemperatureRange(String address, float min, float max) {

	}

	@Override
	public void bleHandlerMeasurementTemperatureRange(String address, float min, float max) {

	}

	@Override
	public void bleHandlerCalibrationTemperatureRange(String address, float min, float max) {

	}

	@Override
	public void bleHandlerOperatingHours(String address, float hoursForAll, float hoursAboveMeasurementTemperature, float hoursAboveOperatingTemperature) {

	}

	@Override
	public void bleHandlerPowerWatchdog(String address, int powerUps, int watchdogResets, int flashWrites) {

	}

	@Override
	public void bleHandlerAutoclavingsValue(String address, int autoclavings) {

	}

	// Autoclaving Value Command

	@Override
	public void bleHandlerAutoclavingsValueCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerSIPCIP(String address, int SIPCycles, int CIPCycles) {

	}

	@Override
	public void bleHandlerOperatorLevelRead(String address, final OperatorLevel newOperatorLevel) {
		// A non-null read level re-enters autoLogin, so the minimum check runs against what the
		// sensor reports. A null level is ignored.
		if (sensorAddress != null && sensorAddress.equals(address)) {
			if (newOperatorLevel != null) {
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						Log.d(TAG, "autologin - opLevel read - " + newOperatorLevel.description);

						autoLogin(newOperatorLevel);
					}
				});
			}
		}
	}

	@Override
	public void bleHandlerOperatorLevelWriteException(String address) {
		if (sensorAddress != null && sensorAddress.equals(address)) {
			// Posted to the UI thread because the fallback may navigate or finish the activity.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					handleOperatorLevelWriteException();
				}
			});
		}
	}	

	@Override
	public void bleHandlerNewOperatorLevelPasswordWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerCalibrationUnit(String address, BitObject unit) {

	}

	@Override
	public void bleHandlerCalibrationStatus(String address, int registerAddress, byte[] statusBytes) {
		if (sensorAddress != null && sensorAddress.equals(address)) {
			// Only the two CP6 registers fill the status. Any other register still triggers
			// endLoading, which keeps waiting while the CP6 status is null.
			switch (registerAddress) {
			case LAConstants.hamiltonSensors_Modbus_TS2CalibrationStatus_CP6Register:
			case LAConstants.hamiltonSensors_Modbus_TS1CalibrationStatus_CP6Register:
				cp6CalibrationStatus = statusBytes;
				break;
			default:
				break;
			}

			endLoadingOnMainThread();
		}
	}

	/**
	 * The calibration callbacks below do nothing here; screens that calibrate override them.
	 */
	@Override
	public void bleHandlerCalibrationCommandExecuted(String address, int registerAddress, boolean writeException) {

	}

	@Override
	public void bleHandlerAvailableCalibrationPoints(String address, byte[] availCaliPoints) {

	}

	@Override
	public void bleHandlerAvailCaliParametersCoefficients(String address, byte[] availParamCoeffs) {

	}

	@Override
	public void bleHandlerCalibrationParameterName(String address, int paramNo, String name) {

	}

	@Override
	public void bleHandlerLAParameterActive(String address, LAParameter unit, LAParameter minRange, LAParameter maxRange) {

	}

	@Override
	public void bleHandlerCalibrationCoefficientName(String address, int coeffNo, String name) {

	}

	@Override
	public void bleHandlerCalibrationCoefficientActive(String address, LAParameterFloat value, LAParameterFloat measurementVariable) {

	}

	/**
	 * The interface callbacks do nothing at this level.
	 */
	@Override
	public void bleHandlerAvailInterfaces(String address, byte[] availInterfaces) {

	}

	@Override
	public void bleHandlerAvailInterfaceModes(String address, List<BitObject> available, List<BitObject> activeModes) {

	}

	@Override
	public void bleHandlerInterfaceName(String address, INTERFACE iface, String name) {

	}

	@Override
	public void bleHandlerInterfaceMode(String address, INTERFACE iface, BitObject activeMode) {

	}

	@Override
	public void bleHandlerInterfaceModeWriteCommandExecuted(String address, INTERFACE iface, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceAvailMeasurementVariables(String address, INTERFACE iface, byte[] availPowerVariables) {

	}

	@Override
	public void bleHandlerInterfaceCurrentMG(String address, INTERFACE iface, byte[] currIds) {

	}

	@Override
	public void bleHandlerInterfaceMeasurementVariablesWriteCommandExecuted(String address, INTERFACE iface, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceMeasurementUnit(String address, INTERFACE iface, BitObject activeUnit) {

	}

	@Override
	public void bleHandlerInterfaceMeasurementRange(String address, INTERFACE iface, float minRange, float maxRange, float endOfScale) {

	}

	@Override
	public void bleHandlerInterfaceMeasurementRangeWriteCommandExecuted(String address, INTERFACE iface, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceCoefficientsAndParameters(String address, INTERFACE iface, LAParameterFloat polynomOrder, LAParameterFloat operationMode, LAParameterFloat splineOrder) {

	}

	@Override
	public void bleHandlerInterfaceCoefficientsAndParametersWriteCommandExecuted(String address, INTERFACE iface, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceFixValueTest(String address, INTERFACE iface, LAParameterFloat fixValueTestVariable) {

	}

	@Override
	public void bleHandlerInterfaceFixValueTestWriteCommandExecuted(String address, INTERFACE iface, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceWarningError(String address, INTERFACE iface, BitObject warningMode, BitObject errorMode, LAParameterFloat warning, LAParameterFloat error, LAParameterFloat outOfTemperatureRange) {

	}

	@Override
	public void bleHandlerInterfaceWarningErrorWriteCommandExecuted(String address, INTERFACE iface, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfacePowerCurrentValue(String address, INTERFACE iface, LAParameterFloat powerCurrent, LAParameterFloat analogValue) {

	}

	/**
	 * The remaining callbacks, for factory reset, standard sets, register parameters, SIP, CIP and
	 * digital outputs, are empty as well.
	 */
	@Override
	public void bleHandlerSystemRestoreFactorySettingsCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerStandardSetCurrentNameManufacturer(String address, String currentName) {

	}

	@Override
	public void bleHandlerAvailStandardSetsMode(String address, byte[] modes) {

	}

	@Override
	public void bleHandlerSelectedStandardsSet(String address, byte[] activeStandardset) {

	}

	@Override
	public void bleHandlerSelectedStandardsSetWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerUserSelectedStandardsTS1(String address, byte[] list) {

	}

	@Override
	public void bleHandlerUserSelectedStandardsTS2(String address, int interfaceNo, byte[] manual, byte[] auto) {

	}

	@Override
	public void bleHandlerStandardNominalValueAndTolerance(String address, int standardNumber, LAParameterFloat nominalValue, LAParameterFloat tolerance, LAParameterFloat measurementVariable, LAParameterFloat correctionValue) {

	}

	@Override
	public void bleHandlerStandardParameters(String address, int standardNumber, float a, float b, float c, float d) {

	}

	@Override
	public void bleHandlerAvailRegisterParams(String address, byte[] availParams) {

	}

	@Override
	public void bleHandlerRegParamDescription(String address, int param, String description) {

	}

	@Override
	public void bleHandlerRegParamAvailUnits(String address, int param, byte[] units) {

	}

	@Override
	public void bleHandlerRegParamFloatValue(String address, int param, LAParameterFloat activeUnit, boolean readOnly) {

	}

	@Override
	public void bleHandlerRegParamIntValue(String address, int param, LAParameterInt activeVariable, boolean readOnly) {

	}

	@Override
	public void bleHandlerRegParamValueWriteCommandExecuted(String address, int param, boolean writeException) {

	}

	@Override
	public void bleHandlerSIPProcess(String address, float min, float max, float time) {

	}

	@Override
	public void bleHandlerSIPProcessWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerCIPProcess(String address, float browningTemp, float doorTemp, float hysteresis, float deactivatedFactor) {

	}

	@Override
	public void bleHandlerCIPProcessWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerReducedMeasurementTemperature(String address, float cipTemp, float stermTemp) {

	}

	@Override
	public void bleHandlerReducedMeasurementTemperatureWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerAvailableCIPCorrectionModes(String address, byte[] modes) {

	}

	@Override
	public void bleHandlerCIPCorrectionMode(String address, BitObject activeMode) {

	}

	@Override
	public void bleHandlerCIPCorrectionModeWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerCIPCorrectionValue(String address, LAParameterFloat compensationValue) {

	}

	@Override
	public void bleHandlerCIPCorrectionValueWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerCIPCyclesSinceLastCali(String address, int cycles) {

	}

	@Override
	public void bleHandlerCIPAccumulatedCorrections(String address, LAParameterFloat cipCorrections) {

	}

	@Override
	public void bleHandlerInterfaceDeviceAddress(String address, int deviceAddress) {

	}

	@Override
	public void bleHandlerInterfaceActiveDeviceAddressWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceBaudrate(String address, int baudrate) {

	}

	@Override
	public void bleHandlerInterfaceBaudrateWriteCommandExecuted(String address, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceParameter(String address, byte[] bytes) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputAvailMode(String address, DIGITAL_OUTPUT dio, List<BitObject> availableModes) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputName(String address, DIGITAL_OUTPUT dio, String name) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputMode(String address, DIGITAL_OUTPUT dio, BitObject activeMode, BitObject invertedMode) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputModeWriteCommandExecuted(String address, DIGITAL_OUTPUT dio, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputAvailHMG(String address, List<BitObject> availModes) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputHMGValue(String address, DIGITAL_OUTPUT dio, BitObject activeHMGValue) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputHMGValueWriteCommandExecuted(String address, DIGITAL_OUTPUT dio, boolean writeException) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputMinSpan(String address, Integer minSpan) {

	}

	@Override
	public void bleHandlerInterfaceDigitalOutputMinSpanWriteCommandExecuted(String address, boolean writeException) {

	}

	/**
	 * Production data is ignored unless a subclass overrides this callback.
	 */
	@Override
	public void bleHandlerProductionDataASCII(String address, int dataType, String value) {

	}
}
