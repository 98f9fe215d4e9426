/*
 * Drives one Bluetooth LE peripheral through BTstack as an event-driven state machine. connect()
 * asks the stack to connect, and every stack event reaches handlePacket. That method first handles
 * events valid in any state (notifications, stack errors, disconnection), then advances the state
 * CONNECTING → CONNECTED → SERVICES_COMPLETE → CHARACTERISTIC_COMPLETE as the connection, service
 * discovery and characteristic discovery complete. Reads and writes are answered in the
 * CHARACTERISTIC_READ and CHARACTERISTIC_WRITE states, whose completion returns the state to
 * CHARACTERISTIC_COMPLETE. A static address shared by every instance gates connect(), which
 * retries every 100 ms while it is set. Unrequested disconnects and cancelled connects schedule a
 * fresh connect unless disconnect() set shouldDisconnect, and a disconnect that is not confirmed
 * within one second restarts the stack.
 */
package ch.hamilton.arcair.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ch.hamilton.arcair.BLEHandler;
import ch.hamilton.arcair.LAConstants;

import com.bluekitchen.btstack.BD_ADDR;
import com.bluekitchen.btstack.BT_UUID;
import com.bluekitchen.btstack.BTstack;
import com.bluekitchen.btstack.GATTCharacteristic;
import com.bluekitchen.btstack.GATTService;
import com.bluekitchen.btstack.Packet;
import com.bluekitchen.btstack.event.BTstackEventDaemonDisconnect;
import com.bluekitchen.btstack.event.GATTCharacteristicQueryResult;
import com.bluekitchen.btstack.event.GATTCharacteristicValueQueryResult;
import com.bluekitchen.btstack.event.GATTNotification;
import com.bluekitchen.btstack.event.GATTQueryComplete;
import com.bluekitchen.btstack.event.GATTServiceQueryResult;
import com.bluekitchen.btstack.event.HCIEventDisconnectionComplete;
import com.bluekitchen.btstack.event.HCIEventHardwareError;
import com.bluekitchen.btstack.event.HCIEventLEConnectionComplete;

import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.Assert;

/**
 * Identity is the scanned address and address type, both fixed at construction. btstackHandle
 * stays null until a connection completes and is cleared again on disconnection complete. Every
 * handle-based event check in handlePacket compares against it, so a device without a handle
 * rejects those events.
 */
public class LABTStackBLEDevice extends LABLEDevice {

	// device basics
	public Integer btstackHandle;
	/**
	 * Fixed at construction from the scan result; getAddress() returns its string form, which is
	 * also what every log line uses.
	 */
	public final BD_ADDR btstackAddr;
	public final Integer btstackAddrType;
	private final BTstack btstack;

	// services / characteristics
	private final ArrayList<GATTService> services;
	/**
	 * Both lists hold at most one entry per UUID, are guarded by synchronizing on the list itself
	 * and are searched linearly by the lookup helpers. Characteristics come from the one service
	 * searched in discoverCharacteristicsForFirstService.
	 */
	private final ArrayList<GATTCharacteristic> characteristics;

	// misc
	private static final int enableNotificationsConfiguration = 1;
	/**
	 * These two values are what the start and stop notification methods pass to
	 * GATTWriteClientCharacteristicConfiguration.
	 */
	private static final int disableNotificationsConfiguration = 0;

	/**
	 * Bit masks tested against GATTCharacteristic.getProperties() in writeCharacteristicAuto to
	 * choose between the acknowledged and unacknowledged write calls.
	 */
	private static final int PROPERTY_WRITE_NO_RESPONSE = 0x04;
	private static final int PROPERTY_WRITE = 0x08;

	/**
	 * Created lazily on the main looper by connect(). It holds at most one pending retry, because
	 * each new retry removes the earlier ones, and disconnect() on a disconnected device drops it.
	 */
	private Handler connectDelayHandler;
	/**
	 * Used both for the busy-stack retry in connect() and for the reconnect posted after an
	 * unrequested disconnect or a cancelled connect.
	 */
	private static final long connectDelay = 100; // 0.1s

	/**
	 * Carries the stack-restart runnable armed by unexpectedDisconnect. The disconnection complete
	 * event removes its callbacks and nulls it, so the restart only runs when that event is more
	 * than disconnectTimeout late.
	 */
	private Handler disconnectTimeoutHandler;
	private static final long disconnectTimeout = 1000; // 1s

	/**
	 * Static, so shared by every instance: non-null while some device holds or is acquiring the
	 * stack connection, which makes any instance's connect() wait. Set in connect(); cleared on
	 * disconnection complete, fatal stack errors, a cancel with status 2, a shutdown disconnect,
	 * or when the disconnect timeout fires.
	 */
	private static BD_ADDR currentlyConnectedBTAddr = null;

	private static final String TAG = "LABTStackBLEDevice";

	/**
	 * Asserts all arguments non-null, so a device always has an address and an address type. It
	 * starts DISCONNECTED with no handle and empty service and characteristic lists.
	 */
	public LABTStackBLEDevice(Context appCont, BTstack bts,
                              Integer btstackScanAddrType, BD_ADDR btstackScanAddr) {
		super(appCont);

		Assert.assertNotNull(appCont);
		Assert.assertNotNull(bts);
		Assert.assertNotNull(btstackScanAddrType);
		Assert.assertNotNull(btstackScanAddr);

		this.btstack = bts;
		this.btstackAddrType = btstackScanAddrType;
		this.btstackAddr = btstackScanAddr;

		this.services = new ArrayList<GATTService>();
		this.characteristics = new ArrayList<GATTCharacteristic>();

		setConnectionState(LABLEDEVICE_STATE.DISCONNECTED);
	}

	@Override
	public String getAddress() {
		if (this.btstackAddr != null) {
			return this.btstackAddr.toString();
		}

		return null;
	}

	@Override
	protected Integer getBTStackHandle() {
		return this.btstackHandle;
	}

	/**
	 * Only starts a connection from DISCONNECTED. In DISCONNECTING it just clears
	 * shouldDisconnect, so the pending cancel or disconnection completion schedules a reconnect.
	 * In every other state it is ignored.
	 */
	@Override
	public void connect() {
		if (this.btstack != null) {
			if (this.getConnectionState() == LABLEDEVICE_STATE.DISCONNECTED) {
				// The stack is held, possibly by this same device, so this whole method is retried
				// after connectDelay instead of issuing a second connect.
				if (currentlyConnectedBTAddr != null) {

					Log.d(TAG, "connect command to BTStack device "
							+ getAddress()
							+ " gets delayed because stack is busy");

					if (this.connectDelayHandler == null) {
						this.connectDelayHandler = new Handler(
								appContext.getMainLooper());
					}

					// Removing earlier callbacks first keeps repeated calls from stacking up
					// several retries.
					this.connectDelayHandler.removeCallbacksAndMessages(null);
					this.connectDelayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "delay connect attempt to BTStack device "
									+ getAddress());
							connect();
						}
					}, connectDelay);
				} else {
					Log.d(TAG, "Connect BTStack device " + getAddress());

					// The state changes before the stack call so the HCIEventLEConnectionComplete
					// that answers it is handled by the CONNECTING case.
					setConnectionState(LABLEDEVICE_STATE.CONNECTING);

					this.connectedBeforeEnteringBackground = true;
					this.connectedBeforeCrashing = true;
					this.shouldDisconnect = false; // clear if delayed in delay
													// handler of connect

					notifyObserversStartConnecting();

					// Armed before the connect request; stopConnectTimeout in disconnect() disarms
					// it when the attempt is cancelled.
					startConnectTimeout();

					// Claimed before GAPLEConnect so that a connect() from any instance issued
					// meanwhile is delayed rather than sent to the stack.
					currentlyConnectedBTAddr = this.btstackAddr;

					this.btstack.GAPLEConnect(this.btstackAddrType,
							this.btstackAddr);
				}
			} else if (getConnectionState() == LABLEDEVICE_STATE.DISCONNECTING) {
				this.shouldDisconnect = false;
			} else {
				Log.d(TAG, "already connected - ignoring connect command");
			}
		}
	}

	/**
	 * Returns true when the packet belonged to this device and was acted on; handle or address
	 * mismatches return false. Packets valid in any state are checked first, then the same packet
	 * goes through the state switch. The state alone tells apart the meanings of
	 * GATTQueryComplete: end of service discovery, end of characteristic discovery, or end of a
	 * read or write.
	 */
	@Override
	public boolean handlePacket(Packet packet) {
		Assert.assertNotNull("packet is null", packet);

		boolean success = false;

		////////////////////////////////////
		// process general packets:

		{
			// GATT notification received
			if (packet instanceof GATTNotification) {
				GATTNotification gattNotification = (GATTNotification) packet;

				// getHandle() is the connection handle and is compared with the one saved on
				// connection; a device not yet connected has a null handle and rejects every
				// notification.
				if (gattNotification == null || this.btstackHandle == null
						|| gattNotification.getHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong notification received event for BTStack device "
										+ getAddress());
					} else {
						Log.e(TAG, "wrong notification received event for unknown BTStack device");
					}

					return false;
				}

				// The value handle identifies which characteristic changed; observers receive that
				// characteristic's UUID string rather than the handle.
				GATTCharacteristic notifiedCharacteristic = getCharacteristicWithValueHandle(gattNotification
						.getValueHandle());
				if (notifiedCharacteristic == null) {
					Log.e(TAG, "notification received for unknown characteristic");
					success = false;
				} else {
					notifyObserversNotificationReceived(
							notifiedCharacteristic.getUUID().toString(),
							gattNotification.getValue());
					success = true;
				}
			}

			// fatal stack error
			else if (packet instanceof BTstackEventDaemonDisconnect
					|| packet instanceof HCIEventHardwareError) {
				// No handle check here: a daemon disconnect or hardware error affects every
				// device, so each instance moves to DISCONNECTED and releases the shared address.
				// Unlike the disconnection complete branch, no reconnect is scheduled.
				Log.e(TAG, "Stack error");
				setConnectionState(LABLEDEVICE_STATE.DISCONNECTED);
				currentlyConnectedBTAddr = null;
				// Clear UUID list
				if (notifiedCharacteristicUUIDs != null) {
					notifiedCharacteristicUUIDs.clear();
					notifiedCharacteristicUUIDs = null;
				}
				notifyObserversDisconnected();

				success = true;
			}

			// device disconnect completed
			else if (packet instanceof HCIEventDisconnectionComplete) {
				HCIEventDisconnectionComplete hciEventDisconnectionComplete = (HCIEventDisconnectionComplete) packet;

				if (hciEventDisconnectionComplete == null
						|| this.btstackHandle == null
						|| hciEventDisconnectionComplete.getConnectionHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong disconnected event for BTStack device "
								+ getAddress());
					} else {
						Log.e(TAG, "wrong disconnected event for unknown BTStack device");
					}

					return false;
				}

				// Releasing the shared address first lets the reconnect posted below, or any other
				// device, pass the busy check in connect().
				currentlyConnectedBTAddr = null;
				this.btstackHandle = null;

				// The disconnect arrived, so the stack-restart timeout from unexpectedDisconnect
				// is disarmed.
				if (this.disconnectTimeoutHandler != null) {
					this.disconnectTimeoutHandler.removeCallbacksAndMessages(null);
					this.disconnectTimeoutHandler = null;
				}

				setConnectionState(LABLEDEVICE_STATE.DISCONNECTED);

				// Clear UUID list
				if (notifiedCharacteristicUUIDs != null) {
					notifiedCharacteristicUUIDs.clear();
					notifiedCharacteristicUUIDs = null;
				}
				notifyObserversDisconnected();

				// restart if had been connected previously and not shouldDisconnect=true
				if (!shouldDisconnect) {
					Log.d(TAG, "unexpected disconnect " + getAddress());

					// Example: a read failing with status 18 calls unexpectedDisconnect without
					// touching shouldDisconnect. The flag stays false, so connect() runs 100 ms
					// after this event. disconnect() sets the flag to true and so suppresses this.
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							connect();
						}
					}, connectDelay);
				}

				success = true;
			}
		}

		////////////////////////////////////
		// process state specific packets:

		switch (getConnectionState()) {
		case DISCONNECTED:

			break;

		case CONNECTING: {
			// device connect completed
			if (packet instanceof HCIEventLEConnectionComplete) {
				HCIEventLEConnectionComplete hciEventLEConnectionComplete = (HCIEventLEConnectionComplete) packet;

				// Connection events carry no handle yet, so the match is on peer address type and
				// address bytes; Arrays.equals compares content, not array identity.
				if (hciEventLEConnectionComplete == null
						|| this.btstackAddrType == null
						|| this.btstackAddr == null
						|| hciEventLEConnectionComplete.getPeerAddressType() != this.btstackAddrType
								.intValue()
						|| !Arrays.equals(hciEventLEConnectionComplete
								.getPeerAddress().getBytes(),
								this.btstackAddr.getBytes())) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong connected event for BTStack device "
								+ getAddress());
						success = false;
					} else {
						Log.e(TAG, "wrong connected event");
						success = false;
					}
				} else {

					// State and handle are stored before the status is checked, because
					// unexpectedDisconnect below only acts in a connected state with a non-null
					// handle.
					setConnectionState(LABLEDEVICE_STATE.CONNECTED);
					this.btstackHandle = hciEventLEConnectionComplete
							.getConnectionHandle();

					Log.d(TAG, "Connected to BTStack device " + getAddress());

					// unsuccessful connection
					if (hciEventLEConnectionComplete.getStatus() != 0) {
						Log.e(TAG, "Connect not successful " + getAddress());

						this.unexpectedDisconnect(false, false);

						success = true;
					}

					// successful connection
					else {
						notifyObserversConnected();

						// When shouldDisconnect is set, disconnect(true) tears the fresh link down
						// instead of starting discovery, and no reconnect follows.
						if (this.shouldDisconnect) {
							Log.d(TAG, "Should disconnect -> disconnect now");

							this.disconnect(true);

							success = true;
						} else {
							boolean serviceAlreadyDiscovered = false;

							if (!serviceAlreadyDiscovered) {
								// Discovery answers arrive as GATTServiceQueryResult and
								// GATTQueryComplete packets, handled in the CONNECTED case.
								discoverServices();
							}
						}
					}
				}
			}

			break;
		}

		case CONNECTED: {
			// discovered service
			if (packet instanceof GATTServiceQueryResult) {
				GATTServiceQueryResult gattServiceQueryResult = (GATTServiceQueryResult) packet;

				if (gattServiceQueryResult == null
						|| this.btstackHandle == null
						|| gattServiceQueryResult.getHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong service discovered event for BTStack device "
								+ getAddress());
					} else {
						Log.e(TAG, "wrong service discovered event for unknown BTStack device");
					}

					success = false;
				} else {
					GATTService gattService = gattServiceQueryResult
							.getService();
					if (gattService == null || gattService.getUUID() == null) {
						Log.e(TAG, "null service discovered");
					} else {
						Log.d(TAG, "service " + gattService.getUUID().toString()
								+ " found on BTStack device " + getAddress());

						// Deduplicated by UUID, so a repeated result for the same service adds no
						// second entry; a second entry would fail the single-service assertion in
						// discoverCharacteristicsForFirstService.
						synchronized (this.services) {
							boolean alreadyExists = false;
							for (GATTService service : this.services) {
								if (service.getUUID().equals(
										gattService.getUUID())) {
									alreadyExists = true;
									break;
								}
							}
							if (!alreadyExists) {
								this.services.add(gattService);
							}
						}
					}

					success = true;
				}
			}

			// service discovery complete
			else if (packet instanceof GATTQueryComplete) {
				GATTQueryComplete gattQueryComplete = (GATTQueryComplete) packet;

				if (gattQueryComplete == null
						|| this.btstackHandle == null
						|| gattQueryComplete.getHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong service discovery complete event for BTStack device "
								+ getAddress());
					} else {
						Log.e(TAG, "wrong service discovery complete event for unknown BTStack device");
					}

					success = false;
				} else {
					if (gattQueryComplete.getStatus() != 0) {
						Log.e(TAG,
								"Service discovery not successful "
										+ getAddress());

						this.unexpectedDisconnect(false, false);
					} else {
						// Entered before characteristic discovery starts, so its results and its
						// completion are handled by the SERVICES_COMPLETE case.
						setConnectionState(LABLEDEVICE_STATE.SERVICES_COMPLETE);
						Log.d(TAG, "service discovery complete");

						int servicesSize;
						synchronized (this.services) {
							servicesSize = this.services.size();
						}

						// No service matched the requested UUID, so the link is dropped. Unless
						// disconnect() was called, shouldDisconnect is still false and the
						// disconnection complete event schedules a new connect.
						if (servicesSize == 0) {
							this.unexpectedDisconnect(false, false);
						} else {
							discoverCharacteristicsForFirstService();
						}
					}

					success = true;
				}
			}

			break;
		}

		case SERVICES_COMPLETE:
			if (packet instanceof GATTCharacteristicQueryResult) {
				GATTCharacteristicQueryResult gattCharacteristicQueryResult = (GATTCharacteristicQueryResult) packet;

				if (gattCharacteristicQueryResult == null
						|| this.btstackAddr == null
						|| this.btstackHandle == null
						|| gattCharacteristicQueryResult.getHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong characteristic discovered event for BTStack device "
								+ getAddress());
					} else {
						Log.e(TAG, "wrong characteristic discovered event for unknown BTStack device");
					}

					success = false;
				} else {
					GATTCharacteristic gattCharacteristic = gattCharacteristicQueryResult
							.getCharacteristic();
					if (gattCharacteristic == null
							|| gattCharacteristic.getUUID() == null) {
						Log.e(TAG, "null characteristic discovered");
					} else {
						// Same UUID deduplication as for services; the list is filled only here
						// and only while the state is SERVICES_COMPLETE.
						synchronized (this.characteristics) {
							boolean alreadyExists = false;
							for (GATTCharacteristic characteristic : this.characteristics) {
								if (characteristic.getUUID().equals(
										gattCharacteristic.getUUID())) {
									alreadyExists = true;
									break;
								}
							}
							if (!alreadyExists) {
								this.characteristics.add(gattCharacteristic);
							}
						}
					}

					success = true;
				}
			}

			// gatt query complete
			else if (packet instanceof GATTQueryComplete) {
				GATTQueryComplete gattQueryComplete = (GATTQueryComplete) packet;

				if (gattQueryComplete == null
						|| this.btstackHandle == null
						|| gattQueryComplete.getHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong characteristic discovery complete event for BTStack device "
								+ getAddress());
					} else {
						Log.e(TAG, "wrong characteristic discovery complete event for unknown BTStack device");
					}

					success = false;
				} else {
					if (gattQueryComplete.getStatus() != 0) {
						Log.e(TAG,
								"Characteristic discovery not successful "
										+ getAddress());

						this.unexpectedDisconnect(false, false);
					} else {
						setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
						Log.d(TAG, "characteristic discovery complete");

						int characteristicsSize;
						synchronized (this.characteristics) {
							characteristicsSize = this.characteristics.size();
						}

						// An empty characteristic list is treated like a failed discovery.
						// Otherwise sensorConnectedAndReady is called with the state at
						// CHARACTERISTIC_COMPLETE, the idle state between reads and writes.
						if (characteristicsSize == 0) {
							this.unexpectedDisconnect(false, false);
						} else {
							sensorConnectedAndReady();
						}
					}

					success = true;
				}
			}

			break;

		case CHARACTERISTIC_COMPLETE:
			// idle between commands, no state specific packets expected
			break;

		case CHARACTERISTIC_READ:
			if (packet instanceof GATTCharacteristicValueQueryResult) {
				GATTCharacteristicValueQueryResult characteristicValueQueryResult = (GATTCharacteristicValueQueryResult) packet;

				if (characteristicValueQueryResult == null
						|| this.btstackAddr == null
						|| this.btstackHandle == null
						|| characteristicValueQueryResult.getHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong read response event for BTStack device "
								+ getAddress());
					} else {
						Log.e(TAG, "wrong read response event for unknown BTStack device");
					}

					success = false;
				} else {
					// Values are reported against currentCharacteristicUUID, not against anything
					// carried in the packet, which is matched by connection handle only.
					notifyObserversDataRead(
							this.currentCharacteristicUUID,
							characteristicValueQueryResult.getValue());
					success = true;
				}
			}

			else if (packet instanceof GATTQueryComplete) {
				GATTQueryComplete gattQueryComplete = (GATTQueryComplete) packet;
				// The state returns to CHARACTERISTIC_COMPLETE before any branch;
				// CHARACTERISTIC_COMPLETE is also one of the states unexpectedDisconnect accepts
				// in the status 18 branch.
				setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
				if (gattQueryComplete.getStatus() == 0) {
					notifyObserversReadCompleted(
							this.currentCharacteristicUUID, true);
					success = true;
				} else if (gattQueryComplete.getStatus() == 18) {
					// unexpected disconnect
					this.unexpectedDisconnect(false, false);
				} else {
					notifyObserversReadCompleted(
							this.currentCharacteristicUUID, false);
					success = true;
				}
			}

			break;

		case CHARACTERISTIC_WRITE:
			if (packet instanceof GATTQueryComplete) {
				GATTQueryComplete gattQueryComplete = (GATTQueryComplete) packet;

				if (gattQueryComplete == null
						|| this.btstackAddr == null
						|| this.btstackHandle == null
						|| gattQueryComplete.getHandle() != this.btstackHandle
								.intValue()) {
					if (getAddress() != null) {
						Log.e(TAG, "wrong write response event for BTStack device "
								+ getAddress());
					} else {
						Log.e(TAG, "wrong write response event for unknown BTStack device");
					}

					success = false;
				}

				// write completed
				else {
					// Status 0 and any status other than 18 return to CHARACTERISTIC_COMPLETE and
					// report the outcome. Status 18 leaves the state at CHARACTERISTIC_WRITE,
					// which unexpectedDisconnect also accepts.
					if (gattQueryComplete.getStatus() == 0) {
						setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
						notifyObserversWriteCompleted(
								this.currentCharacteristicUUID, true);
						success = true;
					} else if (gattQueryComplete.getStatus() == 18) {
						// unexpected disconnect
						this.unexpectedDisconnect(false, false);
					} else {
						setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
						notifyObserversWriteCompleted(
								this.currentCharacteristicUUID, false);
						success = true;
					}
				}
			}

			break;

		case DISCONNECTING:
			// Reached after GAPLEConnectCancel from disconnect() or from the connect timeout. The
			// code takes status 2 as a completed cancel; any other status logs and leaves the
			// state at DISCONNECTING.
			if (packet instanceof HCIEventLEConnectionComplete) {
				HCIEventLEConnectionComplete hciEventLEConnectionCompleteDisconnecting = (HCIEventLEConnectionComplete) packet;

				// successful connection cancel
				if (hciEventLEConnectionCompleteDisconnecting.getStatus() == 2) {
					currentlyConnectedBTAddr = null;
					setConnectionState(LABLEDEVICE_STATE.DISCONNECTED);

					// Clear UUID list
					if (notifiedCharacteristicUUIDs != null) {
						notifiedCharacteristicUUIDs.clear();
						notifiedCharacteristicUUIDs = null;
					}

					notifyObserversDisconnected();

					// restart if had been connected previously and not shouldDisconnect=true
					if (!shouldDisconnect) {
						Log.d(TAG, "unexpected connection cancel " + getAddress());

						// shouldDisconnect is false after a connect timeout, and after connect()
						// was called during DISCONNECTING, so those cancels reconnect. A cancel
						// started by disconnect() does not.
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								connect();
							}
						}, connectDelay);
					}

					success = true;
				} else {
					Log.e(TAG, "Cancel connect not successful");

					success = false;
				}
			}

			break;

		default:
			Log.e(TAG, "unknown device state");
			break;
		}

		return success;
	}

	/**
	 * Posted to mainHandler rather than run inline, so the observer is asked for the service UUID
	 * on that handler's thread; the assertion fails if it supplies none. The string is parsed into
	 * a BT_UUID for a 128-bit primary service search on the saved handle.
	 */
	private void discoverServices() {

		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String serviceUUID = getServiceUUIDFromObserver();

				Assert.assertNotNull("service uuid is null", serviceUUID);

				Log.d(TAG, "Attempting to start service discovery");
				LABTStackBLEDevice.this.btstack
						.GATTDiscoverPrimaryServicesByUUID128(
								LABTStackBLEDevice.this.btstackHandle,
								new BT_UUID(serviceUUID));
			}
		});
	}

	/**
	 * Requires exactly one discovered service, asserted under the services lock. Characteristic
	 * results then arrive in the SERVICES_COMPLETE case.
	 */
	private void discoverCharacteristicsForFirstService() {
		// discover characteristics of the single discovered service

		synchronized (this.services) {
			Assert.assertTrue("not exactly 1 service discovered",
					this.services.size() == 1);

			Log.d(TAG, "discover characteristics of BTStack device "
					+ getAddress());
			this.btstack.GATTDiscoverCharacteristicsForService(
					this.btstackHandle, this.services.get(0));
		}
	}

	/**
	 * These three overrides supply the BTstack-specific connect timeout settings from LAConstants.
	 */
	@Override
	protected boolean getConnectTimeoutBool() {
		return LAConstants.btStackConnectTimeoutBool;
	}

	@Override
	protected float getConnectTimeout() {
		return LAConstants.btStackConnectTimeout;
	}

	@Override
	protected int getConnectAttempts() {
		return LAConstants.btStackConnectAttempts;
	}
	
	@Override
	public GATTService getServiceWithUUID(String UUID) {
		// The string becomes a BT_UUID so comparison uses BT_UUID.equals against the stored UUIDs.
		// Returns null when no discovered service matches.
		return getServiceWithBTUUID(new BT_UUID(UUID));
	}

	private GATTService getServiceWithBTUUID(BT_UUID UUID) {
		if (UUID != null) {
			synchronized (this.services) {
				for (GATTService gattService : this.services) {
					if (gattService.getUUID().equals(UUID)) {
						return gattService;
					}
				}
			}
		}

		return null;
	}

	@Override
	public GATTCharacteristic getCharacteristicWithUUID(String UUID) {
		// Same lookup over characteristics; returns null for a UUID that discovery did not report.
		return getCharacteristicWithBTUUID(new BT_UUID(UUID));
	}

	private GATTCharacteristic getCharacteristicWithBTUUID(BT_UUID UUID) {
		if (UUID != null) {
			synchronized (this.characteristics) {
				for (GATTCharacteristic gattCharacteristic : this.characteristics) {
					if (gattCharacteristic.getUUID().equals(UUID)) {
						return gattCharacteristic;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Linear search by value handle. It returns null for a handle that discovery never reported,
	 * which the notification branch logs as unknown.
	 */
	private GATTCharacteristic getCharacteristicWithValueHandle(int valueHandle) {
		synchronized (this.characteristics) {
			for (GATTCharacteristic gattCharacteristic : this.characteristics) {
				if (gattCharacteristic.getValueHandle() == valueHandle) {
					return gattCharacteristic;
				}
			}
		}

		return null;
	}

	/**
	 * The base class call comes first. The characteristic must have been discovered, and the
	 * stack's acceptance of the enable value is asserted, so a refusal throws instead of
	 * returning.
	 */
	@Override
	public void startNotificationsForCharacteristicWithUUID(String UUID) {
		super.startNotificationsForCharacteristicWithUUID(UUID);

		// configure on device
		GATTCharacteristic gattCharacteristic = getCharacteristicWithUUID(UUID);
		Assert.assertNotNull("characteristic not found", gattCharacteristic);
		boolean success = this.btstack
				.GATTWriteClientCharacteristicConfiguration(this.btstackHandle,
						gattCharacteristic, enableNotificationsConfiguration);
		Assert.assertTrue("characteristic notification not enabled - failure not handled",
				success);
	}

	/**
	 * Mirrors the start method with the disable value and the same assertions.
	 */
	@Override
	public void stopNotificationsForCharacteristicWithUUID(String UUID) {
		super.stopNotificationsForCharacteristicWithUUID(UUID);

		// configure on device
		GATTCharacteristic gattCharacteristic = getCharacteristicWithUUID(UUID);
		Assert.assertNotNull("characteristic not found", gattCharacteristic);
		boolean success = this.btstack
				.GATTWriteClientCharacteristicConfiguration(this.btstackHandle,
						gattCharacteristic, disableNotificationsConfiguration);
		Assert.assertTrue("characteristic notification not disabled - failure not handled",
				success);
	}

	/**
	 * The returned runnable acts only while still CONNECTING. It clears shouldDisconnect and
	 * enters DISCONNECTING before cancelling. The cancel completion in the DISCONNECTING case then
	 * marks the device disconnected and posts a new connect 100 ms later.
	 */
	@Override
	protected Runnable connectTimeoutRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				if (getConnectionState() == LABLEDEVICE_STATE.CONNECTING) {
					Log.d(TAG, "connectTimeout reached - disconnect and connect " + getAddress());

					if (LABTStackBLEDevice.this.btstack != null) {
						// reconnect after the cancel completes
						LABTStackBLEDevice.this.shouldDisconnect = false;

						setConnectionState(LABLEDEVICE_STATE.DISCONNECTING);

						LABTStackBLEDevice.this.btstack.GAPLEConnectCancel();
					} else {
						Log.e(TAG, "connectTimeout - btstack doesn't exist");
					}
				}
			}
		};
	}

	/**
	 * Returns false without touching the base class when the characteristic is unknown or the
	 * connection is gone. If the stack refuses the read, the state returns to
	 * CHARACTERISTIC_COMPLETE so the device is not left waiting for a reply.
	 */
	@Override
	protected boolean readCharacteristic(String UUIDString) {
		boolean success = false;

		GATTCharacteristic gattCharacteristic = getCharacteristicWithUUID(UUIDString);
		if (gattCharacteristic != null && this.btstack != null && this.btstackHandle != null) {
			super.readCharacteristic(UUIDString);

			// The answer arrives later through handlePacket, as a value result and then a
			// GATTQueryComplete in the CHARACTERISTIC_READ case; this return value only carries
			// the stack call's boolean.
			success = this.btstack.GATTReadValueOfCharacteristic(
					this.btstackHandle, gattCharacteristic);

			if (!success) {
				setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
			}
		}

		return success;
	}

	@Override
	protected boolean writeCharacteristicAuto(String UUIDString, byte[] data) {
		boolean success = false;

		GATTCharacteristic gattCharacteristic = getCharacteristicWithUUID(UUIDString);
		if (gattCharacteristic != null && this.btstack != null) {
			boolean hasWriteProperty = (gattCharacteristic.getProperties() & PROPERTY_WRITE) != 0;
			boolean hasWriteWithoutResponseProperty = (gattCharacteristic
					.getProperties() & PROPERTY_WRITE_NO_RESPONSE) != 0;

			if (!hasWriteProperty && !hasWriteWithoutResponseProperty) {
				Log.e(TAG, "no write property found");
			} else {
				// prefer writing without response when supported
				success = writeCharacteristic(UUIDString, data,
						!hasWriteWithoutResponseProperty);
			}
		}

		return success;
	}

	@Override
	protected boolean writeCharacteristic(String UUIDString, byte[] data,
			boolean response) {
		boolean success = false;

		GATTCharacteristic gattCharacteristic = getCharacteristicWithUUID(UUIDString);
		if (gattCharacteristic != null && this.btstack != null) {
			super.writeCharacteristic(UUIDString, data, response);

			if (response) {
				success = this.btstack.GATTWriteValueOfCharacteristic(
						this.btstackHandle, gattCharacteristic, data.length,
						data);
			} else {
				success = this.btstack.GATTWriteValueOfCharacteristicWithoutResponse(
						this.btstackHandle, gattCharacteristic, data.length,
						data);
			}
			if (!success) {
				setConnectionState(LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE);
			}
		}

		return success;
	}

	@Override
	public void disconnect(boolean normalDisconnect) {
		this.connectedBeforeCrashing = false;
		this.connectedBeforeEnteringBackground = !normalDisconnect;

		// currently connecting
		if (getConnectionState() == LABLEDEVICE_STATE.CONNECTING
				&& this.btstack != null && this.btstackAddr != null) {
			if (getAddress() != null) {
				Log.i(TAG, "cancel pending connect command of BTStack device "
						+ getAddress());
			} else {
				Log.i(TAG, "cancel pending connect command of unknown BTStack device");
			}

			setConnectionState(LABLEDEVICE_STATE.DISCONNECTING);
			// Setting shouldDisconnect makes the DISCONNECTING case skip its reconnect once the
			// cancel completes.
			this.shouldDisconnect = true;

			stopConnectTimeout();

			this.btstack.GAPLEConnectCancel();
		}

		else if (isConnected() && this.btstack != null
				&& this.btstackHandle != null) {
			if (getAddress() != null) {
				Log.d(TAG, "cancel established connection to BTStack device "
						+ getAddress());
			} else {
				Log.d(TAG, "cancel established connection to unknown BTStack device");
			}

			// Notifications are stopped while the state is still connected and the handle still
			// valid, before the link is dropped.
			stopNotificationsForAllCharacteristics();

			setConnectionState(LABLEDEVICE_STATE.DISCONNECTING);
			this.shouldDisconnect = true;

			stopConnectTimeout();
			// ignoreState must be true because the state was just set to DISCONNECTING.
			// stackShutdown is !normalDisconnect: a normal disconnect arms the stack restart
			// timer and waits for the disconnection to complete, while an app-quit disconnect
			// frees the shared address at once.
			unexpectedDisconnect(true, !normalDisconnect);
		} else if (getConnectionState() == LABLEDEVICE_STATE.DISCONNECTED) { // already
																				// disconnected
			Log.i(TAG, "disconnect command call on the disconnected BTStack device "
					+ getAddress());

			// Drops a busy-stack retry still queued by connect(), so a device disconnected while
			// waiting does not connect later.
			if (this.connectDelayHandler != null) {
				this.connectDelayHandler.removeCallbacksAndMessages(null);
				this.connectDelayHandler = null;
			}
		}
	}

	/**
	 * Acts only with a stack and a handle, and either with ignoreState or in one of the five
	 * connected states; otherwise it only logs. Without stackShutdown it arms a one-second timer
	 * that clears the shared address and restarts BTstack through BLEHandler, unless disconnection
	 * complete disarms it first. With stackShutdown the shared address is freed at once. Either
	 * way, GAPDisconnect is then sent for the handle.
	 */
	private void unexpectedDisconnect(boolean ignoreState, boolean stackShutdown) {
		if ((ignoreState
				|| getConnectionState() == LABLEDEVICE_STATE.CONNECTED
						|| getConnectionState() == LABLEDEVICE_STATE.SERVICES_COMPLETE
						|| getConnectionState() == LABLEDEVICE_STATE.CHARACTERISTIC_COMPLETE
						|| getConnectionState() == LABLEDEVICE_STATE.CHARACTERISTIC_READ || getConnectionState() == LABLEDEVICE_STATE.CHARACTERISTIC_WRITE)
				&& this.btstack != null && this.btstackHandle != null) {

			if (stackShutdown) {
				currentlyConnectedBTAddr = null;
			} else {
				// The handler is reused; each call posts another restart runnable, and the
				// disconnection complete event removes all of them.
				if (this.disconnectTimeoutHandler == null) {
					this.disconnectTimeoutHandler = new Handler(
							this.appContext.getMainLooper());
				}

				// restart the stack if no disconnect complete event arrives in time
				this.disconnectTimeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LABTStackBLEDevice.currentlyConnectedBTAddr = null;

						BLEHandler bleHandler = BLEHandler.getInstance();
						bleHandler.restartBTStack();
					}
				}, disconnectTimeout);
			}
			// perform disconnect here
			this.btstack.GAPDisconnect(this.btstackHandle);
		} else {
			Log.e(TAG, "unexpected disconnect wasn't executed");
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((btstackAddr == null) ? 0 : Arrays.hashCode(btstackAddr.getBytes()));
		result = prime * result
				+ ((btstackAddrType == null) ? 0 : btstackAddrType.hashCode());
		result = prime * result
				+ ((btstackHandle == null) ? 0 : btstackHandle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LABTStackBLEDevice other = (LABTStackBLEDevice) obj;
		if (btstackAddr == null) {
			if (other.btstackAddr != null)
				return false;
		}
		else if (btstackAddr.getBytes() == null) {
			if (other.btstackAddr == null || other.btstackAddr.getBytes() != null)
				return false;
		}
		else if (other.btstackAddr == null || other.btstackAddr.getBytes() == null || !Arrays.equals(btstackAddr.getBytes(),
				other.btstackAddr.getBytes()))
			return false;
		if (btstackAddrType == null) {
			if (other.btstackAddrType != null)
				return false;
		} else if (!btstackAddrType.equals(other.btstackAddrType))
			return false;
		if (btstackHandle == null) {
			if (other.btstackHandle != null)
				return false;
		} else if (!btstackHandle.equals(other.btstackHandle))
			return false;
		return true;
	}

}
