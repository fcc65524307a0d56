/*
 * Runs Compass3D under Robolectric with native graphics on a 640 by 360 dp landscape screen, with
 * one back camera and both motion sensors installed before the activity starts from the app's
 * launch intent. Gravity and magnetic readings come from system properties or fixed defaults and
 * are sent 100 times in turn to the registered listeners. The whole window is then drawn into a
 * bitmap and written as a PNG under target, whose path is printed.
 */
package net.jalleza.compass3d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start, not a test: runs Compass3D in its host as a phone would, with a back camera and the
 * sensor readings given as -Dgravity=x,y,z -Dmagnetic=x,y,z, and draws its screen to a PNG file.
 * Its name keeps it out of the plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class CompassStart {
    @Test
    public void start() throws Exception {
        // Id 0 is the only camera, so the activity has to open this back-facing one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);

        // The launch intent is the one the package manager gives for this package, as a phone's
        // launcher would use.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Compass3D activity = Robolectric.buildActivity(Compass3D.class, launch).setup().get();
        // The defaults are a device lying flat with the magnetic field along +y, which is the
        // heading of azimuth 0.
        float[] gravity = reading("gravity", "0,0,9.81");
        float[] magnetic = reading("magnetic", "0,30,-40");
        // The sensors report over and over, so that the damped heading settles
        for (int i = 0; i < 100; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, gravity).build());
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(magnetometer, magnetic).build());
        }

        // The decor view holds the whole window, sized by the screen qualifiers above, so the
        // picture matches the configured screen.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; the target folder must already exist or
        // FileOutputStream throws.
        File file = new File("target/compass3d.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Compass3D screen: " + file.getAbsolutePath());
    }

    /**
     * Returns as many floats as there are comma-separated parts, with spaces trimmed: "1, 2,3"
     * gives 1, 2 and 3. A part that is not a number throws NumberFormatException.
     */
    static float[] reading(String name, String example) {
        String[] parts = System.getProperty(name, example).split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }
}
