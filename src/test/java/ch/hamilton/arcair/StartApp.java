package ch.hamilton.arcair;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric from its launcher, StartActivity, with the BTstack stand-in
 * and the peers in stubs/peers.txt (-Dbtstack.peers=FILE for others). After some seconds
 * (-Dstart.seconds, default 10) it taps each sensor in turn, so that it is connected and polled,
 * prints the sensor list's rows and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        SensorListActivity list = SensorListActivityTest.startApp();
        // app time and real time advance together: the sensors are polled by a timer thread
        SensorListActivityTest.run(Integer.getInteger("start.seconds", 10), true);

        ListView listView = (ListView) list.findViewById(R.id.sensorListView);
        for (int i = 0; i < listView.getCount(); i++) {
            listView.performItemClick(listView.getChildAt(i), i, i);
            SensorListActivityTest.run(8, true);
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            System.out.println("row " + (i + 1) + ": " + rowText(listView.getChildAt(i)));
        }

        View screen = list.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static String rowText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(rowText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
