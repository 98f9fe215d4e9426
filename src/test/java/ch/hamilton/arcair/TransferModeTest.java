/*
 * Tests transfer mode against the PC peer that the BTstack binding simulates. The first test
 * writes two cal reports, opens PCListActivity, taps the PC, and records each finished event an
 * observer receives. It expects two uploads from the phone and then the GMP user list coming back.
 * The second test writes a user list directly and reports a return from transfer mode to
 * SensorListActivity. It then follows the started intents through StartActivity and
 * GMPUserActivity until the chosen user reaches the sensor list as an extra.
 */
package ch.hamilton.arcair;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.hamilton.arcair.device.LATransferPC;
import ch.hamilton.arcair.device.LATransferPCInterface;
import ch.hamilton.arcair.gmpmode.GMPHelpers;
import ch.hamilton.arcair.gmpmode.GMPUser;
import ch.hamilton.arcair.gmpmode.GMPUserActivity;
import ch.hamilton.arcair.transfermode.PCListActivity;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Transfer mode with the stand-in PC of stubs/peers.txt, and the GMP user list it brings. */
@RunWith(RobolectricTestRunner.class)
public class TransferModeTest {

	/**
	 * Application context used to locate the report files and the user list file.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	// the handlers are singletons: each test starts them anew
	@Before
	public void resetSingletons() throws Exception {
		SensorListActivityTest.resetHandlers();
	}

	@Test
	public void thePCFetchesTheReportsAndPushesTheUserList() throws Exception {
		// The sensor list is set up first, before transfer mode is opened.
		Robolectric.buildActivity(SensorListActivity.class).setup();
		// reports for the PC to fetch (it fetches cal files): 18 packets, 3 windows; an empty one, one packet
		Files.write(LATransferPC.getPathOfFile(context, "0", LATransferPC.FileType_cal.getData()).toPath(),
				"report ".repeat(45).getBytes());
		// The first report is 45 copies of a 7-byte text, 315 bytes in all; the second is written
		// with no bytes at all.
		Files.write(LATransferPC.getPathOfFile(context, "1", LATransferPC.FileType_cal.getData()).toPath(), new byte[0]);
		PCListActivity activity = Robolectric.buildActivity(PCListActivity.class,
				new Intent(context, PCListActivity.class)).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.abstractListView);
		// Three seconds let the scan find the PC. It is at position 1 because position 0 is the
		// status header.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:1A:2B:3C:4D:10", listView.getItemAtPosition(1));

		final List<String> finished = new ArrayList<String>();
		// The observer is registered on the first transfer PC before the tap, so it receives every
		// finished event.
		BLEHandler.getInstance().getTransferPCs().get(0).addObserver(new LATransferPCInterface() {
			public void laTransferPCFileTransferStarted(String address, LATransferPC.TransferDirection direction) {
			}

			public void laTransferPCFileTransferProgressUpdate(String address, LATransferPC.TransferDirection direction, float progress) {
			}

			public void laTransferPCFileTransferFinished(String address, LATransferPC.TransferDirection direction, boolean successful) {
				// Records the direction and the result in order, e.g. "FromSmartphoneToPC true".
				finished.add(direction + " " + successful);
			}
		});
		// The clicked view is null; position 1 selects the PC below the header.
		listView.performItemClick(null, 1, 0);
		// Ten seconds cover both uploads and the download of the user list.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

		// the PC pushes only after the reports' MD5s matched; the phone keeps the list only if its MD5 matched
		assertEquals(Arrays.asList("FromSmartphoneToPC true", "FromSmartphoneToPC true", "FromPCToSmartphone true"), finished);
		// The pushed user list must now exist in the app's storage.
		assertTrue(GMPHelpers.gmpUserListExists(context));
		// The header's view is built from the adapter so that its status text can be read.
		TextView status = (TextView) ((HeaderViewListAdapter) listView.getAdapter()).getView(0, null, listView);
		assertEquals(context.getString(R.string.transfer_transfer_finished_from_pc), status.getText().toString());
	}

	@Test
	public void backFromTransferModeTheUserChoosesHimselfForTheSensorList() throws Exception {
		SensorListActivity sensorList = Robolectric.buildActivity(SensorListActivity.class).setup().get();
		// A list with one user, a numeric password and one visible measuring point is written
		// straight to the user list file.
		GMPHelpers.writeJSONToFile(GMPHelpers.getUserListFile(context), new JSONObject("{\"users\":[{\"userId\":\"U7\","
				+ "\"name\":\"Ann\",\"opLevelSPassword\":4711,\"visibleMeasuringPointIDs\":[\"Tank 1\"]}]}"));
		// Calls onActivityResult as a return from transfer mode, with RESULT_CANCELED and no data;
		// the sensor list answers by starting StartActivity.
		sensorList.onActivityResult(LAConstants.ACTIVITY_REQUEST_CODE_WENT_TO_TRANSFER_MODE, Activity.RESULT_CANCELED, null);

		Activity start = Robolectric.buildActivity(StartActivity.class, shadowOf(sensorList).getNextStartedActivity())
				.setup().get();
		// StartActivity's next started activity must be the GMP user screen.
		Intent gmp = shadowOf(start).getNextStartedActivity();
		assertEquals(GMPUserActivity.class.getName(), gmp.getComponent().getClassName());
		Activity users = Robolectric.buildActivity(GMPUserActivity.class, gmp).setup().get();
		ListView listView = (ListView) users.findViewById(R.id.abstractListView);
		assertEquals("Ann", listView.getItemAtPosition(0));
		// Tapping the only row chooses that user.
		listView.performItemClick(null, 0, 0);

		Intent next = shadowOf(users).getNextStartedActivity();
		assertEquals(SensorListActivity.class.getName(), next.getComponent().getClassName());
		// The chosen user travels as a parcelable extra under SELECTED_GMP_USER_KEY. Its id, its
		// numeric password and its measuring points must survive the trip.
		GMPUser user = next.getParcelableExtra(LAConstants.SELECTED_GMP_USER_KEY);
		assertEquals("U7", user.getUserID());
		assertEquals(4711, user.getOpLevelSPassword());
		assertArrayEquals(new String[] {"Tank 1"}, user.getVisibleMeasuringPointIDs());
	}
}
