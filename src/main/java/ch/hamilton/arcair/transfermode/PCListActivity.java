/*
 * While the screen is resumed, it polls the BLE handler's list of found transfer PCs once a second
 * and shows their addresses below a status header that can't be selected. Tapping a row
 * disconnects any other connected PC, registers this activity as the chosen PC's observer and
 * connects it. Transfer callbacks then write the direction, the progress in percent or the outcome
 * into the header. Pausing stops the polling and disconnects and releases the PC, so a connection
 * made here only lasts while the screen is in front.
 */
package ch.hamilton.arcair.transfermode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.hamilton.arcair.BLEHandler;
import ch.hamilton.arcair.R;
import ch.hamilton.arcair.device.LATransferPC;
import ch.hamilton.arcair.device.LATransferPCInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the transfer PCs that the BLE handler finds. Tapping one connects it; the PC then runs
 * its file requests, whose progress and result are shown above the list.
 */
public class PCListActivity extends Activity implements LATransferPCInterface {

    /**
     * Replaced on every refresh. Click positions index into the list that the adapter was last
     * filled from.
     */
    private List<LATransferPC> transferPCs = new ArrayList<LATransferPC>();
    private ArrayAdapter<String> listAdapter;
    private TextView statusTextView;
    private LATransferPC connectedPC;
    private Handler listRefreshHandler;

    // the list follows the PCs found, once a second
    private final Runnable pcListUpdater = new Runnable() {
        @Override
        public void run() {
            transferPCs = BLEHandler.getInstance().getTransferPCs();
            listAdapter.clear();
            for (LATransferPC transferPC : transferPCs) {
                listAdapter.add(transferPC.getAddress());
            }
            // The header gets this text only when nothing is found. When PCs are present, it keeps
            // the last transfer message.
            if (transferPCs.isEmpty()) {
                statusTextView.setText(R.string.pc_list_no_pcs_found);
            }
            // The runnable reposts itself, so the loop runs until onPause removes this handler's
            // callbacks.
            listRefreshHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract);
        setTitle(R.string.title_activity_transfer);

        ListView listView = (ListView) findViewById(R.id.abstractListView);
        statusTextView = new TextView(this);
        // The header takes list position 0 and can't be selected, which is why the click handler
        // subtracts one.
        listView.addHeaderView(statusTextView, null, false);
        listAdapter = new ArrayAdapter<String>(this, R.layout.title_subtitle_list_item, R.id.listItemTitleTextView, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position - 1 skips the header: tapping the first PC gives position 1, which is
                // index 0.
                LATransferPC transferPC = transferPCs.get(position - 1);
                // When the already connected PC is tapped again, the disconnect is skipped.
                if (connectedPC != null && connectedPC != transferPC) {
                    connectedPC.disconnect(true);
                }
                connectedPC = transferPC;
                connectedPC.addObserver(PCListActivity.this);
                connectedPC.connect();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler on the main looper is made on each resume, and onPause clears it before
        // the next one is made.
        listRefreshHandler = new Handler(getMainLooper());
        listRefreshHandler.post(pcListUpdater);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message, which ends the refresh loop.
        listRefreshHandler.removeCallbacksAndMessages(null);
        if (connectedPC != null) {
            // The observer is removed first, so later callbacks from this PC don't reach the
            // paused screen.
            connectedPC.removeObserver(this);
            connectedPC.disconnect(true);
            connectedPC = null;
        }
    }

    /* --- LATransferPCInterface --- */

    @Override
    public void laTransferPCFileTransferStarted(String address, LATransferPC.TransferDirection direction) {
        statusTextView.setText(direction == LATransferPC.TransferDirection.FromPCToSmartphone
                ? R.string.transfer_transfer_started_from_pc : R.string.transfer_transfer_started_from_smartphone);
    }

    @Override
    public void laTransferPCFileTransferProgressUpdate(String address, LATransferPC.TransferDirection direction, float progress) {
        // Progress is a fraction. For example, 0.456 gives Math.round(45.6) = 46, shown as the
        // started text followed by " 46 %".
        statusTextView.setText(getString(direction == LATransferPC.TransferDirection.FromPCToSmartphone
                ? R.string.transfer_transfer_started_from_pc : R.string.transfer_transfer_started_from_smartphone)
                + " " + Math.round(progress * 100) + " %");
    }

    @Override
    public void laTransferPCFileTransferFinished(String address, LATransferPC.TransferDirection direction, boolean successful) {
        // A failed transfer shows the same message in both directions.
        if (!successful) {
            statusTextView.setText(R.string.task_unsuccessful_message);
        } else {
            statusTextView.setText(direction == LATransferPC.TransferDirection.FromPCToSmartphone
                    ? R.string.transfer_transfer_finished_from_pc : R.string.transfer_transfer_finished_from_smartphone);
        }
    }
}
