/*
 * Application class that keeps itself in a static field, so classes without a Context, such as
 * CalibrationValues_4, can read resources through getContext. When
 * ClearStoredOperatorLevelAfterEnteringBackground is true, each process start removes the stored
 * operator level code and password from the private preferences; commit writes the change
 * synchronously.
 */
package ch.hamilton.arcair;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class HDMmobileApp extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        if (LAConstants.ClearStoredOperatorLevelAfterEnteringBackground == true) {
            SharedPreferences settings = getSharedPreferences("ch.hamilton.arcair.preferences", MODE_PRIVATE);
            SharedPreferences.Editor preferenceEditor = settings.edit();
            preferenceEditor.remove("ch.hamilton.arcair.storedOperatorLevelCodeKey");
            preferenceEditor.remove("ch.hamilton.arcair.storedOperatorLevelPasswordKey");
            preferenceEditor.commit();
        }
    }

    public static Context getContext() {
        return mContext;
    }
}
