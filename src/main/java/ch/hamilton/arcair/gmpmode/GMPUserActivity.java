/*
 * When the screen is created, it reads the user list file as UTF-8 JSON, builds one GMPUser per
 * entry and shows the users' names in a list. Tapping a name starts the sensor list with that user
 * as a parcelable extra. The users list and the adapter are filled in the same loop and no header
 * row is added, so list position i matches users index i.
 */
package ch.hamilton.arcair.gmpmode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.hamilton.arcair.R;
import ch.hamilton.arcair.SensorListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users of the GMP user list; choosing one opens the sensor list for that user.
 * The user list is a JSON file: {"users": [{"userId", "name", "opLevelSPassword",
 * "visibleMeasuringPointIDs": [...]}, ...]}.
 */
public class GMPUserActivity extends Activity {

    public static final String TAG = "GMPUserActivity";

    private final List<GMPUser> users = new ArrayList<GMPUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract);
        setTitle(R.string.title_activity_gmpuser);

        // Each name goes into the title text view of the shared title/subtitle row layout.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.title_subtitle_list_item, R.id.listItemTitleTextView);
        // A read or parse failure is only logged. Users parsed before the failing entry stay in
        // the list, and a missing file leaves the list empty.
        try {
            String json = new String(Files.readAllBytes(GMPHelpers.getUserListFile(this).toPath()), StandardCharsets.UTF_8);
            JSONArray userArray = new JSONObject(json).getJSONArray("users");
            for (int i = 0; i < userArray.length(); i++) {
                JSONObject user = userArray.getJSONObject(i);
                JSONArray ids = user.getJSONArray("visibleMeasuringPointIDs");
                String[] visibleMeasuringPointIDs = new String[ids.length()];
                for (int j = 0; j < ids.length(); j++) {
                    visibleMeasuringPointIDs[j] = ids.getString(j);
                }
                // Every key is required, because getString and getInt throw JSONException when a
                // key is missing. Such an error ends this entry and all entries after it.
                users.add(new GMPUser(user.getString("userId"), user.getString("name"), user.getInt("opLevelSPassword"), visibleMeasuringPointIDs));
                listAdapter.add(user.getString("name"));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "can't read user list: " + e);
        }

        ListView listView = (ListView) findViewById(R.id.abstractListView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GMPUserActivity.this, SensorListActivity.class);
                // The extra is Parcelable, so the receiving screen gets a rebuilt copy made by the
                // user's CREATOR.
                intent.putExtra("ch.hamilton.arcair.selectedGMPUserKey", users.get(position));
                startActivity(intent);
            }
        });
    }
}
