/*
 * Abstract BLE device that tracks a connection state machine, a connect timeout with an attempt
 * limit, the set of characteristics with notifications on, and one observer. Subclasses do the
 * transport work and call the protected helpers: startConnectTimeout and stopConnectTimeout around
 * a connection attempt, sensorConnectedAndReady once discovery is done, and the notifyObservers
 * methods for each event. Most notifications are posted to the main looper and check the observer
 * when they run, so a callback is dropped if the observer was removed in between. The two query
 * methods instead call the observer at once, on the caller's thread.
 */
package ch.hamilton.arcair.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.bluekitchen.btstack.Packet;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class LABLEDevice {
	// --------------------------------------------------------------------------------
	// state machine and debugging constants
	// --------------------------------------------------------------------------------
	private static final String TAG = "LABLEDevice";
	/**
	 * isConnected counts CONNECTED through CHARACTERISTIC_WRITE as connected; CONNECTING,
	 * DISCONNECTING and DISCONNECTED are not.
	 */
	protected enum LABLEDEVICE_STATE {
		CONNECTING, // is connecting
		CONNECTED, // just connected
		SERVICES_COMPLETE, // discovery of all services completed
		CHARACTERISTIC_COMPLETE, // discovery of all characteristics completed
		CHARACTERISTIC_READ, // read characteristic value
		CHARACTERISTIC_WRITE, // write characteristic value
		DISCONNECTING, // in the process of disconnecting from the BLE device
		DISCONNECTED,
	};

	// --------------------------------------------------------------------------------
	// data
	// --------------------------------------------------------------------------------

	protected final Context appContext;
	/**
	 * Null until the first state is set; setConnectionState never stores null.
	 */
	private LABLEDEVICE_STATE connectionState;
	/**
	 * The single observer; addObserver refuses a second one until removeObserver clears this
	 * field.
	 */
	private LABLEDeviceInterface observer;

	// handles
	protected final Handler mainHandler;
	/**
	 * Created on the main looper when a timeout is first posted, and set back to null by
	 * stopConnectTimeout, so the next start builds a new handler.
	 */
	protected Handler connectTimeoutHandler;
	/**
	 * Cached Runnable from the subclass factory, so the same instance is posted for every attempt.
	 */
	private Runnable connectTimeoutRunnable;

	// --------------------------------------------------------------------------------
	// connect
	// --------------------------------------------------------------------------------

	private int connectAttempts = 0;
	/**
	 * Cleared, together with connectedBeforeCrashing, by HamiltonDevice; this class only reads
	 * them.
	 */
	protected boolean connectedBeforeEnteringBackground = false;
	protected boolean connectedBeforeCrashing = false;
	protected boolean shouldDisconnect = false;

	/**
	 * Timeout in seconds; startConnectTimeout multiplies it by 1000 and truncates to milliseconds,
	 * so 2.5f gives 2500 ms.
	 */
	protected abstract float getConnectTimeout();

	/**
	 * When false, startConnectTimeout neither counts the attempt nor posts a timeout.
	 */
	protected abstract boolean getConnectTimeoutBool();

	/**
	 * Maximum number of timeouts posted before sensorConnectedAndReady resets the counter.
	 */
	protected abstract int getConnectAttempts();

	/**
	 * Factory for the timeout action; it is called once, the first time a timeout is posted.
	 */
	protected abstract Runnable connectTimeoutRunnable();

	// --------------------------------------------------------------------------------
	// not connected store properties
	// --------------------------------------------------------------------------------

	protected String currentCharacteristicUUID;
	/**
	 * Null while no notification is on; the start and stop methods create it with the first UUID
	 * and drop it after the last one is removed.
	 */
	protected List<String> notifiedCharacteristicUUIDs;

	// --------------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------------
	protected LABLEDevice(final Context appContext) {
		// The Handler is bound to the main looper whatever thread runs this constructor, so
		// runOnUIThread always posts to the UI thread.
		this.appContext = appContext;
		// handles
		mainHandler = new Handler(appContext.getMainLooper());
	}

	// --------------------------------------------------------------------------------
	// equals
	// --------------------------------------------------------------------------------

	@Override
	public abstract boolean equals(Object o);

	@Override
	public abstract int hashCode();

	// --------------------------------------------------------------------------------
	// property connection state
	// --------------------------------------------------------------------------------

	protected LABLEDEVICE_STATE getConnectionState() {
		return connectionState;
	}

	protected void setConnectionState(LABLEDEVICE_STATE newState) {
		// A null argument is stored as DISCONNECTED, which keeps the switch in
		// printConnectionState from meeting a null state after this call.
		connectionState = newState != null ? newState : LABLEDEVICE_STATE.DISCONNECTED;
		printConnectionState();
	}

	private void printConnectionState() {
		String stateString = "";
		switch (connectionState) {
		case DISCONNECTED:
			stateString = "DISCONNECTED";
			break;
		case CONNECTING:
			stateString = "CONNECTING";
			break;
		case CONNECTED:
			stateString = "CONNECTED";
			break;
		case SERVICES_COMPLETE:
			stateString = "SERVICES_COMPLETE";
			break;
		case CHARACTERISTIC_COMPLETE:
			stateString = "CHARACTERISTIC COMPLETE";
			break;
		case CHARACTERISTIC_READ:
			stateString = "CHARACTERISTIC_READ";
			break;
		case CHARACTERISTIC_WRITE:
			stateString = "CHARACTERISTIC_WRITE";
			break;
		case DISCONNECTING:
			stateString = "DISCONNECTING";
			break;
		default:
		}
		// Devices without an address are logged under the label "unknown device" instead.
		if (getAddress() != null) {
			Log.d(TAG, getAddress() + " " + stateString);
		} else {
			Log.d(TAG, "unknown device: " + stateString);
		}
	}

	public boolean isConnected() {
		boolean isConnected = false;
		// No state has been set yet before the first transition, so this reports false in that
		// case.
		if (connectionState != null) {
			switch (connectionState) {
			case CONNECTED:
			case SERVICES_COMPLETE:
			case CHARACTERISTIC_COMPLETE:
			case CHARACTERISTIC_READ:
			case CHARACTERISTIC_WRITE:
				isConnected = true;
				break;
			default:
				break;
			}
		}
		return isConnected;
	}

	public boolean getConnectedBeforeEnteringBackground() {
		return connectedBeforeEnteringBackground;
	}

	public boolean getConnectedBeforeCrashing() {
		return connectedBeforeCrashing;
	}

	protected boolean sensorConnectedAndReady() {
		boolean connectedAndReady = false;
		// Asks the observer synchronously; without an observer, or if it answers false, the state
		// and counter stay unchanged and this returns false.
		if (getConnectedAndReadyFromObserver()) {
			// Assigned directly rather than through setConnectionState, so the log call below is
			// the only logging for this change.
			connectionState = LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE;
			// reset connect attempt counter
			connectAttempts = 0;
			Log.d(TAG, "Connected to BLE device and ready " + getAddress());
			printConnectionState();
			connectedAndReady = true;
			notifyObserversConnectedAndReady();
		}
		return connectedAndReady;
	}

	// --------------------------------------------------------------------------------
	// connect timeout
	// --------------------------------------------------------------------------------

	protected void startConnectTimeout() {
		if (getConnectTimeoutBool()) {
			// Counts every call while timeouts are enabled. With getConnectAttempts() returning 3,
			// calls one to three post a timeout, and on the fourth the counter is 4 > 3, so none
			// is posted.
			connectAttempts++;
			if (connectAttempts > getConnectAttempts()) {
				Log.d(TAG, "max number of connect attempts reached - no connect timeout added");
				printConnectionState();
			} else {
				if (connectTimeoutHandler == null) {
					connectTimeoutHandler = new Handler(appContext.getMainLooper());
				}

				// postDelayed adds another copy of the cached Runnable, so a second start before
				// stopConnectTimeout leaves two timeouts pending.
				connectTimeoutHandler.postDelayed(getConnectTimeoutRunnable(),
				    (long) (getConnectTimeout() * 1000));
			}
		}
	}

	private Runnable getConnectTimeoutRunnable() {
		if (connectTimeoutRunnable == null) {
			connectTimeoutRunnable = connectTimeoutRunnable();
		}
		return connectTimeoutRunnable;
	}

	protected void stopConnectTimeout() {
		if (connectTimeoutHandler != null) {
			// A null token removes every pending callback and message on this handler, not only
			// the timeout Runnable.
			connectTimeoutHandler.removeCallbacksAndMessages(null);
			connectTimeoutHandler = null;
		}
	}

	// --------------------------------------------------------------------------------
	// services & characteristic
	// --------------------------------------------------------------------------------

	// override abstract in derived
	public abstract Object getServiceWithUUID(String serviceUUID);

	public abstract Object getCharacteristicWithUUID(String characteristicUUID);

	// notifications recieve
	public void startNotificationsForCharacteristicWithUUID(String characteristicUUID) {
		// The characteristic must already be discovered, since the subclass lookup has to return
		// non-null; otherwise the assertion throws.
		Assert.assertNotNull("no characteristic with this uuid discovered",
		    getCharacteristicWithUUID(characteristicUUID));
		if (notifiedCharacteristicUUIDs == null) {
			notifiedCharacteristicUUIDs = new ArrayList<String>(1);
			notifiedCharacteristicUUIDs.add(characteristicUUID);
		} else {
			// Enabling the same UUID twice fails this assertion, so the list never holds
			// duplicates.
			Assert.assertTrue("notifications are already turned on for this characteristic",
			    notifiedCharacteristicUUIDs.contains(characteristicUUID) == false);
			notifiedCharacteristicUUIDs.add(characteristicUUID);
		}
	}

	public void stopNotificationsForCharacteristicWithUUID(String characteristicUUID) {
		// Both assertions throw if the UUID was never enabled, including when the list is null.
		Assert.assertNotNull("no characteristics are enabled for notifications",
		    notifiedCharacteristicUUIDs);
		Assert.assertTrue("this characteristic is not enabled for notifications",
		    notifiedCharacteristicUUIDs.contains(characteristicUUID));
		notifiedCharacteristicUUIDs.remove(characteristicUUID);
		// Setting the empty list back to null keeps "null means none" true for the other methods.
		if (notifiedCharacteristicUUIDs.size() == 0) {
			notifiedCharacteristicUUIDs = null;
		}
	}

	public void stopNotificationsForAllCharacteristics() {
		if (notifiedCharacteristicUUIDs != null) {
			// Iterates over a copy because each stop removes from the list and sets it to null
			// after the last UUID.
			List<String> copy = new ArrayList<String>(notifiedCharacteristicUUIDs);
			for (String characteristicUUID : copy) {
				stopNotificationsForCharacteristicWithUUID(characteristicUUID);
			}
		}
	}

	// --------------------------------------------------------------------------------
	// device API
	// --------------------------------------------------------------------------------
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public abstract void connect();

	protected boolean readCharacteristic(String characteristicUUID) {
		Log.d(TAG, "readValueForCharacteristic device " + getAddress());
		// Shared with writeCharacteristic; the most recent read or write request sets which UUID
		// is current.
		currentCharacteristicUUID = characteristicUUID;
		setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_READ);
		return true;
	}

	protected abstract boolean writeCharacteristicAuto(String characteristicUUID, byte[] value);

	/**
	 * Records the UUID and switches to CHARACTERISTIC_WRITE; withResponse and value are unused
	 * here, and it always returns true.
	 */
	protected boolean writeCharacteristic(String characteristicUUID, byte[] value,
	    boolean withResponse) {
		Log.d(TAG, "writeValueForCharacteristic device " + getAddress());
		currentCharacteristicUUID = characteristicUUID;
		setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_WRITE);
		return true;
	}

	public abstract void disconnect(boolean normalDisconnect);

	public abstract boolean handlePacket(Packet packet);

	// --------------------------------------------------------------------------------
	// observer
	// --------------------------------------------------------------------------------

	public void addObserver(LABLEDeviceInterface newObserver) {
		// Both checks happen outside the lock, so the single-observer rule is only enforced by
		// these assertions.
		Assert.assertNull("another observer is already registered", observer);
		Assert.assertNotNull("can't register null observer", newObserver);
		synchronized (this) {
			observer = newObserver;
		}
	}

	public void removeObserver(LABLEDeviceInterface oldObserver) {
		Assert.assertNotNull("can't remove observer, because there's no observer registered",
		    observer);
		Assert.assertNotNull("can't remove null observer", oldObserver);
		// Only the object that registered can remove itself; another instance fails this
		// assertion.
		Assert.assertEquals(observer, oldObserver);
		synchronized (observer) {
			observer = null;
		}
	}

	protected void notifyObserversStartConnecting() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Checked when the posted Runnable runs on the main thread, not when it was
				// posted.
				if (observer != null) {
					// Synchronizing on the observer serializes these calls with the other
					// notifications and queries that lock the same object.
					synchronized (observer) {
						observer.laBLEDeviceStartConnecting();
					}
				}
			}
		});
	}

	protected void notifyObserversConnected() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					synchronized (observer) {
						observer.laBLEDeviceConnected();
					}
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and returns false when no observer is registered.
	 */
	protected boolean getConnectedAndReadyFromObserver() {
		boolean connectedAndReady = false;
		if (observer != null) {
			synchronized (observer) {
				connectedAndReady = observer.laBLEDeviceIsConnectedAndReady();
			}
		}
		return connectedAndReady;
	}

	protected void notifyObserversConnectedAndReady() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					synchronized (observer) {
						observer.laBLEDeviceConnectedAndReady();
					}
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and returns null when no observer is registered; the subclass
	 * decides what to do then.
	 */
	protected String getServiceUUIDFromObserver() {
		String serviceUUID = null;
		if (observer != null) {
			synchronized (observer) {
				serviceUUID = observer.laBLEDeviceDiscoverServiceWithUUID();
			}
		}
		return serviceUUID;
	}

	/**
	 * The data array is captured as is and handed to the observer later on the main thread.
	 */
	protected void notifyObserversNotificationReceived(final String characteristicUUID,
	    final byte[] data) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					synchronized (observer) {
						observer.laBLEDeviceNotificationReceived(characteristicUUID, data);
					}
				}
			}
		});
	}

	protected void notifyObserversDataRead(final String characteristicUUID, final byte[] data) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					synchronized (observer) {
						observer.laBLEDeviceDataRead(characteristicUUID, data);
					}
				}
			}
		});
	}

	/**
	 * Callers pass successful = false to report a failed read; the observer receives the UUID and
	 * the flag later on the main thread.
	 */
	protected void notifyObserversReadCompleted(final String characteristicUUID, final boolean successful) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					synchronized (observer) {
						observer.laBLEDeviceReadCompleted(characteristicUUID, successful);
					}
				}
			}
		});
	}

	protected void notifyObserversWriteCompleted(final String characteristicUUID, final boolean successful) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					synchronized (observer) {
						observer.laBLEDeviceWriteCompleted(characteristicUUID, successful);
					}
				}
			}
		});
	}

	protected void notifyObserversDisconnected() {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					synchronized (observer) {
						observer.laBLEDeviceDisconnected();
					}
				}
			}
		});
	}

	// .....................................................................................
	// GUI tools
	// .....................................................................................

	protected void runOnUIThread(Runnable runnable) {
		// post only queues the Runnable, so every notify method returns before its callback runs.
		mainHandler.post(runnable);
	};

	// --------------------------------------------------------------------------------
	// device address and btstack handle
	// --------------------------------------------------------------------------------

	public abstract String getAddress();

	protected abstract Integer getBTStackHandle();

}
