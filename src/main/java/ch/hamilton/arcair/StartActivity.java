package ch.hamilton.arcair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ch.hamilton.arcair.gmpmode.GMPHelpers;
import ch.hamilton.arcair.gmpmode.GMPUserActivity;

import com.splunk.mint.Mint;

/**
 * Creates a Mint session, then starts the GMP user activity or the sensor list activity.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Mint.initAndStartSession(this, "MINT_API_KEY");
		Mint.enableLogging(true);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Intent nextActivity;
        // GMP is activated AND there is a user list -> show GMP activity.
        if (GMPHelpers.getGMPModeActivated(this) && GMPHelpers.gmpUserListExists(this)) {
            nextActivity = new Intent(this, GMPUserActivity.class);
        // no GMP activation or no user list -> show sensor list activity.
        } else {
            // The GMP flag is cleared when no user list exists, so an activated mode without users
            // does not survive startup.
            GMPHelpers.setGMPModeActivated(this, false);
            nextActivity = new Intent(this, SensorListActivity.class);
        }
        startActivity(nextActivity);
        // finish() removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
