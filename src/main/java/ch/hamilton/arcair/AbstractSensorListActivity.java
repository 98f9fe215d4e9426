/*
 * Shows the sensors stored in DBHandler as a selectable list, connects the tapped sensor over BLE
 * through BLEHandler, and sends the user on to the tools, view, operator level or transfer mode
 * screens. The activity observes both BLEHandler and its SensorListAdapter. It registers in
 * onResume and unregisters in onPause, and between those calls a main-looper Handler reloads the
 * list every second. A settings dialog writes filter and GMP mode preferences through GMPHelpers,
 * and updateFiltering turns them into one of four adapter filter commands. With a GMP user,
 * pressing Tools writes operator level S to the selected sensor, and a non-null progressDialog
 * marks that write as pending while the BLE callbacks decide what happens next. Subclasses decide
 * which settings options are offered and how the Tools and View buttons are enabled.
 */
package ch.hamilton.arcair;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.arcair.device.CharacteristicQueueObject;
import ch.hamilton.arcair.gmpmode.GMPHelpers;
import ch.hamilton.arcair.gmpmode.GMPUser;
import ch.hamilton.arcair.transfermode.PCListActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Implements both observer interfaces itself, so every BLEHandlerInterface callback must exist
 * here even when its body is empty. The callbacks that touch views or dialogs post their work
 * through runOnUiThread.
 */
public abstract class AbstractSensorListActivity extends Activity implements BLEHandlerInterface, SensorListAdapter.SensorListAdapterInterface {

    private final static String TAG = "SensorListActivity";

    /* --- Gui --- */
    private ListView sensorListView;
    /**
     * These header views stay null when getActionBar() returns null in onCreate, which is why
     * updateActionBar checks each one before using it.
     */
    private TextView operatorLevelTextView;
    private TextView selectedSensorTextView;
    private TextView sensorCountTextView;
    private ImageView signalStrengthImageView;
    private ImageButton deleteSensorImageButton;
    /**
     * Protected so that subclasses can enable or disable them in enableToolsAndViewButton. They
     * are looked up in onCreate after the action bar setup.
     */
    protected Button toolsButton;
    protected Button viewButton;

    /* --- Adapter --- */
    private SensorListAdapter sensorListAdapter;

    /* --- Bluetooth Low Energy --- */
    private BLEHandler bleHandler;

    /**
     * Read from the intent in onCreate and may be null. Null selects the non-GMP paths: the Tools
     * button opens OperatorLevelActivity instead of writing level S, and updateFiltering never
     * applies the unassigned-sensor filter. The value is passed on unchanged as an extra to every
     * activity this screen starts.
     */
    protected GMPUser selectedUser;

    /**
     * Non-null while an operator level write is in progress or while its outcome message is
     * showing. The BLE callbacks treat a non-null value as the sign that a write is pending and
     * ignore their events otherwise.
     */
    private ProgressDialog progressDialog;
    /**
     * Keeps the locked-sensor message from appearing twice for the same write. It is reset in
     * onResume and when that message is cancelled.
     */
    private boolean sensorLockedAlertShown;

    /* --- 'Settings' alert view --- */
    private AlertDialog settingsDialog;

    /* --- Alert controller --- */
    private AlertDialog activeAlertDialog;

    /* --- Refresh handler for the sensor list --- */
    private Handler listRefreshHandler;
    /* --- Runnable reloads the sensor list from the db handler every second --- */
    private Runnable sensorListUpdater = new Runnable() {
        // Each run replaces the adapter's list with a fresh DBHandler.getSensors() result and then
        // reschedules itself 1000 ms later. This forms a loop that onResume starts.
        @Override
        public void run() {
            if (sensorListAdapter != null) {
                DBHandler dbHandler = DBHandler.getInstance();
                sensorListAdapter.setSensorList(dbHandler.getSensors());
            }
            // The loop ends once onPause has removed pending callbacks and set listRefreshHandler
            // to null. A run already under way then sees null here and does not post again.
            if (listRefreshHandler != null) {
                listRefreshHandler.postDelayed(sensorListUpdater, 1000);
            }
        }
    };

    /* --- Activity Lifecycle --- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_list);

        // get selected GMP user from passed intent (can be null)
        this.selectedUser = getIntent().getParcelableExtra("ch.hamilton.arcair.selectedGMPUserKey");

        // set up action bar
        ActionBar actionBar = getActionBar();
        // The header lookups and button listeners are set only when an action bar exists.
        // Otherwise the header fields stay null and this screen offers no way to open the settings
        // dialog.
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            // setDisplayOptions with only DISPLAY_SHOW_CUSTOM clears the other display flags, so
            // the title and home are hidden and the inflated handheld_action_bar supplies the
            // header views found below.
            actionBar.setCustomView(R.layout.handheld_action_bar);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.operatorLevelTextView = (TextView) findViewById(R.id.handheldActionBarUserTextView);
            this.selectedSensorTextView = (TextView) findViewById(R.id.handheldActionBarSelectedSensorTextView);
            this.sensorCountTextView = (TextView) findViewById(R.id.handheldActionBarSensorCountTextView);
            this.signalStrengthImageView = (ImageView) findViewById(R.id.handheldActionBarSignalStrengthImageView);
            this.deleteSensorImageButton = (ImageButton) findViewById(R.id.handheldActionBarDeleteSensorImageButton);
            ImageButton settingsImageButton = (ImageButton) findViewById(R.id.handheldActionBarSettingsImageButton);

            // on delete sensor button click delete selected sensor from db handler
            deleteSensorImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if there is no sensor adapter, then there are no sensors and there is nothing to delete
                    if (sensorListAdapter != null) {
                        DBHandler dbHandler = DBHandler.getInstance();
                        // ask sensor adapter for current selected sensor
                        SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
                        // Nothing happens when no row is selected. The sensor is disconnected
                        // while it still exists in DBHandler. The selection is cleared before
                        // deletion, so the adapter no longer reports the removed sensor as
                        // selected when the list next refreshes.
                        if (selectedSensor != null) {
                            // disconnect sensor and delete it from db handler afterwards
                            bleHandler.disconnectSensor(selectedSensor);

                            // deselect item
                            sensorListAdapter.setSelectedItem(AdapterView.INVALID_POSITION);

                            // finally delete sensor
                            dbHandler.deleteSensor(selectedSensor);
                        }
                    }
                }
            });

            // on click 'Settings' button show settings alert
            settingsImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsAlert();
                }
            });
        }

        // setup bluetooth handler
        this.bleHandler = BLEHandler.getInstance();
        // init receives the application context and this activity. Callback delivery to this
        // screen is registered separately through addObserver in onResume.
        this.bleHandler.init(getApplicationContext(), this);

        this.sensorListView = (ListView) findViewById(R.id.sensorListView);
        this.toolsButton = (Button) findViewById(R.id.sensorListToolsButton);
        this.viewButton = (Button) findViewById(R.id.sensorListViewButton);

        // endLoading uses sensorListView, so it has to run after that lookup. It builds the
        // adapter from DBHandler's current sensors.
        endLoading();
    }

    /**
     * This method will present an alert view when the user taps on the 'Settings' button.
     * <p/>
     * Settings alert view lets the user modify application settings such as GMP mode.
     */
    private void showSettingsAlert() {
        // A second tap while the dialog is visible does nothing, so at most one settings dialog is
        // open at a time. A dialog that is still referenced but no longer showing is replaced,
        // because isShowing() is false for it.
        if (this.settingsDialog == null || !this.settingsDialog.isShowing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.sensor_list_settings_alert_dialog_title);

            // request version number and build version string from bleHandler
            bleHandler.requestBTStackVersionNumber();

            String versionString = getAppVersionString();

            alertBuilder.setMessage(versionString);
            // Not cancelable, so the dialog closes only through the OK button, which is also where
            // the preferences are saved.
            alertBuilder.setCancelable(false);

            /*
             * Set up settings alert content views
             */
            View alertContent = getLayoutInflater().inflate(R.layout.settings_alert_content, null);
            // transfer mode button
            Button transferModeButton = (Button) alertContent.findViewById(R.id.settings_content_transfer_mode_button);
            // OK button
            Button okButton = (Button) alertContent.findViewById(R.id.settings_content_ok_button);
            // GMP mode text view
            final TextView gmpTextView = (TextView) alertContent.findViewById(R.id.settings_content_gmp_on_off_text);
            // GMP mode switch
            final Switch gmpSwitch = (Switch) alertContent.findViewById(R.id.settings_content_gmp_on_off_switch);
            // hide unassigned sensors text view
            final TextView hideUnassignedSensorsTextView = (TextView) alertContent.findViewById(R.id.settings_content_hide_unassigned_sensors_text);
            // hide unassigned sensors switch
            final Switch hideUnassignedSensorsSwitch = (Switch) alertContent.findViewById(R.id.settings_content_hide_unassigned_sensors_switch);
            // hide offline sensors text view
            final TextView hideOfflineSensorsTextView = (TextView) alertContent.findViewById(R.id.settings_content_hide_offline_sensors_text);
            // hide offline sensors switch
            final Switch hideOfflineSensorsSwitch = (Switch) alertContent.findViewById(R.id.settings_content_hide_offline_sensors_switch);

            // --- Alert builder setup ---

            alertBuilder.setView(alertContent);

            // --- transfer mode button ---

            if (transferModeButton != null) {
                // The subclass decides. When transfer mode is not offered, the button stays
                // visible but disabled.
                if (shouldShowTransferMode()) {
                    transferModeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // start PC list activity, the result is handled in onActivityResult
                            Intent pcListIntent = new Intent(AbstractSensorListActivity.this, PCListActivity.class);
                            pcListIntent.putExtra("ch.hamilton.arcair.selectedGMPUserKey", selectedUser);
                            // This request code ties the launch to the branch in onActivityResult.
                            startActivityForResult(pcListIntent, LAConstants.ACTIVITY_REQUEST_CODE_WENT_TO_TRANSFER_MODE);
                        }
                    });
                } else {
                    transferModeButton.setEnabled(false);
                }
            }

            // --- OK button ---

            if (okButton != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // check if GMP mode has changed its value
                        boolean gmpModeHasChanged = false;
                        // save new GMP switch value to shared preferences
                        if (gmpSwitch != null) {
                            boolean oldGMPMode = GMPHelpers.getGMPModeActivated(AbstractSensorListActivity.this);
                            boolean newGMPMode = gmpSwitch.isChecked();
                            // Example: GMP mode was stored as false and the switch now reads true.
                            // The values differ, so gmpModeHasChanged becomes true, and after
                            // saving and closing the dialog the app restarts at StartActivity. The
                            // new value is saved whether or not it changed.
                            if (oldGMPMode != newGMPMode) {
                                gmpModeHasChanged = true;
                            }
                            GMPHelpers.setGMPModeActivated(AbstractSensorListActivity.this, newGMPMode);
                        }

                        // save new hide unassigned sensors switch value to shared preferences
                        if (hideUnassignedSensorsSwitch != null) {
                            // A disabled switch is saved too, so the state it currently shows
                            // overwrites the stored value.
                            GMPHelpers.setHideUnassignedSensors(AbstractSensorListActivity.this, hideUnassignedSensorsSwitch.isChecked());
                        }

                        // save new hide offline sensors switch value to shared preferences
                        if (hideOfflineSensorsSwitch != null) {
                            GMPHelpers.setHideOfflineSensors(AbstractSensorListActivity.this, hideOfflineSensorsSwitch.isChecked());
                        }

                        // update sensor list view filtering
                        updateFiltering();

                        // close settings dialog
                        if (settingsDialog != null) {
                            settingsDialog.dismiss();
                            // Clearing the field lets the next tap on the settings button build a
                            // new dialog. It also makes bleHandlerBTStackVersionNumber skip its
                            // message update.
                            settingsDialog = null;
                        }

                        // Navigation comes last, after the preferences are saved and the dialog is
                        // gone, because goToRootActivity clears the task and finishes this
                        // activity.
                        if (gmpModeHasChanged) {
                            // goto root activity
                            goToRootActivity();
                        }
                    }
                });
            }

            // --- GMP mode switch ---

            if (gmpSwitch != null) {
                // The GMP switch is editable only when a GMP user list exists. The listener is
                // attached after setChecked, so loading the stored value does not trigger it; only
                // later toggles by the user do.
                if (GMPHelpers.gmpUserListExists(this)) {
                    // only configurable if gmp users list exists

                    // set correct value from preferences
                    gmpSwitch.setChecked(GMPHelpers.getGMPModeActivated(this));

                    // on switch change enable/disable the hide unassigned sensors option
                    gmpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // enable/disable hide unassigned sensors switch based on new GMP switch value
                            if (hideUnassignedSensorsSwitch != null && shouldShowHideUnassignedSensorsOptions()) {
                                // Turning GMP off also unchecks the hide-unassigned switch, so
                                // pressing OK then stores false for that option. Turning GMP on
                                // only enables the switch and leaves its checked state as it was.
                                hideUnassignedSensorsSwitch.setEnabled(isChecked);
                                if (!isChecked) {
                                    hideUnassignedSensorsSwitch.setChecked(false);
                                }
                            }

                            if (hideUnassignedSensorsTextView != null && shouldShowHideUnassignedSensorsOptions()) {
                                if (isChecked) {
                                    hideUnassignedSensorsTextView
                                            .setTextColor(getResources().getColor(R.color.settings_alert_enabled_text_color));
                                } else {
                                    hideUnassignedSensorsTextView
                                            .setTextColor(getResources().getColor(R.color.settings_alert_disabled_text_color));
                                }
                            }
                        }
                    });
                } else {
                    // otherwise disable and set text views color according to it

                    gmpSwitch.setEnabled(false);
                    if (gmpTextView != null) {
                        gmpTextView.setTextColor(getResources().getColor(R.color.settings_alert_disabled_text_color));
                    }
                }
            }

            // --- Hide unassigend sensors switch ---

            if (hideUnassignedSensorsSwitch != null) {
                // only configurable if gmp users list exists

                if (shouldShowHideUnassignedSensorsOptions() && GMPHelpers.gmpUserListExists(this) && gmpSwitch != null && gmpSwitch.isChecked()) {
                    // set correct value from preferences
                    hideUnassignedSensorsSwitch.setChecked(GMPHelpers.getHideUnassignedSensors(this));
                } else {

                    // Reached when the subclass hides the option, when no GMP user list exists, or
                    // when the GMP switch shows off. In those cases the stored value is not loaded
                    // into the switch.
                    hideUnassignedSensorsSwitch.setEnabled(false);
                    if (hideUnassignedSensorsTextView != null) {
                        hideUnassignedSensorsTextView.setTextColor(getResources().getColor(R.color.settings_alert_disabled_text_color));
                    }
                }
            }

            // --- Hide offline sensors switch ---

            if (hideOfflineSensorsSwitch != null) {
                // The base class returns true here, so the option is always offered unless a
                // subclass override returns false. In that case the switch is disabled without
                // loading its stored value.
                if (shouldShowHideOfflineSensorsOptions()) {

                    // set correct value from preferences
                    hideOfflineSensorsSwitch.setChecked(GMPHelpers.getHideOfflineSensors(this));
                } else {

                    hideOfflineSensorsSwitch.setEnabled(false);
                    if (hideOfflineSensorsTextView != null) {
                        hideOfflineSensorsTextView.setTextColor(getResources().getColor(R.color.settings_alert_disabled_text_color));
                    }
                }
            }

            // The reference is kept so that the guard at the top and the BT stack callback can
            // check whether the dialog is visible.
            this.settingsDialog = alertBuilder.create();
            this.settingsDialog.show();
        }
    }

    /**
     * Builds two lines: the app name followed by versionName, then "Version code" followed by the
     * integer code. For example, name 1.2 and code 5 give "<app name> 1.2" and "Version code 5".
     * If the package lookup throws, the defaults remain, so the text shows null for the name and
     * -1 for the code.
     */
    private String getAppVersionString() {
        // get info for app
        String versionName = null;
        int versionCodeInt = -1;

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Makes a second package lookup with GET_ACTIVITIES. Only versionCode is taken from
            // its result.
            versionCodeInt = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // ignored
        }

        return getString(R.string.app_name) + " " + versionName + "\n" + "Version code " + versionCodeInt;
    }

    /**
     * Current task is cleared, then StartActivity is brought up as new root.
     */
    public void goToRootActivity() {
        Intent goToRootIntent = new Intent(this, StartActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task before
        // StartActivity starts, and finish() also ends this one explicitly. This runs after a GMP
        // mode change and after returning from transfer mode.
        goToRootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goToRootIntent);
        finish();
    }

    /**
     * Subclasses may override this. The base version keeps the hide-offline switch available in
     * the settings dialog.
     */
    protected boolean shouldShowHideOfflineSensorsOptions() {
        return true;
    }

    /**
     * Read when the settings dialog is built, and again each time the GMP switch is toggled, to
     * decide whether the hide-unassigned switch can be changed.
     */
    protected abstract boolean shouldShowHideUnassignedSensorsOptions();

    /**
     * The answer decides whether the settings dialog's transfer mode button opens PCListActivity
     * or is disabled.
     */
    protected abstract boolean shouldShowTransferMode();

    /**
     * Calls the filter method in sensor list adapter with currently chosen filters.
     * In case there are no filters selected, SensorListAdapter.ApplyNoFiltering is used.
     */
    protected void updateFiltering() {
        // Does nothing until endLoading has created the adapter.
        if (sensorListAdapter != null) {

            boolean shouldApplyUnassignedFilteringIfPossible = false;
            if (selectedUser != null) {
                String[] assignedSensorIDs = selectedUser.getVisibleMeasuringPointIDs();
                // The unassigned filter is considered only when the user has at least one visible
                // measuring point ID. With a null user, a null array or an empty array, the stored
                // preference is ignored.
                if (assignedSensorIDs != null && assignedSensorIDs.length >= 1) {
                    shouldApplyUnassignedFilteringIfPossible = GMPHelpers.getHideUnassignedSensors(this);
                }
            }

            boolean shouldApplyOfflineSensorFiltering = GMPHelpers.getHideOfflineSensors(this);

            CharSequence filterCommand;
            // Example: a user with two visible IDs, hide-unassigned stored as true and
            // hide-offline stored as false skips this branch and selects
            // ApplyHideUnassignedSensorFiltering in the next one. When both flags are false, the
            // chain falls through to ApplyNoFiltering.
            if (shouldApplyUnassignedFilteringIfPossible && shouldApplyOfflineSensorFiltering) {
                filterCommand = SensorListAdapter.ApplyHideUnassignedSensorAndHideOfflineSensorFiltering;
            } else if (shouldApplyUnassignedFilteringIfPossible) {
                filterCommand = SensorListAdapter.ApplyHideUnassignedSensorFiltering;
            } else if (shouldApplyOfflineSensorFiltering) {
                filterCommand = SensorListAdapter.ApplyHideOfflineSensorFiltering;
            } else {
                filterCommand = SensorListAdapter.ApplyNoFiltering;
            }
            // sensorListAdapterFilterApplied, implemented below, refreshes the action bar when the
            // adapter reports the filter as applied.
            sensorListAdapter.getFilter().filter(filterCommand);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        bleHandler.clearFlagConnectedBeforeEnteringBackgroundAndBeforeCrashingForAllSensors();

        // Registers for BLE callbacks only while resumed; onPause removes the registration again.
        bleHandler.addObserver(this);

        if (sensorListAdapter != null) {
            // The selection is reset on every resume, and the Tools and View buttons are disabled
            // to match, because all sensors are disconnected a few steps later.
            sensorListAdapter.setSelectedItem(AdapterView.INVALID_POSITION);
            sensorListAdapter.addObserver(this); // re-add observer

            // update filtering
            updateFiltering();
        }
        enableToolsAndViewButton(false);
        updateSensorListView();

        // Every connection is dropped on return, so a sensor selected before leaving starts out
        // unselected and unconnected. sensorLockedAlertShown is reset for the next operator level
        // write.
        bleHandler.disconnectAllSensors();
        sensorLockedAlertShown = false;
        // A new main-looper Handler is created on each resume. The first list reload runs 1000 ms
        // later and then repeats every second until onPause.
        listRefreshHandler = new Handler(getMainLooper());
        listRefreshHandler.postDelayed(sensorListUpdater, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: scanning stops, both observer registrations are removed, and the
        // refresh loop is cancelled.
        bleHandler.stopScanning();

        bleHandler.removeObserver(this);

        if (sensorListAdapter != null) {
            sensorListAdapter.removeObserver(this);
        }

        // stop refresh handler!
        if (listRefreshHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending post on this handler, including
            // the next sensorListUpdater run.
            listRefreshHandler.removeCallbacksAndMessages(null);
            listRefreshHandler = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown. The custom action bar carries this
        // screen's buttons instead.
        return false;
    }

    /* --- Gui --- */

    /**
     * Sets up adapter and list view.
     * <p/>
     * Called on creation and again when a sensor is added to an empty list.
     */
    private void endLoading() {
        // Replaces any existing adapter with a new one, so any previous selection is lost. The new
        // adapter gets the current DBHandler sensors and, for a GMP user, the visible measuring
        // point IDs that the unassigned filter uses.
        DBHandler db = DBHandler.getInstance();

        String[] assignedSensorIDs = null;
        if (selectedUser != null) {
            assignedSensorIDs = selectedUser.getVisibleMeasuringPointIDs();
        }

        sensorListAdapter = new SensorListAdapter(this, db.getSensors(), assignedSensorIDs);

        sensorListAdapter.setSelectedItem(AdapterView.INVALID_POSITION);

        sensorListAdapter.addObserver(this);

        // Filtering is requested on the new adapter before it is attached to the list view.
        updateFiltering();

        sensorListView.setAdapter(sensorListAdapter);

        // empty view
        View emptyView = findViewById(R.id.sensorListEmptyView);
        // When the adapter has no rows, the list view shows sensorListEmptyView in their place.
        sensorListView.setEmptyView(emptyView);

        updateActionBar();

        // --- Set up on item click listener ---

        sensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "on item click");

                // Tapping the selected row clears the selection, and tapping another row moves it.
                // Example: with row 2 selected, tapping row 2 disconnects its sensor and leaves
                // nothing selected. Tapping row 0 instead disconnects row 2's sensor and then
                // connects row 0's.
                if (position == sensorListAdapter.getSelectedItemPosition()) {
                    // deselect current selected
                    SensorDB oldConnectedSensor = sensorListAdapter.getSelectedSensor();
                    if (oldConnectedSensor != null) {
                        bleHandler.disconnectSensor(oldConnectedSensor);
                    }

                    // no more selection of list item
                    sensorListAdapter.setSelectedItem(AdapterView.INVALID_POSITION);
                    enableToolsAndViewButton(false);
                } else {
                    // select new
                    SensorDB oldConnectedSensor = sensorListAdapter.getSelectedSensor();
                    if (oldConnectedSensor != null) {
                        bleHandler.disconnectSensor(oldConnectedSensor);
                    }
                    // setSelectedItem must run before getSelectedSensor, so that connectSensor
                    // receives the newly tapped sensor rather than the old one.
                    sensorListAdapter.setSelectedItem(position);
                    bleHandler.connectSensor(sensorListAdapter.getSelectedSensor());
                    enableToolsAndViewButton(true);
                }
                // update action bar
                updateActionBar();
            }
        });
    }

    /**
     * Subclasses enable or disable the protected toolsButton and viewButton here. It is called
     * with true when a row becomes selected, and with false on resume or when the selection is
     * cleared by a tap.
     */
    protected abstract void enableToolsAndViewButton(boolean enable);

    /**
     * notifyDataSetChanged redraws the rows from the adapter's current data. It does not reload
     * from DBHandler; that is the refresh loop's job.
     */
    private void updateSensorListView() {

        // refresh adapter
        if (sensorListAdapter != null) {
            sensorListAdapter.notifyDataSetChanged();
        }

        updateActionBar();
    }

    private void updateActionBar() {
        // only refresh action bar if adapter exists
        if (sensorListAdapter != null) {
            // check if there is currently a selected sensor item
            SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
            // With no selection, every header field is reset: dashes for level and position, no
            // signal icon, and a disabled delete button.
            if (selectedSensor == null) {
                if (operatorLevelTextView != null) {
                    operatorLevelTextView.setText("-");
                }

                if (selectedSensorTextView != null) {
                    selectedSensorTextView.setText("-");
                }

                if (signalStrengthImageView != null) {
                    signalStrengthImageView.setImageDrawable(null);
                }

                if (deleteSensorImageButton != null) {
                    deleteSensorImageButton.setEnabled(false);
                }
            } else {
                // if it is a sensor, then refresh operator level, signal strength and position

                if (operatorLevelTextView != null) {
                    // set operator level from operator level code stored in db handler

                    String operatorLevelText;

                    // A null operator level code shows U. Otherwise
                    // LAHelpers.byteArrayToOperatorLevel converts the bytes and the abbreviation
                    // of the resulting level is shown.
                    if (selectedSensor.getOperatorLevelCode() == null) {
                        // operator level is unknown
                        operatorLevelText = "U";
                    } else {
                        // if level is known, use its abbreviation
                        OperatorLevel operatorLevel = LAHelpers.byteArrayToOperatorLevel(selectedSensor.getOperatorLevelCode());
                        operatorLevelText = operatorLevel.abbreviation;
                    }

                    operatorLevelTextView.setText(operatorLevelText);
                }

                if (selectedSensorTextView != null) {
                    // Shows the 1-based position: selected position 0 displays 1, and position 3
                    // displays 4.
                    selectedSensorTextView.setText(Integer.toString(sensorListAdapter.getSelectedItemPosition() + 1));
                }

                if (signalStrengthImageView != null) {
                    // check if sensor status is red
                    if (selectedSensor.getStatus() != null && selectedSensor.getStatus().equals("red")) {
                        signalStrengthImageView.setImageResource(R.drawable.signal_no);
                    } else {
                        signalStrengthImageView.setImageResource(R.drawable.signal_full_strength);
                    }
                }

                if (deleteSensorImageButton != null) {
                    deleteSensorImageButton.setEnabled(true);
                }
            }

            if (sensorCountTextView != null) {
                // The count comes from the adapter's getCount() and is refreshed on every header
                // update, whether or not a sensor is selected.
                sensorCountTextView.setText(Integer.toString(sensorListAdapter.getCount()));
            }
        }
    }

    /* --- Button Actions --- */

    /**
     * Starts the Tools activity for the selected sensor.
     *
     * @param view Sender's view.
     */
    public void sensorListToolsButtonAction(View view) {
        // Does nothing when no row is selected. Without a user, OperatorLevelActivity is opened to
        // choose a level. A GMP user skips that screen and level S is written directly.
        if (sensorListAdapter != null && sensorListAdapter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();

            if (selectedUser == null) {
                // show operator/administrator level choice
                Intent operatorLevelIntent = new Intent(this, OperatorLevelActivity.class);
                // The next activity identifies the sensor by its address string. The user extra is
                // null on this path.
                operatorLevelIntent.putExtra("ch.hamilton.arcair.selectedDeviceAddressKey", selectedSensor.getAddress());
                operatorLevelIntent.putExtra("ch.hamilton.arcair.selectedGMPUserKey", selectedUser);
                startActivity(operatorLevelIntent);
            } else {
                // trigger operator level change
                writeOperatorLevel();
            }
        }
    }

    /**
     * Also used as the retry action of the task-loss alert, so it reads the current selection each
     * time instead of taking a sensor argument.
     */
    private void writeOperatorLevel() {
        SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
        if (selectedSensor == null) {
            Log.e(TAG, "can't write operator level - no sensor selected");
            return;
        }

        // Skipped while the activity is finishing, because no dialog can be shown for it then.
        if (!isFinishing()) {
            // remove existing progress dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            String message;
            if (selectedUser == null) {
                message = getString(R.string.sensor_list_changing_operator_level);
            } else {
                message = getString(R.string.sensor_list_gmp_mode_changing_operator_level);
            }

            // The dialog is indeterminate and cancelable. Cancelling it clears progressDialog, so
            // the BLE callbacks stop treating the write as pending, and then disconnects and
            // deselects the sensor.
            progressDialog = ProgressDialog.show(AbstractSensorListActivity.this, null, message, true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            progressDialog = null;

                            if (sensorListAdapter != null) {
                                SensorDB connectedSensor = sensorListAdapter.getSelectedSensor();
                                if (connectedSensor != null) {
                                    bleHandler.disconnectSensor(connectedSensor);
                                }
                                sensorListAdapter.setSelectedItem(AdapterView.INVALID_POSITION);
                            }
                        }
                    });

            // store operator level S and its password
            setStoredOperatorLevelCode(LAConstants.getOperatorLevelS().code);
            // The level code and the user's password are saved before the write is sent. The same
            // password goes into the write below and into the one in
            // bleHandlerSensorConnectedAndReady.
            setStoredOperatorLevelPassword(selectedUser.getOpLevelSPassword());

            // If the sensor is not connected yet, the write waits.
            // bleHandlerSensorConnectedAndReady sends it once this sensor reports ready, provided
            // progressDialog is still set.
            if (bleHandler.sensorIsConnected(selectedSensor)) {
                Log.d(TAG, "sensor already connected - operator level write gets executed");
                bleHandler.writeOperatorLevel(selectedSensor, LAConstants.getOperatorLevelS(), selectedUser.getOpLevelSPassword());
            } else {
                Log.d(TAG, "sensor not connected yet - operator level write delayed");
            }
        }
    }

    /**
     * Starts the View activity for the selected sensor.
     *
     * @param view Sender's view.
     */
    public void sensorListViewButtonAction(View view) {
        if (sensorListAdapter != null && sensorListAdapter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();

            // start View activity
            Intent viewIntent = new Intent(this, ViewActivity.class);
            // Passes false for operatorLevelRequiredKey. The Tools path, by contrast, always goes
            // through an operator level write or through OperatorLevelActivity.
            viewIntent.putExtra("ch.hamilton.arcair.selectedDeviceAddressKey", selectedSensor.getAddress());
            viewIntent.putExtra("ch.hamilton.arcair.selectedGMPUserKey", selectedUser);
            viewIntent.putExtra("ch.hamilton.arcair.operatorLevelRequiredKey", false);
            startActivity(viewIntent);
        }
    }

    /* --- Storage of operator level information --- */

    private void setStoredOperatorLevelCode(byte[] opLvlCode) {
        // MODE_PRIVATE: the preferences file is accessible only to this app.
        SharedPreferences settings = getSharedPreferences("ch.hamilton.arcair.preferences", MODE_PRIVATE);
        // Example: code bytes {1, 2} are stored as the text [1, 2] produced by Arrays.toString,
        // while a null code removes the key instead. commit() writes synchronously, and its
        // boolean result is not checked.
        SharedPreferences.Editor editor = settings.edit();

        if (opLvlCode == null) {
            editor.remove("ch.hamilton.arcair.storedOperatorLevelCodeKey");
        } else {
            editor.putString("ch.hamilton.arcair.storedOperatorLevelCodeKey", Arrays.toString(opLvlCode));
        }

        editor.commit();
    }

    private void setStoredOperatorLevelPassword(int opLvlPassword) {
        SharedPreferences settings = getSharedPreferences("ch.hamilton.arcair.preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The password is stored as an int under its own key, in the same preferences file as the
        // level code.
        editor.putInt("ch.hamilton.arcair.storedOperatorLevelPasswordKey", opLvlPassword);

        editor.commit();
    }

    /**
     * Shows at most one retry/cancel alert at a time. The builder is set up on the calling thread.
     * The dialog is created and shown through runOnUiThread, which runs at once when already on
     * the UI thread. A pending progress dialog is dismissed first so it does not cover the alert.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void notifyUserAboutTaskLossWithRetrySelector(final Runnable retryRunnable, String cancelButtonTitle, final Runnable cancelButtonRunnable) {
        // check if there is not already an alert showing
        if (activeAlertDialog == null || !activeAlertDialog.isShowing()) {

            // setup retry and cancel title (if existing)
            String cancelButtonTitleFinal = (cancelButtonTitle == null) ? getString(R.string.task_unsuccessful_default_cancel_button_title) : cancelButtonTitle;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.task_unsuccessful_title);
            builder.setMessage(R.string.task_unsuccessful_message);
            // Either button closes the dialog and then runs its optional runnable. A null runnable
            // just closes it.
            builder.setPositiveButton(R.string.task_unsuccessful_retry_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (retryRunnable != null) {
                        retryRunnable.run();
                    }
                }
            });
            builder.setNegativeButton(cancelButtonTitleFinal, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelButtonRunnable != null) {
                        cancelButtonRunnable.run();
                    }

                }
            });
            builder.setCancelable(false);

            // only if SDK is API 17 or newer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The dismiss listener needs API 17, and the runtime check keeps older devices
                // from calling it. On those devices activeAlertDialog stays set, but the
                // isShowing() test at the top still allows a new alert once the old one has
                // closed.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activeAlertDialog = null;
                    }
                });
            }

            // Copied into a final local so that the anonymous Runnable can capture it.
            final AlertDialog.Builder finalBuilder = builder;

            Runnable runnableForUIThread = new Runnable() {
                @Override
                public void run() {
                    // remove progress dialog
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // show alert
                    if (!isFinishing()) {
                        // The created dialog is kept in activeAlertDialog for the guard at the top
                        // of this method.
                        activeAlertDialog = finalBuilder.create();
                        activeAlertDialog.show();
                    }
                }
            };
            runOnUiThread(runnableForUIThread);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code has to match the one passed to startActivityForResult in the settings
        // dialog. resultCode is not checked, so any return from PCListActivity, including a
        // cancelled one, switches GMP mode on and restarts at StartActivity.
        if (requestCode == LAConstants.ACTIVITY_REQUEST_CODE_WENT_TO_TRANSFER_MODE) {
            // returning from transfer mode activates GMP mode
            GMPHelpers.setGMPModeActivated(AbstractSensorListActivity.this, true);
            goToRootActivity();
        }
        // super is called for every request code, after the transfer-mode handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sensorListAdapterFilterApplied(CharSequence filterCommand) {
        // Refreshes the header after each filter pass, so the shown count and selected position
        // match the adapter after filtering.
        updateActionBar();
    }

    @Override
    public void sensorListAdapterSelectedSensorWillDisappear(SensorDB sensor, int oldSelectedPosition) {
        // Closes the BLE connection of the sensor that the adapter reports as leaving the list, so
        // a sensor no longer listed is not left connected.
        bleHandler.disconnectSensor(sensor);
    }

    /* --- BLE Handler Interface --- */

    @Override
    public void bleHandlerBluetoothAdapterInitialized() {
        // not used
    }

    /**
     * Updates only an open settings dialog. A reply that arrives after the dialog has closed is
     * dropped.
     */
    @Override
    public void bleHandlerBTStackVersionNumber(final int major, final int minor, final int bugfix) {
        // the version data from the BLE handler comes asynchronously
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check if 'Settings' alert view is showing
                if (settingsDialog != null && settingsDialog.isShowing()) {
                    // get version string
                    String versionString = getAppVersionString();

                    // get BT stack version string
                    String btStackVersionString = HDMmobileApp.getContext().getString(R.string.sensor_list_settings_alert_dialog_btstack_version);
                    // Example: major 3, minor 1 and bugfix 0 append a space and then 3.1.0 to the
                    // localized label.
                    btStackVersionString += " " + Integer.toString(major) + "." + Integer.toString(minor) + "." + Integer.toString(bugfix);

                    // set message
                    settingsDialog.setMessage(versionString + "\n" + btStackVersionString);
                }
            }
        });
    }

    @Override
    public void bleHandlerBLESupportChanged() {
        // not used
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void bleHandlerSensorAdded(String address) {
        // a sensor has been added
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // endLoading runs only when there is no adapter or it has zero rows. When rows
                // already exist, the once-per-second refresh loop picks up the new sensor instead.
                if (sensorListAdapter == null || sensorListAdapter.getCount() == 0) {
                    // rebuild list
                    endLoading();
                }
            }
        });
    }

    @Override
    public void bleHandlerSensorChanged(String address) {
        // not used
    }

    @Override
    public void bleHandlerAllSensorsChanged() {
        // not used
    }

    @Override
    public void bleHandlerSensorDeleted(String address) {
        // not used
    }

    /**
     * Second half of a delayed operator level write. Level S is sent only while a write is pending
     * (progressDialog set), a GMP user exists, and the ready address equals the selected sensor's
     * address. Readiness reported for any other sensor is ignored.
     */
    @Override
    public void bleHandlerSensorConnectedAndReady(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check if writing operator level is running (== progress dialog present)
                if (progressDialog != null && selectedUser != null && sensorListAdapter != null &&
                    sensorListAdapter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {

                    SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
                    if (selectedSensor != null) {
                        // check if connected address is currently selected
                        String selectedAddress = selectedSensor.getAddress();
                        if (selectedAddress != null && selectedAddress.equals(address)) {
                            Log.d(TAG, "sensor connected and ready - operator level write gets executed");

                            // send operator level command to bleHandler
                            bleHandler.writeOperatorLevel(selectedSensor, LAConstants.getOperatorLevelS(), selectedUser.getOpLevelSPassword());
                        }
                    }
                }
            }
        });
    }

    /**
     * Acts only when a failed queued task targets the operator level register of the selected
     * sensor while a write is pending. The user can then retry, which calls writeOperatorLevel
     * again, or cancel, which only closes the alert because no cancel runnable is passed.
     */
    @Override
    public void bleHandlerCharacteristicTaskUnsuccessful(final String address, final CharacteristicQueueObject task) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check if writing operator level is running (== progress dialog present)
                if (progressDialog != null && selectedUser != null && task != null && sensorListAdapter != null &&
                    sensorListAdapter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {

                    SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
                    if (selectedSensor != null) {
                        // check if connected address is currently selected
                        String selectedAddress = selectedSensor.getAddress();
                        if (selectedAddress != null && selectedAddress.equals(address)) {
                            // check if it was an operator level write command that was not successful
                            if (task.getModbusRegister() == LAConstants.hamiltonSensors_Modbus_OperatorLevelRegister) {
                                // remove progress dialog
                                progressDialog.dismiss();
                                // Nulled before the alert is built, so the alert's own cleanup
                                // finds nothing to dismiss and later callbacks see no pending
                                // write.
                                progressDialog = null;

                                // notify user about problem and start retrying if desired by user
                                notifyUserAboutTaskLossWithRetrySelector(new Runnable() {

                                    @Override
                                    public void run() {
                                        // retry writing the operator level
                                        writeOperatorLevel();
                                    }
                                }, getString(R.string.task_unsuccessful_cancel_title), null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the waiting dialog with a locked-sensor message, at most once per write. The
     * replacement is stored in progressDialog too, so other callbacks still see a pending write
     * until the user cancels it; cancelling also resets sensorLockedAlertShown.
     */
    @Override
    public void bleHandlerSensorLocked(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check if writing operator level is running (== progress dialog present)
                if (progressDialog != null && !sensorLockedAlertShown && selectedUser != null && sensorListAdapter != null &&
                    sensorListAdapter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {

                    SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
                    if (selectedSensor != null) {
                        // check if connected address is currently selected
                        String selectedAddress = selectedSensor.getAddress();
                        if (selectedAddress != null && selectedAddress.equals(address)) {
                            // remove progress dialog
                            progressDialog.dismiss();

                            // show info about locked sensor
                            sensorLockedAlertShown = true;
                            progressDialog = ProgressDialog.show(AbstractSensorListActivity.this, null, getString(R.string.sensor_locked_on_another_device),
                                    true, true, new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            progressDialog = null;
                                            sensorLockedAlertShown = false;
                                        }
                                    });
                            // Replaces the spinning indicator with the cancel drawable, so the
                            // dialog reads as a result rather than as progress.
                            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.cancel));
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty body: this screen receives register reads while registered between onResume and
     * onPause, but does not act on them.
     */
    @Override
    public void bleHandlerRegisterRead(String address, int register, byte[] data) {
        // not used
    }

    @Override
    public void bleHandlerMeasuringPointWriteExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerAvailMeasurementValues(String address, byte[] availMeasurementValues) {
        // not used
    }

    @Override
    public void bleHandlerMeasurementValueAvailUnits(String address, int measurementValue, byte[] unitsData) {
        // not used
    }

    @Override
    public void bleHandlerMeasurementValueDescription(String address, int measurementValue, String description) {
        // not used
    }

    @Override
    public void bleHandlerMeasurementValueValue(String address, int measurementValue, LAParameterFloat value) {
        // not used
    }

    @Override
    public void bleHandlerMeasurementValueActiveUnitWriteExecuted(String address, int measurementValue, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerSensorInformation(String address, int registerAddress, String information) {
        // not used
    }

    @Override
    public void bleHandlerSensorCapQuality(String address, float capQuality) {
        // not used
    }

    @Override
    public void bleHandlerCurrentlyActiveWarnings(String address, byte[] warningByteArray) {
        // not used
    }

    @Override
    public void bleHandlerCurrentlyActiveErrors(String address, byte[] errorByteArray) {
        // not used
    }

    @Override
    public void bleHandlerOperatingTemperatureRange(String address, float minTemp, float maxTemp) {
        // not used
    }

    @Override
    public void bleHandlerMeasurementTemperatureRange(String address, float minTemp, float maxTemp) {
        // not used
    }

    @Override
    public void bleHandlerCalibrationTemperatureRange(String address, float minTemp, float maxTemp) {
        // not used
    }

    /**
     * Empty, like the other statistics callbacks around it. Values that arrive for the selected
     * sensor are not shown on this list screen.
     */
    @Override
    public void bleHandlerOperatingHours(String address, float operatingHours, float operatingHoursAboveMeasT,
                                         float operatingHoursAboveOpT) {
        // not used
    }

    @Override
    public void bleHandlerPowerWatchdog(String address, int powerUps, int watchdogResets, int writingCycles) {
        // not used
    }

    @Override
    public void bleHandlerAutoclavingsValue(String address, int autoclavings) {
        // not used
    }

    @Override
    public void bleHandlerAutoclavingsValueCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerSIPCIP(String address, int sipCycles, int cipCycles) {
        // not used
    }

    /**
     * Success path. When the selected sensor reports level S while a write is pending, the
     * progress dialog is dismissed and ToolsActivity opens 1000 ms later. A read of any other
     * level, or for another address, is ignored and leaves the progress dialog as it is.
     */
    @Override
    public void bleHandlerOperatorLevelRead(final String address, final OperatorLevel operatorLevel) {
        // this callback arrives from the BLE handler when the operator level has been read
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check if writing operator level is running (== progress dialog present)
                if (progressDialog != null && selectedUser != null && sensorListAdapter != null &&
                    sensorListAdapter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {

                    SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
                    if (selectedSensor != null) {
                        // check if connected address is currently selected
                        String selectedAddress = selectedSensor.getAddress();
                        if (selectedAddress != null && selectedAddress.equals(address)
                                && LAConstants.getOperatorLevelS().equals(operatorLevel)) {
                            // operator level S has been set

                            // remove progress dialog
                            progressDialog.dismiss();

                            // new Handler() binds to the current thread's looper, which is the
                            // main looper because this code runs inside runOnUiThread.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // progressDialog was dismissed above but is still referenced.
                                    // It is nulled here, just before ToolsActivity starts with the
                                    // sensor address and the user.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    // call ToolsActivity explicitly
                                    Intent intent = new Intent(AbstractSensorListActivity.this, ToolsActivity.class);
                                    intent.putExtra("ch.hamilton.arcair.selectedDeviceAddressKey", address);
                                    intent.putExtra("ch.hamilton.arcair.selectedGMPUserKey", selectedUser);
                                    startActivity(intent);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Failure path. For the selected sensor during a pending write, a non-cancelable
     * wrong-password message stays for 1000 ms. Then OperatorLevelActivity opens so a password can
     * be entered again for the same address.
     */
    @Override
    public void bleHandlerOperatorLevelWriteException(final String address) {
        // this callback arrives from the BLE handler when the operator level write process fails
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check if writing operator level is running (== progress dialog present)
                if (progressDialog != null && selectedUser != null && sensorListAdapter != null &&
                    sensorListAdapter.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {

                    SensorDB selectedSensor = sensorListAdapter.getSelectedSensor();
                    if (selectedSensor != null) {
                        // check if connected address is currently selected
                        String selectedAddress = selectedSensor.getAddress();
                        if (selectedAddress != null && selectedAddress.equals(address)) {
                            // remove progress dialog
                            progressDialog.dismiss();

                            // show wrong password message for 1 s and then show operator level activity to
                            // let the user enter the correct password
                            progressDialog = ProgressDialog.show(AbstractSensorListActivity.this, null, getString(R.string.operator_level_error_wrong_password),
                                    true, false);
                            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.cancel));

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }

                                    // call OperatorLevelActivity to enter password again
                                    Intent intent = new Intent(AbstractSensorListActivity.this, OperatorLevelActivity.class);
                                    intent.putExtra("ch.hamilton.arcair.selectedDeviceAddressKey", address);
                                    intent.putExtra("ch.hamilton.arcair.selectedGMPUserKey", selectedUser);
                                    startActivity(intent);
                                }
                            }, 1000);
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty: results of a password change do not affect the list, the selection or a pending
     * operator level write.
     */
    @Override
    public void bleHandlerNewOperatorLevelPasswordWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerAvailableCalibrationPoints(String address, byte[] availCaliPoints) {
        // not used
    }

    @Override
    public void bleHandlerCalibrationUnit(String address, BitObject unit) {
        // not used
    }

    @Override
    public void bleHandlerCalibrationStatus(String address, int registerAddress, byte[] statusBytes) {
        // not used
    }

    @Override
    public void bleHandlerCalibrationCommandExecuted(String address, int commandToApply, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerAvailCaliParametersCoefficients(String address, byte[] availCaliParamCoeffs) {
        // not used
    }

    @Override
    public void bleHandlerCalibrationParameterName(String address, int caliParamIndex, String name) {
        // not used
    }

    @Override
    public void bleHandlerLAParameterActive(String address, LAParameter active1, LAParameter active2, LAParameter active3) {
        // not used
    }

    @Override
    public void bleHandlerCalibrationCoefficientName(String address, int caliCoeffIndex, String name) {
        // not used
    }

    @Override
    public void bleHandlerCalibrationCoefficientActive(String address, LAParameterFloat active1, LAParameterFloat active2) {
        // not used
    }

    @Override
    public void bleHandlerAvailInterfaces(String address, byte[] availInterfaces) {
        // not used
    }

    @Override
    public void bleHandlerAvailInterfaceModes(String address, List<BitObject> availModesI1,
                                              List<BitObject> availModesXM) {
        // not used
    }

    /**
     * Empty. Every remaining callback down to the end of the class has an empty body, so
     * interface, standards, process and output data reaching this screen change nothing here.
     */
    @Override
    public void bleHandlerInterfaceName(String address, LAConstants.INTERFACE interfaceIn, String name) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceMode(String address, LAConstants.INTERFACE interfaceIn, BitObject mode) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceModeWriteCommandExecuted(String address, LAConstants.INTERFACE interfaceIn, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceAvailMeasurementVariables(String address, LAConstants.INTERFACE interfaceIn, byte[] measurementVariables) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceCurrentMG(String address, LAConstants.INTERFACE interfaceIn, byte[] measurementGroup) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceMeasurementVariablesWriteCommandExecuted(String address,
                                                                            LAConstants.INTERFACE interfaceIn, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceMeasurementUnit(String address, LAConstants.INTERFACE interfaceIn, BitObject measUnit) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceMeasurementRange(String address, LAConstants.INTERFACE interfaceIn, float minValue,
                                                    float maxValue, float offset) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceMeasurementRangeWriteCommandExecuted(String address,
                                                                        LAConstants.INTERFACE interfaceIn, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceCoefficientsAndParameters(String address, LAConstants.INTERFACE interfaceIn, LAParameterFloat coefficient1,
                                                             LAParameterFloat coefficient2, LAParameterFloat parameter) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceCoefficientsAndParametersWriteCommandExecuted(String address,
                                                                                 LAConstants.INTERFACE interfaceIn, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceFixValueTest(String address, LAConstants.INTERFACE interfaceIn, LAParameterFloat defaultFixValue) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceFixValueTestWriteCommandExecuted(String address,
                                                                    LAConstants.INTERFACE interfaceIn, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceWarningError(String address, LAConstants.INTERFACE interfaceIn, BitObject warningMode,
                                                BitObject errorMode, LAParameterFloat lowThreshold, LAParameterFloat minRange, LAParameterFloat highThreshold) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceWarningErrorWriteCommandExecuted(String address,
                                                                    LAConstants.INTERFACE interfaceIn, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfacePowerCurrentValue(String address, LAConstants.INTERFACE interfaceIn,
                                                     LAParameterFloat value1, LAParameterFloat value2) {
        // not used
    }

    /**
     * Empty: a factory-reset result leaves the selection, the connection and any pending write
     * unchanged on this screen.
     */
    @Override
    public void bleHandlerSystemRestoreFactorySettingsCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerStandardSetCurrentNameManufacturer(String address, String name) {
        // not used
    }

    @Override
    public void bleHandlerAvailStandardSetsMode(String address, byte[] modes) {
        // not used
    }

    @Override
    public void bleHandlerSelectedStandardsSet(String address, byte[] status) {
        // not used
    }

    @Override
    public void bleHandlerSelectedStandardsSetWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerUserSelectedStandardsTS1(String address, byte[] status) {
        // not used
    }

    @Override
    public void bleHandlerUserSelectedStandardsTS2(String address, int standardIndex, byte[] manStatusArray, byte[] autoStatusArray) {
        // not used
    }

    @Override
    public void bleHandlerStandardNominalValueAndTolerance(String address, int standardIndex,
                                                           LAParameterFloat standardNominal, LAParameterFloat standardTol, LAParameterFloat meansurementNominal,
                                                           LAParameterFloat meansurementTol) {
        // not used
    }

    @Override
    public void bleHandlerStandardParameters(String address, int standardIndex, float coefficient3, float coefficient2,
                                             float coefficient1, float coefficient0) {
        // not used
    }

    @Override
    public void bleHandlerAvailRegisterParams(String address, byte[] availParams) {
        // not used
    }

    @Override
    public void bleHandlerRegParamDescription(String address, int registerParamIndex, String description) {
        // not used
    }

    @Override
    public void bleHandlerRegParamAvailUnits(String address, int registerParamIndex, byte[] availUnits) {
        // not used
    }

    @Override
    public void bleHandlerRegParamFloatValue(String address, int registerParamIndex, LAParameterFloat value, boolean fixedInAutoMode) {
        // not used
    }

    @Override
    public void bleHandlerRegParamIntValue(String address, int registerParamIndex, LAParameterInt value, boolean fixedInAutoMode) {
        // not used
    }

    @Override
    public void bleHandlerRegParamValueWriteCommandExecuted(String address, int registerParamIndex, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerSIPProcess(String address, float tempMax, float tempMin, float sipTimeMin) {
        // not used
    }

    @Override
    public void bleHandlerSIPProcessWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerCIPProcess(String address, float tempMax, float tempMin, float phMax, float ipcTimeMin) {
        // not used
    }

    @Override
    public void bleHandlerCIPProcessWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerReducedMeasurementTemperature(String address, float tempMax, float tempMin) {
        // not used
    }

    @Override
    public void bleHandlerReducedMeasurementTemperatureWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerAvailableCIPCorrectionModes(String address, byte[] availCipCorrectionModes) {
        // not used
    }

    @Override
    public void bleHandlerCIPCorrectionMode(String address, BitObject cipCorrectionMode) {
        // not used
    }

    @Override
    public void bleHandlerCIPCorrectionModeWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerCIPCorrectionValue(String address, LAParameterFloat cipCorrectionValue) {
        // not used
    }

    @Override
    public void bleHandlerCIPCorrectionValueWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerCIPCyclesSinceLastCali(String address, int cipCyclesSinceLastCali) {
        // not used
    }

    @Override
    public void bleHandlerCIPAccumulatedCorrections(String address, LAParameterFloat cipAccumulatedCorrections) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDeviceAddress(String address, int deviceAddress) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceActiveDeviceAddressWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceBaudrate(String address, int baudrateIndex) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceBaudrateWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceParameter(String address, byte[] parameters) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputAvailMode(String address, LAConstants.DIGITAL_OUTPUT digitalOutput, List<BitObject> availableMode) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputName(String address, LAConstants.DIGITAL_OUTPUT digitalOutput, String name) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputMode(String address, LAConstants.DIGITAL_OUTPUT digitalOutput,
                                                     BitObject measurementGroup, BitObject outputMode) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputModeWriteCommandExecuted(String address, LAConstants.DIGITAL_OUTPUT digitalOutput, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputAvailHMG(String address, List<BitObject> availableHMGMeasurementVariables) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputHMGValue(String address, LAConstants.DIGITAL_OUTPUT digitalOutput, BitObject hmgModeWithMeasVar) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputHMGValueWriteCommandExecuted(String address, LAConstants.DIGITAL_OUTPUT digitalOutput, boolean writeException) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputMinSpan(String address, Integer minSpan) {
        // not used
    }

    @Override
    public void bleHandlerInterfaceDigitalOutputMinSpanWriteCommandExecuted(String address, boolean writeException) {
        // not used
    }

    /**
     * Last interface method. Production data text is not displayed on this screen, so the body
     * stays empty.
     */
    @Override
    public void bleHandlerProductionDataASCII(String address, int productionDataIndex, String productionDataASCII) {
        // not used
    }

}
