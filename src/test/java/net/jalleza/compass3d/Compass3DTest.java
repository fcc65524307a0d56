/*
 * Robolectric tests that drive Compass3D through its lifecycle and inspect the views, camera,
 * sensors, window flags, system UI and preferences it leaves behind. setUp gives the host a front
 * camera 0, a back camera 1 and both motion sensors, and send or magnetic push readings to
 * whatever listeners the activity registered. heading reads the compass's top text by drawing the
 * view onto a canvas that only records text. Timing tests move the paused main looper forward with
 * idle and check which hides and shows have run by then.
 */
package net.jalleza.compass3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Compass3DTest {
    /**
     * Low profile is left out, so checks mask the visibility with this rather than compare it
     * whole.
     */
    static final int BARS_HIDDEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    SensorManager sensorManager;

    /** A host whose camera never opens. */
    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("no camera");
        }
    }

    @Before
    public void setUp() {
        // With the front camera at id 0 and the back at id 1, a last opened id of 1 shows the
        // activity chose by facing, not by taking the first camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * The event goes to the default sensor of the given type, so setUp must have added that
     * sensor.
     */
    void send(int type, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(type)).setValues(values).build());
    }

    /** A magnetic reading that puts the azimuth of a device lying flat at the given radians. */
    void magnetic(double azimuth) {
        // The horizontal part has length 30 and atan2(-x, y) equals the azimuth: for 2.0 that is
        // atan2(27.28, -12.48) = 2.0. The vertical -40 does not change it while gravity is
        // straight down.
        send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(azimuth)),
                (float) (30 * Math.cos(azimuth)), -40f);
    }

    /** The heading line that the compass draws at its top. */
    static String heading(CompassView view) {
        // Only drawText is recorded, so the result is the first text the view draws; the bitmap
        // just gives the canvas a surface.
        final List<String> texts = new ArrayList<>();
        view.onDraw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts.get(0);
    }

    /** The names of the activity lifecycle callbacks that the application hears from now on. */
    static List<String> lifecycle() {
        // The proxy records the name of every callback method invoked on it, for every activity
        // that starts after this call.
        final List<String> calls = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(Compass3DTest.class.getClassLoader(),
                        new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> calls.add(method.getName())));
        return calls;
    }

    /**
     * Runs every task posted to the main looper that comes due within the given time.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsBackCameraPreviewUnderCompassAndReleasesIt() {
        List<String> lifecycle = lifecycle();
        ActivityController<Compass3D> controller = Robolectric.buildActivity(Compass3D.class).setup();
        Compass3D activity = controller.get();
        assertEquals(1, Collections.frequency(lifecycle, "onActivityCreated"));
        FrameLayout content = activity.findViewById(R.id.fullscreen_content);
        assertSame(Compass3D.cameraView, content.getChildAt(0));
        assertSame(activity.compassView, content.getChildAt(1));
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // Each callback registered on the fake holder gets surfaceCreated directly, which starts
        // the preview on that holder.
        SurfaceHolder holder = Compass3D.cameraView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(Compass3D.cameraView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The shadow is taken before teardown so its released state can still be read after
        // destroy.
        ShadowCamera camera = shadowOf(activity.mCamera);
        assertTrue(camera.isPreviewing());
        assertSame(holder, camera.getPreviewDisplay());

        controller.pause().stop().destroy();
        assertTrue(camera.isReleased());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraToastsAndFinishes() {
        // Only create is run, since the activity is expected to give up already there.
        Compass3D activity = Robolectric.buildActivity(Compass3D.class).create().get();
        assertEquals("Unable to find camera. Closing.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readingsTurnTheHeadingUntilPaused() {
        ActivityController<Compass3D> controller = Robolectric.buildActivity(Compass3D.class).setup();
        Compass3D activity = controller.get();
        // Passing the activity as the listener checks that it registers itself for the
        // accelerometer.
        assertTrue(shadowOf(sensorManager).hasListener(activity, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        magnetic(2.0);
        // The expected values fit (azimuth + 1.57) * 360 / 6.28 rounded down: 2.0 gives 3.57 *
        // 57.32 = 204.6, shown as 204.
        assertEquals("\u2194 204\u00B0 S", heading(activity.compassView));

        controller.pause();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void compassPointChangesAtEachBoundary() {
        CompassView view = Robolectric.buildActivity(Compass3D.class).setup().get().compassView;
        String[] expected = {"359\u00B0 N", "29\u00B0 N", "30\u00B0 NE", "59\u00B0 NE", "60\u00B0 E",
                "119\u00B0 E", "120\u00B0 SE", "149\u00B0 SE", "150\u00B0 S", "209\u00B0 S", "210\u00B0 SW",
                "239\u00B0 SW", "240\u00B0 W", "299\u00B0 W", "300\u00B0 NW", "329\u00B0 NW", "330\u00B0 N"};
        float[] degrees = {-0.5f, 29.5f, 30.5f, 59.5f, 60.5f, 119.5f, 120.5f, 149.5f, 150.5f, 209.5f,
                210.5f, 239.5f, 240.5f, 299.5f, 300.5f, 329.5f, 330.5f};
        for (int i = 0; i < degrees.length; i++) {
            // setAzimut adds its quarter turn back
            view.setAzimut(degrees[i] * 6.28f / 360 - 1.57f);
            assertEquals("\u2194 " + expected[i], heading(view));
        }
    }

    @Test
    public void dampingSnapsLargeGapsAndStepsSmallOnes() {
        Compass3D activity = Robolectric.buildActivity(Compass3D.class).setup().get();
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        magnetic(1.0); // from 0: snaps to 1.0
        assertEquals("\u2194 147\u00B0 SE", heading(activity.compassView));
        magnetic(1.3); // gap 0.3: a tenth of the way, 1.03
        assertEquals("\u2194 149\u00B0 SE", heading(activity.compassView));
        magnetic(1.63); // gap 0.6: a fifth of the way, 1.15
        assertEquals("\u2194 155\u00B0 S", heading(activity.compassView));
    }

    @Test
    public void controlsHideAfterStartAndTapToggles() {
        Compass3D activity = Robolectric.buildActivity(Compass3D.class).setup().get();
        View content = activity.findViewById(R.id.fullscreen_content);
        View controls = activity.findViewById(R.id.fullscreen_content_controls);
        idle(900);
        assertEquals(0, content.getSystemUiVisibility());
        idle(600);
        assertEquals(BARS_HIDDEN, content.getSystemUiVisibility() & BARS_HIDDEN);
        assertTrue(controls.getHeight() > 0);
        assertEquals(controls.getHeight(), controls.getTranslationY(), 0);

        // A tap shows the bars and controls again within 500 ms, and they hide again within the
        // next 2600 ms.
        content.performClick();
        idle(500);
        assertEquals(0, content.getSystemUiVisibility());
        assertEquals(0, controls.getTranslationY(), 0);
        idle(2600);
        assertEquals(BARS_HIDDEN, content.getSystemUiVisibility() & BARS_HIDDEN);
    }

    @Test
    public void aboutButtonDelaysHideAndOpensAboutBox() {
        Compass3D activity = Robolectric.buildActivity(Compass3D.class).setup().get();
        View button = activity.findViewById(R.id.button);
        idle(900);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(2000);
        assertEquals(0, activity.findViewById(R.id.fullscreen_content).getSystemUiVisibility());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backStartsSplashAndStopStoresExit() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("plaYaidCompass3D", Context.MODE_PRIVATE);
        prefs.edit().putInt("compass3DExit", 7).commit();
        ActivityController<Compass3D> controller = Robolectric.buildActivity(Compass3D.class).setup();
        assertEquals(7, Compass3D.exit);

        Compass3D.exit = 3;
        // Back opens the splash screen and finishes this activity in the same step.
        controller.get().onBackPressed();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        assertEquals(3, prefs.getInt("compass3DExit", 0));
    }
}
