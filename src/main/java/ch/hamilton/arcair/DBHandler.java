/*
 * Keeps one process-wide handle on a greenDAO SQLite store that holds sensors, their plot settings
 * and two series of timestamped plot points (HMG1 and HMG6), and reports sensor and plot-point
 * changes to registered listeners. After getInstance, init must run once with a context before any
 * query, because it opens the database and creates the session and the per-table DAOs that every
 * other method uses. Sensor reads go through in-memory caches (the ordered sensor list, the row
 * count and the last looked-up sensor), which insertSensor and deleteSensor keep in step with the
 * table. addOrUpdateSensor is the main write path: it merges incoming readings, trims and appends
 * plot points, and fires observer callbacks. The range setters edit the per-sensor plot settings,
 * and all instance methods synchronize on the single instance.
 */
package ch.hamilton.arcair;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.hamilton.SensorModel.DaoMaster;
import ch.hamilton.SensorModel.DaoSession;
import ch.hamilton.SensorModel.HMG1PlotDataDB;
import ch.hamilton.SensorModel.HMG1PlotDataDBDao;
import ch.hamilton.SensorModel.HMG6PlotDataDB;
import ch.hamilton.SensorModel.HMG6PlotDataDBDao;
import ch.hamilton.SensorModel.PlotSettingsDB;
import ch.hamilton.SensorModel.PlotSettingsDBDao;
import ch.hamilton.SensorModel.SensorDB;
import ch.hamilton.SensorModel.SensorDBDao;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import junit.framework.Assert;

public class DBHandler {
	/**
	 * Log tag used for every message written from this class.
	 */
	private static final String TAG = "DBHandler";
	/**
	 * Preference key for the cap on plot points kept per sensor and series;
	 * getStoredNumberOfMeasurementPoints reads it.
	 */
	private static final String stored_number_of_measurement_points_key = "ch.hamilton.hdmmobile.storedNumberOfMeasurementPointsKey";
	/**
	 * Preference key for the flag read by getTestSensorsInserted and written by
	 * setTestSensorsInserted.
	 */
	private static final String test_sensors_inserted_key = "ch.hamilton.hdmmobile.testSensorsInsertedKey";

	// Singelton
	private static DBHandler sharedInstance;
	/**
	 * Set by the first init call. Later init calls do nothing, so a different context passed later
	 * is ignored.
	 */
	private boolean isInitialized = false;
	/**
	 * Context used to open the database and the shared preferences; it is assigned only once.
	 */
	private Context appContext;

	/**
	 * Source of the random plot values for test sensors. It is created in init, so
	 * addNewTestSensor needs init to have run first.
	 */
	private Random random;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DBHandler() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards. The
	 * instance cannot be used until init has run.
	 */
	public final static DBHandler getInstance() {
		if (DBHandler.sharedInstance == null) {
			DBHandler.sharedInstance = new DBHandler();
		}
		return DBHandler.sharedInstance;
	}

	// database
	private DaoMaster.DevOpenHelper helper;
	private DaoMaster daoMaster;
	/**
	 * Session and DAOs are created once in init and shared by every query. Entities loaded through
	 * them live in this session's identity scope, which is cleared after the bulk plot-data
	 * deletes.
	 */
	private DaoSession daoSession;
	private SensorDBDao sensorDao;
	private PlotSettingsDBDao plotSettingsDao;
	private HMG1PlotDataDBDao hmg1PlotDataDao;
	private HMG6PlotDataDBDao hmg6PlotDataDao;
	/**
	 * Writable database opened in init and wrapped by the DaoMaster.
	 */
	private SQLiteDatabase db;

	// caches

	// sensor
	private List<SensorDB> sensors;
	/**
	 * Query for all sensors ordered by display order. It is built on the first getSensors call and
	 * reused afterwards.
	 */
	private Query<SensorDB> sensorsQuery;
	/**
	 * Count query, built on the first getSensorsCount call that finds no cached count.
	 */
	private CountQuery<SensorDB> sensorsCountQuery;
	/**
	 * Per-address query that is reused while getSensor keeps being asked for lastSensorAddress; it
	 * is rebuilt when the address changes.
	 */
	private Query<SensorDB> lastSensorQuery;
	/**
	 * Sensor last returned by getSensor. It is served without a query when the same address is
	 * asked for again, and deleteSensor clears it when that sensor is removed.
	 */
	private SensorDB lastSensor;
	private String lastSensorAddress;
	/**
	 * Cached row count, null until the first getSensorsCount call. insertSensor and deleteSensor
	 * adjust it by one instead of recounting.
	 */
	private Long sensorsCount;
	// plot settings
	private PlotSettingsDB lastPlotSettings;

	/**
	 * Reads the flag from the app's private preferences file and returns false when it was never
	 * written.
	 */
	private synchronized boolean getTestSensorsInserted() {
		SharedPreferences settings;
		settings = appContext.getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE);
		return settings.getBoolean(DBHandler.test_sensors_inserted_key, false);
	}

	/**
	 * Writes the flag with commit, which writes synchronously before returning.
	 */
	private synchronized void setTestSensorsInserted(boolean inserted) {
		SharedPreferences settings;
		settings = appContext.getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(DBHandler.test_sensors_inserted_key, inserted);
		editor.commit();
	}

	/**
	 * Returns the per-series cap on stored plot points, falling back to
	 * LAConstants.storedMeasurementPointsDefault when unset. addOrUpdateSensor reads it before
	 * each appended point, so a new value takes effect with the next reading.
	 */
	private synchronized int getStoredNumberOfMeasurementPoints() {
		SharedPreferences settings;
		settings = appContext.getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE);
		return settings.getInt(DBHandler.stored_number_of_measurement_points_key, LAConstants.storedMeasurementPointsDefault);
	}

	/**
	 * Stores the cap synchronously. Existing points above a lowered cap are trimmed only when the
	 * next value for that series arrives.
	 */
	private synchronized void setStoredNumberOfMeasurementPoints(int number) {
		SharedPreferences settings;
		settings = appContext.getSharedPreferences("ch.hamilton.arcair.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DBHandler.stored_number_of_measurement_points_key, number);
		editor.commit();
	}

	// OBSERVERS
	private ArrayList<DBHandlerInterface> observers;

	// LISTENER INTERFACE PROCOLL
	public interface DBHandlerInterface {

		/**
		 * Called after a new sensor row is inserted, once any first plot points for it have
		 * already been announced.
		 */
		public void dbHandlerSensorAdded(String address);

		/**
		 * Called once per addOrUpdateSensor call that changed at least one stored field of an
		 * existing sensor.
		 */
		public void dbHandlerSensorUpdated(String address);

		public void dbHandlerAllSensorsUpdated();

		/**
		 * Called after the sensor row, its plot points and the renumbered display orders have been
		 * written.
		 */
		public void dbHandlerSensorDeleted(String address);

		/**
		 * addedData holds only the newly inserted points: a single point per reading from
		 * addOrUpdateSensor, or the whole generated series for a test sensor.
		 */
		public void dbHandlerHMG1PlotDataAdded(String address, List<HMG1PlotDataDB> addedData);

		/**
		 * numberOfPoints counts the oldest points removed. It covers the whole series when the
		 * series was wiped after a name or unit change.
		 */
		public void dbHandlerHMG1PlotDataRemovedFromBeginning(String address, int numberOfPoints);

		public void dbHandlerHMG6PlotDataAdded(String address, List<HMG6PlotDataDB> addedData);

		public void dbHandlerHMG6PlotDataRemovedFromBeginning(String address, int numberOfPoints);

	}

	/**
	 * Opens the "SensorModel" database through greenDAO's DevOpenHelper, builds the session, one
	 * DAO per table and the random source. Only the first call does any of this.
	 */
	public synchronized void init(Context context) {
		if (!this.isInitialized) {
			this.isInitialized = true;
			if (appContext == null) {
				appContext = context;
			}
			this.helper = new DaoMaster.DevOpenHelper(appContext,
					"SensorModel", null);
			this.db = this.helper.getWritableDatabase();
			this.daoMaster = new DaoMaster(this.db);
			this.daoSession = this.daoMaster.newSession();
			this.sensorDao = this.daoSession.getSensorDBDao();
			this.plotSettingsDao = this.daoSession.getPlotSettingsDBDao();
			this.hmg1PlotDataDao = this.daoSession.getHMG1PlotDataDBDao();
			this.hmg6PlotDataDao = this.daoSession.getHMG6PlotDataDBDao();
			this.random = new Random();
		}
	}

	/** Adds an observer to the DBHandler */
	public synchronized void addObserver(DBHandlerInterface observer) {
		// The list is created lazily. A null observer, or one already registered, is ignored, so
		// each observer receives every event once.
		if (this.observers == null) {
			this.observers = new ArrayList<DBHandlerInterface>();
		}
		if (observer != null && !this.observers.contains(observer)) {
			this.observers.add(observer);
		}
	}

	/** Notifies all observers that a sensor has been added */
	private synchronized void notifyObserversSensorAdded(String address) {
		// Callbacks run on the calling thread, in registration order, while this instance's lock
		// is held. The list is iterated directly, so an observer must not add or remove observers
		// from inside a callback.
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerSensorAdded(address);
			}
		}
	}

	/** Notifies all observers that a sensor has been updated */
	private synchronized void notifyObserversSensorUpdated(String address) {
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerSensorUpdated(address);
			}
		}
	}

	/** Notifies all observers that all sensors have been updated */
	private synchronized void notifyObserversAllSensorsUpdated() {
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerAllSensorsUpdated();
			}
		}
	}

	/** Notifies all observers that a sensor has been deleted */
	private synchronized void notifyObserversSensorDeleted(String address) {
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerSensorDeleted(address);
			}
		}
	}

	/** Notifies all observers that new hmg1 data has been added */
	private synchronized void notifyObserversHMG1PlotDataAdded(String address, List<HMG1PlotDataDB> plotData) {
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerHMG1PlotDataAdded(address, plotData);
			}
		}
	}

	/** Notifies all observers that hmg1 data has been removed from beginning */
	private synchronized void notifyObserversHMG1PlotDataRemovedFromBeginning(String address, int numberOfPoints) {
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerHMG1PlotDataRemovedFromBeginning(address, numberOfPoints);
			}
		}
	}

	/** Notifies all observers that new hmg6 data has been added */
	private synchronized void notifyObserversHMG6PlotDataAdded(String address, List<HMG6PlotDataDB> plotData) {
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerHMG6PlotDataAdded(address, plotData);
			}
		}
	}

	/** Notifies all observers that hmg6 data has been removed from beginning */
	private synchronized void notifyObserversHMG6PlotDataRemovedFromBeginning(String address, int numberOfPoints) {
		if (this.observers != null) {
			for (DBHandlerInterface observer : this.observers) {
				observer.dbHandlerHMG6PlotDataRemovedFromBeginning(address, numberOfPoints);
			}
		}
	}

	/** Removes an observer from the DBHandler */
	public synchronized void removeObserver(DBHandlerInterface observer) {
		// An unknown observer, or a list that was never created, is silently ignored.
		if (this.observers != null) {
			if (this.observers.contains(observer)) {
				this.observers.remove(observer);
			}
		}
	}

	/** returns all sensors */
	public synchronized List<SensorDB> getSensors() {
		// Loads the sensors ordered by display order on the first call, then returns that same
		// cached list object without querying again. insertSensor and deleteSensor edit the list
		// in place, so callers holding it see those changes.
		List<SensorDB> sensors;
		if (this.sensors != null) {
			sensors = this.sensors;
		} else {
			if (this.sensorsQuery == null) {
				this.sensorsQuery = this.sensorDao.queryBuilder().orderAsc(SensorDBDao.Properties.DisplayOrder).build();
			}
			this.sensors = this.sensorsQuery.list();
			sensors = this.sensors;
		}
		return sensors;
	}

	/** returns sensor count */
	public synchronized long getSensorsCount() {
		// Counts the rows on the first call only; later calls return the cached value that
		// insertSensor and deleteSensor keep adjusted.
		long sensorCount;
		if (this.sensorsCount != null) {
			sensorCount = this.sensorsCount;
		} else {
			if (this.sensorsCountQuery == null) {
				this.sensorsCountQuery = this.sensorDao.queryBuilder().buildCount();
			}
			this.sensorsCount = this.sensorsCountQuery.count();
			sensorCount = this.sensorsCount;
		}
		return sensorCount;
	}

	/**
	 * Loads a sensor from the db according to the address
	 * Returns null if no sensor with specified address exists
	 */
	public synchronized SensorDB getSensor(String address) {
		// Returns null for a null address, when the DAO is missing because init has not run, or
		// when no row has the address. If several rows share an address, the one with the lowest
		// display order wins.
		SensorDB sensor = null;
		if (address != null) {
			// Cache hit: the previously returned sensor has this address, so no query runs.
			if (this.lastSensor != null && this.lastSensor.getAddress().equals(address)) {
				sensor = this.lastSensor;
			} else { // if no lastSensor exists or the lastSensor.address !=
				// address
				if (this.sensorDao == null) {
					Log.e(DBHandler.TAG, "sensorDao in DBHandler.getSensor() is null");
				} else {
					// The query is rebuilt only when the address differs from the one it was built
					// for. lastSensor is dropped at the same time, so a failed lookup cannot hand
					// back the previous sensor.
					if (this.lastSensorQuery == null
							|| this.lastSensorAddress == null
							|| !this.lastSensorAddress.equals(address)) {
						this.lastSensorQuery = this.sensorDao.queryBuilder()
								.where(SensorDBDao.Properties.Address.eq(address))
								.orderAsc(SensorDBDao.Properties.DisplayOrder)
								.build();
						this.lastSensorAddress = address;
						this.lastSensor = null;
					}
					sensor = null;
					// greenDAO queries are tied to the thread that built them. forCurrentThread
					// returns a copy usable on the calling thread, so the cached query also works
					// when getSensor is called from different threads.
					this.lastSensorQuery = this.lastSensorQuery.forCurrentThread();
					List<SensorDB> sensors = this.lastSensorQuery.list();
					if (sensors != null) {
						if (sensors.size() >= 1) {
							sensor = sensors.get(0);
							this.lastSensor = sensor;
						}
					}
				}
			}
		}
		return sensor;
	}

	/**
	 * Adds a new sensor with the parameters as values to the database
	 * or updates the values of the sensor if it already exists and the current
	 * and the new sensor differ.
	 * 
	 * @param address
	 *            must not be null
	 */
	public synchronized void addOrUpdateSensor(String address, Short visible, Float signalStrength, String name,
			String type, Float HMG1Value,
			String HMG1Unit, Float HMG6Value, String HMG6Unit, String status,
			OperatorLevel operatorLevel, byte[] availCaliPoints,
			byte[] availParamsCoeffs, byte[] availInterfaces,
			String userendFWVersion) {
		// Every parameter except address may be null, which leaves that field unchanged for an
		// existing sensor. The lookup scans the cached list from getSensors, which also makes sure
		// that cache is loaded before insertSensor appends to it.
		Assert.assertNotNull(address);
		SensorDB sensor = null;
		// check if sensor already exists
		List<SensorDB> sensors = this.getSensors();
		if (sensors != null) {
			for (SensorDB aSensor : sensors) {
				if (address.equals(aSensor.getAddress())) {
					sensor = aSensor;
					break;
				}
			}
		}
		// add or update sensor
		Date now = new Date(); // for date entries in plotData table
		// For an existing sensor, each non-null argument is compared with the stored value, and
		// only real differences set aValueChanged, which decides whether the row is written and
		// observers are told. The shared timestamp now gives the HMG1 and HMG6 points of one call
		// equal dates.
		if (sensor != null) { // update sensor if it exists
			Boolean aValueChanged = false;
			// Now check every item if old sensor and new sensor do differ
			if (visible != null) {
				if (sensor.getVisible() != visible) {
					sensor.setVisible(visible);
					aValueChanged = true;
				}
			}
			// A new signal strength is set on the cached object but does not set aValueChanged. It
			// therefore reaches the database only together with some other changed field.
			if (signalStrength != null) {
				if (sensor.getSignalStrength() != signalStrength) {
					sensor.setSignalStrength(signalStrength);
				}
			}
			// Renaming removes all HMG1 and HMG6 points of the sensor. Observers are told how many
			// points were dropped from each series, and nothing is sent for a series that was
			// already empty.
			if (name != null) {
				if (!name.equals(sensor.getName())) {
					sensor.setName(name);
					aValueChanged = true;
					long hmg1PlotDataCount = this.hmg1PlotDataDao.queryBuilder()
							.where(HMG1PlotDataDBDao.Properties.Sensor.eq(sensor.getId()))
							.buildCount().count();
					if (hmg1PlotDataCount >= 1) {
						// The bulk delete runs in SQL and leaves loaded entities attached, so the
						// session is cleared right after. Without this, its identity scope could
						// still hand out deleted points.
						this.hmg1PlotDataDao.queryBuilder().where(HMG1PlotDataDBDao.Properties.Sensor.eq(sensor.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
						this.daoSession.clear();
						Log.i(DBHandler.TAG, "all HMG1Plot Data deleted ("
								+ hmg1PlotDataCount + " entries)");
						this.notifyObserversHMG1PlotDataRemovedFromBeginning(sensor.getAddress(), (int) hmg1PlotDataCount);
					}
					long hmg6PlotDataCount = this.hmg6PlotDataDao.queryBuilder()
							.where(HMG6PlotDataDBDao.Properties.Sensor.eq(sensor.getId()))
							.buildCount().count();
					if (hmg6PlotDataCount >= 1) {
						this.hmg6PlotDataDao.queryBuilder().where(HMG6PlotDataDBDao.Properties.Sensor.eq(sensor.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
						this.daoSession.clear();
						Log.i(DBHandler.TAG, "all HMG6Plot Data deleted ("
								+ hmg6PlotDataCount + " entries)");
						this.notifyObserversHMG6PlotDataRemovedFromBeginning(sensor.getAddress(), (int) hmg6PlotDataCount);
					}
				}
			}
			if (type != null) {
				if (!type.equals(sensor.getType())) {
					sensor.setType(type);
					aValueChanged = true;
				}
			}
			// A new HMG1 unit drops every stored HMG1 point, so the series holds only points
			// recorded after the change. This step runs before the HMG1 value step, so a reading
			// sent together with its new unit becomes the first point of the fresh series.
			if (HMG1Unit != null) {
				if (!HMG1Unit.equals(sensor.getHmg1Unit())) {
					sensor.setHmg1Unit(HMG1Unit);
					// delete all plot data of this sensor because of HMG1Unit
					// change
					long hmg1PlotDataCount = this.hmg1PlotDataDao.queryBuilder()
							.where(HMG1PlotDataDBDao.Properties.Sensor.eq(sensor.getId()))
							.buildCount().count();
					if (hmg1PlotDataCount >= 1) {
						this.hmg1PlotDataDao.queryBuilder().where(HMG1PlotDataDBDao.Properties.Sensor.eq(sensor.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
						this.daoSession.clear();
						Log.i(DBHandler.TAG, "all HMG1Plot Data deleted ("
								+ hmg1PlotDataCount + " entries)");
						this.notifyObserversHMG1PlotDataRemovedFromBeginning(sensor.getAddress(), (int) hmg1PlotDataCount);
					}
					aValueChanged = true;
				}
			}
			// A value is always recorded, even when it equals the previous one, and it always
			// marks the sensor as changed. NaN or infinite readings are stored as 0.0.
			if (HMG1Value != null) {
				if (HMG1Value.isNaN() || HMG1Value.isInfinite()) { // HMG1Value
					// is
					// not
					// valid
					// number
					HMG1Value = 0.0f;
					Log.i(DBHandler.TAG, "HMG1Value was NaN or +- infinity --> 0.0 inserted");
				}
				aValueChanged = true;
				// Points are loaded lazily and sorted oldest first by date, so the first entries
				// are the ones trimmed.
				LazyList<HMG1PlotDataDB> allHMG1PlotData = this.hmg1PlotDataDao.queryBuilder()
						.where(HMG1PlotDataDBDao.Properties.Sensor.eq(sensor.getId()))
						.orderAsc(HMG1PlotDataDBDao.Properties.Date)
						.listLazy();
				if (allHMG1PlotData != null) {
					int hmg1DataSize = allHMG1PlotData.size();
					int storedNumberOfMeasurementPoints = this.getStoredNumberOfMeasurementPoints();
					// Trimming keeps the series at the cap once the new point is appended. With a
					// cap of 100 and 100 stored points, 100 - 100 + 1 = 1 oldest point is deleted,
					// leaving 100 after the insert; with 105 stored, 6 are deleted.
					if (hmg1DataSize >= storedNumberOfMeasurementPoints) {
						int numOfPointsToDelete = hmg1DataSize - storedNumberOfMeasurementPoints + 1;
						List<HMG1PlotDataDB> hmg1PointsToDelete = new LinkedList<HMG1PlotDataDB>();
						for (int i = 0; i < numOfPointsToDelete; i++) {
							HMG1PlotDataDB item = allHMG1PlotData.get(i);
							hmg1PointsToDelete.add(item);
						}
						this.hmg1PlotDataDao.deleteInTx(hmg1PointsToDelete);
						Log.i(DBHandler.TAG, numOfPointsToDelete
										+ " hmg1 points deleted because of oversize ("
										+ storedNumberOfMeasurementPoints + ")");
						this.notifyObserversHMG1PlotDataRemovedFromBeginning(sensor.getAddress(), numOfPointsToDelete);
					}
					// Closing releases the cursor behind the lazy list.
					allHMG1PlotData.close();
				}
				// add to DB
				HMG1PlotDataDB newHMG1Point = new HMG1PlotDataDB(null, now, HMG1Value,
						sensor.getId());
				// Insert point
				this.hmg1PlotDataDao.insert(newHMG1Point);
				// update sensor-object
				sensor.resetHmg1PlotData();
				// resetHmg1PlotData drops the sensor's cached to-many list, so the next
				// getHmg1PlotData reloads it including the new point. Observers receive only that
				// one new point.
				List<HMG1PlotDataDB> insertedHMG1DataList = new ArrayList<HMG1PlotDataDB>(1);
				insertedHMG1DataList.add(newHMG1Point);
				this.notifyObserversHMG1PlotDataAdded(sensor.getAddress(), insertedHMG1DataList);
				// The latest value, zeroed if it was invalid, is stored on the sensor and written
				// by updateSensor below.
				sensor.setHmg1Value(HMG1Value);
			}
			// Same rule as for HMG1: a unit change wipes only the HMG6 series, and it runs before
			// the HMG6 value is appended.
			if (HMG6Unit != null) {
				if (!HMG6Unit.equals(sensor.getHmg6Unit())) {
					sensor.setHmg6Unit(HMG6Unit);
					// delete all plot data of this sensor because of HMG6Unit
					// change
					long hmg6PlotDataCount = this.hmg6PlotDataDao.queryBuilder()
							.where(HMG6PlotDataDBDao.Properties.Sensor.eq(sensor.getId()))
							.buildCount().count();
					if (hmg6PlotDataCount >= 1) {
						this.hmg6PlotDataDao.queryBuilder().where(HMG6PlotDataDBDao.Properties.Sensor.eq(sensor.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
						this.daoSession.clear();
						Log.i(DBHandler.TAG, "all HMG6Plot Data deleted ("
								+ hmg6PlotDataCount + " entries)");
						this.notifyObserversHMG6PlotDataRemovedFromBeginning(sensor.getAddress(), (int) hmg6PlotDataCount);
					}
					aValueChanged = true;
				}
			}
			// Same steps as for HMG1: zero an invalid reading, trim to the cap, insert one point
			// dated now, reset the sensor's list and announce the single point.
			if (HMG6Value != null) {
				if (HMG6Value.isNaN() || HMG6Value.isInfinite()) { // HMG6Value
																	// is not
																	// valid
																	// number
					HMG6Value = 0.0f;
					Log.i(DBHandler.TAG, "HMG6Value was NaN or +- infinity --> 0.0 inserted");
				}
				aValueChanged = true;
				LazyList<HMG6PlotDataDB> allHMG6PlotData = this.hmg6PlotDataDao.queryBuilder()
						.where(HMG6PlotDataDBDao.Properties.Sensor.eq(sensor.getId()))
						.orderAsc(HMG6PlotDataDBDao.Properties.Date)
						.listLazy();
				if (allHMG6PlotData != null) {
					int hmg6DataSize = allHMG6PlotData.size();
					int storedNumberOfMeasurementPoints = this.getStoredNumberOfMeasurementPoints();
					if (hmg6DataSize >= storedNumberOfMeasurementPoints) {
						int numOfPointsToDelete = hmg6DataSize - storedNumberOfMeasurementPoints + 1;
						List<HMG6PlotDataDB> hmg6PointsToDelete = new LinkedList<HMG6PlotDataDB>();
						for (int i = 0; i < numOfPointsToDelete; i++) {
							HMG6PlotDataDB item = allHMG6PlotData.get(i);
							hmg6PointsToDelete.add(item);
						}
						this.hmg6PlotDataDao.deleteInTx(hmg6PointsToDelete);
						Log.i(DBHandler.TAG, numOfPointsToDelete
										+ " hmg6 points deleted because of oversize ("
										+ storedNumberOfMeasurementPoints + ")");
						this.notifyObserversHMG6PlotDataRemovedFromBeginning(sensor.getAddress(), numOfPointsToDelete);
					}
					allHMG6PlotData.close();
				}
				// add to DB
				HMG6PlotDataDB newHMG6Point = new HMG6PlotDataDB(null, now, HMG6Value,
						sensor.getId());
				// Insert point
				this.hmg6PlotDataDao.insert(newHMG6Point);
				// update sensor-object
				sensor.resetHmg6PlotData();
				List<HMG6PlotDataDB> insertedHMG6DataList = new ArrayList<HMG6PlotDataDB>(1);
				insertedHMG6DataList.add(newHMG6Point);
				this.notifyObserversHMG6PlotDataAdded(sensor.getAddress(), insertedHMG6DataList);
				sensor.setHmg6Value(HMG6Value);
			}
			if (status != null) {
				if (!status.equals(sensor.getStatus())) {
					sensor.setStatus(status);
					aValueChanged = true;
				}
			}
			if (operatorLevel != null) {
				// Byte arrays are compared by content with Arrays.equals, so an equal code passed
				// in a new array does not count as a change; the checks below work the same way.
				if (!Arrays.equals(sensor.getOperatorLevelCode(), operatorLevel.code)) {
					sensor.setOperatorLevelCode(operatorLevel.code);
					aValueChanged = true;
				}
			}
			if (availCaliPoints != null) {
				if (!Arrays.equals(sensor.getAvailCaliPoints(), availCaliPoints)) {
					sensor.setAvailCaliPoints(availCaliPoints);
					aValueChanged = true;
				}
			}
			if (availParamsCoeffs != null) {
				if (!Arrays.equals(sensor.getAvailParamsCoeffs(), availParamsCoeffs)) {
					sensor.setAvailParamsCoeffs(availParamsCoeffs);
					aValueChanged = true;
				}
			}
			if (availInterfaces != null) {
				if (!Arrays.equals(sensor.getAvailInterfaces(), availInterfaces)) {
					sensor.setAvailInterfaces(availInterfaces);
					aValueChanged = true;
				}
			}
			if (userendFWVersion != null) {
				if (!userendFWVersion.equals(sensor.getUserendFWVersion())) {
					sensor.setUserendFWVersion(userendFWVersion);
					aValueChanged = true;
				}
			}
			// update sensor in db if any value has changed
			if (aValueChanged) {
				// Only a changed sensor is written and announced. The plot-point notifications
				// above have already gone out by this point.
				this.updateSensor(sensor);
				this.notifyObserversSensorUpdated(sensor.getAddress());
			}
		} else { // sensor doesn't exists yet --> insert into DB
			// For a new sensor, its default plot settings row is inserted first so that its id can
			// be stored as the sensor's foreign key.
			PlotSettingsDB plotSettings = this.insertDefaultPlotSettings(now);
			// create DB entry with sensor data
			SensorDB newSensor = new SensorDB(null, availCaliPoints, availInterfaces, availParamsCoeffs,
					(short) this.getSensorsCount(), HMG1Unit, HMG1Value, HMG6Unit, HMG6Value, name,
					operatorLevel == null ? null : operatorLevel.code,
					address, signalStrength, status, type, visible, userendFWVersion, plotSettings.getId());
			// The display order is the current count, which places the sensor last: with sensors
			// ordered 0, 1, 2 it gets 3. insertSensor fills in the generated id that the plot
			// points below reference.
			this.insertSensor(newSensor);
			// Insert also position in plotData
			if (HMG1Value != null) {
				if (HMG1Value.isNaN() || HMG1Value.isInfinite()) { // HMG1Value
					// is
					// not
					// valid
					// number
					HMG1Value = 0.0f;
					Log.i(DBHandler.TAG, "HMG1Value was NaN or +- infinity --> 0.0 inserted");
				}
				HMG1PlotDataDB newHMG1PlotData = new HMG1PlotDataDB(null, now,
						HMG1Value,
						newSensor.getId());
				// Insert point
				this.hmg1PlotDataDao.insert(newHMG1PlotData);
				// Update sensor-object
				newSensor.resetHmg1PlotData();
				List<HMG1PlotDataDB> insertedHMG1DataList = new ArrayList<HMG1PlotDataDB>(1);
				insertedHMG1DataList.add(newHMG1PlotData);
				this.notifyObserversHMG1PlotDataAdded(address, insertedHMG1DataList);
			}
			if (HMG6Value != null) {
				if (HMG6Value.isNaN() || HMG6Value.isInfinite()) { // HMG6Value
					// is
					// not
					// valid
					// number
					HMG6Value = 0.0f;
					Log.i(DBHandler.TAG, "HMG6Value was NaN or +- infinity --> 0.0 inserted");
				}
				HMG6PlotDataDB newHMG6PlotData = new HMG6PlotDataDB(null, now,
						HMG6Value,
						newSensor.getId());
				// Insert point
				this.hmg6PlotDataDao.insert(newHMG6PlotData);
				// Update sensor-object
				newSensor.resetHmg6PlotData();
				List<HMG6PlotDataDB> insertedHMG6DataList = new ArrayList<HMG6PlotDataDB>(1);
				insertedHMG6DataList.add(newHMG6PlotData);
				this.notifyObserversHMG6PlotDataAdded(address, insertedHMG6DataList);
			}
			Log.d(DBHandler.TAG, "Inserted new sensor");
			// The add notification comes after the plot-point notifications for the new sensor.
			this.notifyObserversSensorAdded(address);
		}
	}

	/**
	 * Adds a new test sensor and test plot values to the database
	 */
	public synchronized void addNewTestSensor() {
		// look for free address
		List<String> sensorNamesList = new ArrayList<String>();
		// Collects the names and addresses already in use so the test sensor gets the first free
		// one of each.
		List<String> sensorAddressesList = new ArrayList<String>();
		List<SensorDB> sensors = this.getSensors();
		for (SensorDB sensor : sensors) {
			String name = sensor.getName();
			String address = sensor.getAddress();
			if (name != null) {
				sensorNamesList.add(name);
			}
			if (address != null) {
				sensorAddressesList.add(address);
			}
		}
		// test sensor parameters
		String newName;
		String newAddress;
		String userFwVersion = "ODOUM041";
		long addressNumber;
		Boolean newNameFound = false;
		// look for for free address
		newAddress = "00:00:00:00:00:00";
		// Tries addresses built from 0 upwards. The first test sensor gets 00:00:00:00:00:00, the
		// next 00:00:00:00:00:01, and so on, skipping any address already in use.
		for (addressNumber = 0; addressNumber <= 999999999999L; addressNumber++) {
			newAddress = DBHandler.longToAddressString(addressNumber);
			// check if address already exists
			if (!sensorAddressesList.contains(newAddress)) {
				break;
			}
		}
		// look for free name
		newName = HDMmobileApp.getContext().getString(R.string.dbhandler_test_sensor_name) + " ";
		// The name is the localized test-sensor name plus a space and the lowest number from 1 up
		// not yet used; for example, the suffix becomes 2 when the suffix 1 exists.
		int j = 1;
		while (!newNameFound) {
			String currentNewName = newName + j;
			if (!sensorNamesList.contains(currentNewName)) {
				newName = currentNewName;
				newNameFound = true;
				break;
			}
			j++;
		}
		// create measure points for plot
		Date[] dates = new Date[LAConstants.testSensorMeasurementPoints];
		float[] hmg1Values = new float[LAConstants.testSensorMeasurementPoints];
		float[] hmg6Values = new float[LAConstants.testSensorMeasurementPoints];
		Date now = new Date();

		// Points are spaced 5 seconds apart starting now, so point i is dated now plus 5·i
		// seconds. Because nextFloat returns values in [0, 1), HMG1 values fall in [80, 150) and
		// HMG6 values in [0, 100).
		for (int i = 0; i < LAConstants.testSensorMeasurementPoints; i++) {
			dates[i] = DBHandler.addSeconds(now, 5 * i);
			float nextHMG1Value = 80.0f + this.random.nextFloat() * 70.0f;
			hmg1Values[i] = nextHMG1Value;
			float nextHMG6Value = this.random.nextFloat() * 100;
			hmg6Values[i] = nextHMG6Value;
		}
		// Insert new sensor
		PlotSettingsDB plotSettings = this.insertDefaultPlotSettings(now);
		byte[] operatorLevelCode = null;
		// The first entry of orderedOperatorLevels is used; with an empty array the code stays
		// null.
		if (LAConstants.orderedOperatorLevels.length >= 1) {
			OperatorLevel userLevel = LAConstants.orderedOperatorLevels[0];
			operatorLevelCode = userLevel.code;
		}
		// The sensor's current values are the last generated points. Its display order is the list
		// size before insertion, which places it last.
		SensorDB sensor = new SensorDB(null, null, null, null,
				(short) sensors.size(),
				HDMmobileApp.getContext().getString(R.string.dbhandler_test_sensor_hmg1unit),
				hmg1Values[hmg1Values.length - 1],
				HDMmobileApp.getContext().getString(R.string.dbhandler_test_sensor_hmg6unit),
				hmg6Values[hmg6Values.length - 1], newName,
				operatorLevelCode, newAddress, 0.0f,
				"red", "DO", (short) 5, userFwVersion, plotSettings.getId());
		this.insertSensor(sensor);
		// insert plotdata for sensor
		// insert all hmg values per plot
		List<HMG1PlotDataDB> hmg1PlotDataList = sensor.getHmg1PlotData();
		// These to-many lists are fetched before the points are inserted and then extended by hand
		// below. This keeps the sensor's cached lists matching the database without another load.
		List<HMG6PlotDataDB> hmg6PlotDataList = sensor.getHmg6PlotData();
		HMG1PlotDataDB[] newHMG1PlotDataArray = new HMG1PlotDataDB[LAConstants.testSensorMeasurementPoints];
		HMG6PlotDataDB[] newHMG6PlotDataArray = new HMG6PlotDataDB[LAConstants.testSensorMeasurementPoints];
		for (int i = 0; i < LAConstants.testSensorMeasurementPoints; i++) {
			newHMG1PlotDataArray[i] = new HMG1PlotDataDB(null, dates[i],
					hmg1Values[i], sensor.getId());
			newHMG6PlotDataArray[i] = new HMG6PlotDataDB(null, dates[i],
					hmg6Values[i], sensor.getId());
		}
		// Each series is inserted in one transaction.
		this.hmg1PlotDataDao.insertInTx(newHMG1PlotDataArray);
		this.hmg6PlotDataDao.insertInTx(newHMG6PlotDataArray);
		// update sensor-object
		for (int i = 0; i < LAConstants.testSensorMeasurementPoints; i++) {
			hmg1PlotDataList.add(newHMG1PlotDataArray[i]);
			hmg6PlotDataList.add(newHMG6PlotDataArray[i]);
		}
		Log.d(DBHandler.TAG, "Inserted 100 measurement points");
		// Observers get the whole generated series in one callback per series.
		this.notifyObserversHMG1PlotDataAdded(newAddress, hmg1PlotDataList);
		this.notifyObserversHMG6PlotDataAdded(newAddress, hmg6PlotDataList);
		// sensors is the cached list that insertSensor appended to, so this count includes the new
		// sensor.
		Log.d(DBHandler.TAG, "There are now " + sensors.size() + " sensors in the db");
	}

	/**
	 * Adjusts the cached count first; if no count is cached, getSensorsCount queries the table
	 * before the row exists. It then inserts the row so greenDAO assigns its id, and appends it to
	 * the cached list. The list must already be loaded before the insert, and both callers load it
	 * through getSensors first.
	 */
	private synchronized void insertSensor(SensorDB sensor) {
		if (sensor != null) {
			this.sensorsCount = this.getSensorsCount() + 1;
			this.sensorDao.insert(sensor);
			this.getSensors();
			this.sensors.add(sensor);
			Log.d(DBHandler.TAG, "Inserted new sensor, ID: "
					+ sensor.getId() + " and display order: " + sensor.getDisplayOrder());
		}
	}

	/**
	 * Writes all columns of the sensor row; a null argument is ignored.
	 */
	private synchronized void updateSensor(SensorDB sensor) {
		if (sensor != null) {
			this.sensorDao.update(sensor);
		}
	}

	/**
	 * Keeps the caches in step: the count drops by one, the object is removed from the cached
	 * list, and lastSensor is cleared when it has the same address. The plot points are deleted
	 * before the sensor row.
	 */
	public synchronized void deleteSensor(SensorDB sensor) {
		if (sensor != null) {
			this.sensorsCount = this.getSensorsCount() - 1;
			this.getSensors();
			this.sensors.remove(sensor);
			String sensorName = sensor.getName();
			String address = sensor.getAddress();
			if (this.lastSensor != null
					&& this.lastSensor.getAddress() != null
					&& this.lastSensor.getAddress().equals(address)) {
				this.lastSensor = null;
			}
			// The sensor's plot points go with it.
			this.hmg1PlotDataDao.deleteInTx(sensor.getHmg1PlotData());
			this.hmg6PlotDataDao.deleteInTx(sensor.getHmg6PlotData());
			this.sensorDao.delete(sensor);
			Log.d(DBHandler.TAG, "Sensor deleted: " + sensorName);
			// update display order
			short i = 0;
			// Display orders are renumbered 0 to n-1 in the cached list's order and written in one
			// transaction. For example, orders 0, 1, 2, 3 with 1 deleted become 0, 1, 2.
			for (SensorDB aSensor : this.sensors) {
				aSensor.setDisplayOrder(i);
				i++;
			}
			this.sensorDao.updateInTx(this.sensors);
			this.notifyObserversSensorDeleted(address);
		}
	}

	/**
	 * Returns null for a null sensor or one without an address. Otherwise it resolves the sensor's
	 * plot-settings relation. A sensor with no settings gets a fresh default row, which is linked
	 * and saved, so the caller receives a stored settings object to edit.
	 */
	public synchronized PlotSettingsDB getPlotSettingsForSensor(SensorDB sensor) {
		PlotSettingsDB plotSettings = null;
		if (sensor != null && sensor.getAddress() != null) {
			if (this.lastPlotSettings != null && this.lastPlotSettings.getId().longValue() == sensor.getPlotSettings()) {
				plotSettings = this.lastPlotSettings;
			} else {
				plotSettings = sensor.getPlotSettingsDB();
				if (plotSettings == null) { // no plot settings assigned to the
											// specified sensor
					plotSettings = this.insertDefaultPlotSettings(new Date());
					sensor.setPlotSettings(plotSettings.getId());
					updateSensor(sensor);
				}
			}
		}
		return plotSettings;
	}

	/**
	 * Inserts a settings row filled from the LAConstants defaults, with refDate as its reference
	 * date, and returns it with the generated id set.
	 */
	private synchronized PlotSettingsDB insertDefaultPlotSettings(Date refDate) {
		// Insert plotSettings of new sensor
		PlotSettingsDB plotSettings = new PlotSettingsDB(
				null,
				LAConstants.default_autoscale,
				LAConstants.default_timeStartSinceNow, LAConstants.default_HMG6_Start, LAConstants.default_HMG1_Start,
				LAConstants.default_timeInterval, LAConstants.default_HMG1_Length, LAConstants.default_HMG6_Length, refDate);
		this.plotSettingsDao.insert(plotSettings);
		Log.d(DBHandler.TAG, "Inserted new plotSettings, ID: " + plotSettings.getId());
		return plotSettings;
	}

	/**
	 * Persists edited settings; a null argument is only logged.
	 */
	private synchronized void updatePlotSettings(PlotSettingsDB plotSettings) {

		if (plotSettings == null) {
			Log.e(DBHandler.TAG, "can't update plot settings: invalid argument");
		} else {
			this.plotSettingsDao.update(plotSettings);
			Log.d(DBHandler.TAG, "PlotSettings updated " + plotSettings.toString());
		}
	}

	/**
	 * The settings come from getPlotSettingsForSensor, so a sensor without settings gets default
	 * ones before the flag is written.
	 */
	public synchronized void setAutoscale(SensorDB sensor, boolean autoscale) {
		PlotSettingsDB plotSettings = this.getPlotSettingsForSensor(sensor);
		if (plotSettings == null) {
			Log.e(DBHandler.TAG, "can't set autoscale: invalid sensor");
		} else {
			plotSettings.setAutoscale(autoscale);
			this.updatePlotSettings(plotSettings);
		}
	}

	/**
	 * Stores the start and the width of the time axis: min 10 and max 70 give location 10 and
	 * scale 60. A range with width 0 or less is rejected with a log entry.
	 */
	public synchronized void setTimeRange(SensorDB sensor, double minimumValue, double maximumValue) {
		double size = maximumValue - minimumValue;
		if (size <= 0) {
			Log.e(DBHandler.TAG, "can't set time range: invalid range");
		} else {
			PlotSettingsDB plotSettings = this.getPlotSettingsForSensor(sensor);
			if (plotSettings == null) {
				Log.e(DBHandler.TAG, "can't set time range: invalid sensor");
			} else {
				plotSettings.setGraphRangeXLocation(minimumValue);
				plotSettings.setGraphScaleX(size);
				this.updatePlotSettings(plotSettings);
			}
		}
	}

	/**
	 * HMG_1 writes the Y axis and HMG_6 the second Y axis, each as start and width as in
	 * setTimeRange. Any other value is logged and nothing is saved.
	 */
	public synchronized void setHMGRange(SensorDB sensor, LAConstants.HMG hmg, double minimumValue, double maximumValue) {
		double size = maximumValue - minimumValue;
		if (size <= 0) {
			Log.e(DBHandler.TAG, "can't set HMG range: invalid range");
		} else {
			PlotSettingsDB plotSettings = this.getPlotSettingsForSensor(sensor);
			if (plotSettings == null) {
				Log.e(DBHandler.TAG, "can't set HMG range: invalid sensor");
			} else {
				if (hmg == LAConstants.HMG.HMG_1) {
					plotSettings.setGraphRangeYLocation(minimumValue);
					plotSettings.setGraphScaleY(size);
				} else if (hmg == LAConstants.HMG.HMG_6) {
					plotSettings.setGraphRangeY2Location(minimumValue);
					plotSettings.setGraphScaleY2(size);
				} else {
					Log.e(DBHandler.TAG, "can't set HMG range: unknown HMG");
					return;
				}
				this.updatePlotSettings(plotSettings);
			}
		}
	}

	/**
	 * Unlike setTimeRange and setHMGRange, the maximum arguments are stored directly as the scale
	 * values rather than as max minus min: for X from 10 to 70 the scale becomes 70. Only the
	 * three maxima are checked, and each must be above zero.
	 */
	public synchronized void setPlotRange(SensorDB sensor,
			double minimumXValue, double maximumXValue,
			double minimumHMGValue, double maximumHMGValue,
			double minimumHMG6Value, double maximumHMG6Value) {
		if (maximumXValue <= 0.0
				|| maximumHMGValue <= 0.0
				|| maximumHMG6Value <= 0.0) {
			Log.e(DBHandler.TAG, "can't set plot range: invalid range");
		} else {
			PlotSettingsDB plotSettings = this.getPlotSettingsForSensor(sensor);
			if (plotSettings == null) {
				Log.e(DBHandler.TAG, "can't set plot range: invalid sensor");
			} else {
				plotSettings.setGraphRangeXLocation(minimumXValue);
				plotSettings.setGraphScaleX(maximumXValue);
				plotSettings.setGraphRangeYLocation(minimumHMGValue);
				plotSettings.setGraphScaleY(maximumHMGValue);
				plotSettings.setGraphRangeY2Location(minimumHMG6Value);
				plotSettings.setGraphScaleY2(maximumHMG6Value);
				this.updatePlotSettings(plotSettings);
			}
		}
	}

	/**
	 * returns an address string (format: 00:00:00:00:00:99) made of the
	 * decimal digits of value, two per group;
	 * value must be between 0 and 999999999999, otherwise null is returned
	 */
	private static synchronized String longToAddressString(long value) {
		// Splits value into base-100 digit pairs from the right: 123456 gives 56, then 34, then
		// 12, then 00 for the rest, so the result is 00:00:00:12:34:56. Each pair is padded to two
		// characters, and 0 yields 00:00:00:00:00:00.
		String addressString = null;
		if (value >= 0 && value <= 999999999999L) { // check if value is in
													// valid range
			long rest = value;
			// Once rest reaches 0 it stays 0, so the remaining higher groups come out as 00.
			if (rest != 0) {
				rest /= 100;
			}
			String lastByte = Long.toString(value - (rest * 100));
			if (lastByte.length() < 2) {
				lastByte = "0" + lastByte;
			}
			addressString = lastByte;
			long valueOfNextByte;
			for (int i = 1; i < 6; i++) {
				valueOfNextByte = rest;
				if (rest != 0) {
					rest /= 100;
				}
				lastByte = Long.toString(valueOfNextByte - (rest * 100));
				if (lastByte.length() < 2) {
					lastByte = "0" + lastByte;
				}
				lastByte += ":";
				addressString = lastByte + addressString;
			}
		}
		return addressString;
	}

	/**
	 * returns the date value of the specified date afterincreased by the
	 * specifed number of seconds
	 */
	private static synchronized Date addSeconds(Date date, int sec) {
		// Uses a Calendar in the default time zone; a negative sec moves the date back.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.SECOND, sec);
		return cal.getTime();
	}
}
