package com.minolor.barometersensor;

import android.hardware.Sensor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: builds the main screen as the launcher does, with a pressure sensor reading the
 * value given as -Dpressure (mbar), and prints the page names and what the barometer page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBarometer {

    @Test
    public void start() throws Exception {
        AppHost.freshProcess();
        Sensor pressure = AppHost.addSensor(Sensor.TYPE_PRESSURE, "Pressure sensor");
        BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();

        // Without -Dpressure the reading is 1013.25 mbar, shown as 760.00 mmHg. A value that is
        // not a number makes parseFloat throw.
        AppHost.send(pressure, Float.parseFloat(System.getProperty("pressure", "1013.25")));

        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < activity.getActionBar().getTabCount(); i++) {
            pages.append(i == 0 ? "" : " | ").append(activity.getActionBar().getTabAt(i).getText());
        }
        TextView label = activity.findViewById(R.id.barometer_sensor_label);
        System.out.println("Pages: " + pages);
        System.out.println("Barometer page: " + label.getText());
    }
}
