package net.jalleza.compass3d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.jalleza.compass3d.util.SystemUiHider;

/**
 *
 * jalleZa Compass 3D
 * <p>
 * Compass that needs near zero hardware requirements
 * for magnetic field and accelerometer sensors only.
 * <p>
 * Do not use this application for life-critical navigation!
 * <p>
 *
 * This is the main control application and startup
 *
 * <p>
 * @see SystemUiHider
 * CompassView
 *
 */

public class Compass3D extends Activity implements SensorEventListener {
    /**
     * Wraps system UI hiding for the full-screen content view. Created in onCreate with
     * HIDER_FLAGS.
     */
    private SystemUiHider mSystemUiHider;
    public Camera mCamera;  // Used to manage camera functions
    static CameraPreview cameraView; // provide camera surface view
    private static final boolean AUTO_HIDE = true; // Used controlling UI elements
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;  // milliseconds til auto hide
    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = 6;


    private final String PREFS_NAME = "plaYaidCompass3D";
    private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private InterstitialAd interstitial;
    AdRequest adRequest;
    /**
     * Set to this activity in onCreate. The touch listener uses it to open AboutBox, and
     * onBackPressed uses it to start SplashActivity.
     */
    static Activity callingActivity;
    Handler mHideHandler = new Handler();
    /**
     * Posted only through delayedHide, so at most one hide is pending at a time.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * Static, so every instance shares it. onCreate reads it from "compass3DExit" (default 0) and
     * onStop writes it back.
     */
    public static int exit = 1;

    static FrameLayout.LayoutParams layoutParams;

    private SensorManager mSensorManager;     // compass elements start

    private Sensor accSensor; // Different sensors for compass
    private Sensor magnetSensor;
    private float[] gravity;

    private float[] geoMagnetic;
    private float azimut;
    private float pich;
    private float roll;

    CompassView compassView; // compass elements end

    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Button click delay handler
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            // Masking strips the pointer index bits, so ACTION_UP matches for any pointer. Only a
            // release opens the about box.
            switch( motionEvent.getAction() & MotionEvent.ACTION_MASK ) {
                case MotionEvent.ACTION_UP:
                    AboutBox.Show(callingActivity);
            }
            // Returning false leaves the event unconsumed, so other handlers on the button still
            // see it.
            return false;
        }
    };

    /**
     * Setup Compass 3D application
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callingActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, flags);
        setContentView(R.layout.activity_compass3_d);

        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final FrameLayout contentView = findViewById(R.id.fullscreen_content);

        // Now Setup camera

        mCamera = getCameraInstance();
        // When no camera opens, finish() does not end onCreate. The rest of the setup below still
        // runs on this instance.
        if (mCamera != null) {
            // Setup Layout parameters to use full screen and fill
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            // Create the Preview view and set it as the content of our
            // activity.

            cameraView = new CameraPreview(this, mCamera);
            contentView.addView(cameraView);
            cameraView.setLayoutParams(layoutParams);

        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Unable to find camera. Closing.", Toast.LENGTH_SHORT);
            toast.show();
            finish();

        }

        // Added after the camera preview. setZOrderOnTop puts this surface above the preview, and
        // its transparent format lets the preview show through.
        if (compassView == null) {
            compassView = new CompassView(this);
            contentView.addView(compassView);
            compassView.setZOrderOnTop(true);
        }

        // SystemUiHider tracks when UI hidden from user.
        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {

                    int mControlsHeight;
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // If the ViewPropertyAnimator API is available
                            // (Honeycomb MR2 and later), use it to animate the
                            // in-layout UI controls at the bottom of the
                            // screen.
                            if (mControlsHeight == 0) {
                                mControlsHeight = controlsView.getHeight();
                            }

                            if (mShortAnimTime == 0) {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                            controlsView
                                    .animate()
                                    .translationY(visible ? 0 : mControlsHeight)
                                    .setDuration(mShortAnimTime);
                        } else {
                            // If the ViewPropertyAnimator APIs aren't
                            // available, simply show or hide the in-layout UI
                            // controls.
                            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }

                        if (visible && AUTO_HIDE) {
                            // Schedule a hide().
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });

        // Set up the user interaction to manually show or hide the system UI.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TOGGLE_ON_CLICK) {
                    mSystemUiHider.toggle();
                } else {
                    mSystemUiHider.show();
                }
            }
        });

        // Upon interacting with UI controls, delay any scheduled hide()
        // operations to prevent the jarring behavior of controls going away
        // while interacting with the UI.
        findViewById(R.id.button).setOnTouchListener(mDelayHideTouchListener);
        // Fetches the sensors here. onResume registers them, so this must run before onResume.
        CompassSetup(savedInstanceState); // start internal compass compass

        // Restore preferences from last run
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // This preference file differs from the one SplashActivity reads, so the two exit values
        // are stored separately.
        exit = settings.getInt("compass3DExit", 0);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(MY_AD_UNIT_ID);
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        adRequest = new AdRequest.Builder()
                // Applications can add test devices.
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                .build();
        // Loaded at startup so the ad can be ready by the time back is pressed. Until it loads,
        // isLoaded() is false and no ad is shown.
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                    interstitial.isLoaded();
            }
        });

  };

    /**
     * Destroy this activity
     */
    @Override
    public void onDestroy() {
        // cameraView is static and stays null when no camera was opened.
        if (cameraView != null) {
            cameraView.onPause();
        }
        finish();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // The ad shows only if it finished loading. SplashActivity starts either way, and then
        // this activity finishes.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        try { // try & exit will be next splash screen
            Intent setIntent = new Intent(callingActivity, SplashActivity.class);
            startActivity(setIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Save parameters before onStop "destroys" the application
   */

    public void saveParameters() {
        // save Activity Level parameters
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("compass3DExit", exit);
        // commit() writes synchronously before onStop returns. Its boolean result is not checked.
        editor.commit();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Saving in onStop keeps the value when the activity leaves the screen without being
        // destroyed.
        saveParameters();
    }

    /**
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(1000);
    }


    /**
     * Used to turn off controls
     *
     * @param delayMillis
     */
    private void delayedHide(int delayMillis) {
        // Removing first restarts the countdown on each call. Calls at 0 ms and 2000 ms with 3000
        // ms hide the UI at 5000 ms, not 3000 ms.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Register compass listeners during resume
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregisterListener in onPause, so sensors deliver no events
        // while paused.
        mSensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Disable listeners
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Obtain reference instance to camera for control
     *
     * Handles devices with and without multi-camera support.
     * @return the opened camera, or null if none could be opened
     */
    public static Camera getCameraInstance() {
        Camera camera = null;
        try {
            // API 9 and later can count and query cameras. Older levels only open the default
            // camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                CameraPreview.mNumberOfCameras = Camera.getNumberOfCameras();
                // Find the ID of the default camera
                CameraInfo cameraInfo = new CameraInfo();
            // If several cameras face back, the last one wins. If none does, mCurrentCamera keeps
            // the value it already held.
            for (int i = 0; i < CameraPreview.mNumberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                    CameraPreview.mDefaultCameraId = i;
                    CameraPreview.mCurrentCamera = i;
                }
            }
            // A camera held elsewhere or missing throws. The catch below then returns null.
            camera = Camera.open(CameraPreview.mCurrentCamera);
            CameraPreview.mCameraCurrentlyLocked = CameraPreview.mCurrentCamera;
            }
            else {
                camera = Camera.open();
            }
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
                e.printStackTrace();
            } // leave camera = null
        return camera;
        }

    /**
     * Setup compass sensors.
     *
     * @param savedInstanceState
     */

    protected void CompassSetup(Bundle savedInstanceState) {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

    }
    /**
     * Empty override to make sensor listener happy.
     *
     * @param sensor
     * @param accuracy
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Get current values of sensors. Triggered on update
     *
     * @param event
     */

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Arrays are kept by reference. Nothing is computed until both sensors have reported at
        // least once.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = event.values;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geoMagnetic = event.values;
        if (gravity != null && geoMagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            // Returns false when no matrix can be derived from the readings. The view then keeps
            // its previous values.
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geoMagnetic);

            if (success && compassView != null) {
                float orientation[] = new float[3];
                // Fills azimuth, pitch and roll in radians. Azimuth lies in -π..π.
                SensorManager.getOrientation(R, orientation);

                // A gap over 0.8 rad snaps directly, so crossing the ±π seam (3.1 to -3.1) jumps
                // instead of sweeping through 0. Gaps of 0.4–0.8 move 20% of the way, and smaller
                // ones 10%. From 1.0 toward 1.5 gives 1.1; from 1.0 toward 1.2 gives 1.02.
                if (Math.abs(azimut - orientation[0]) > 0.8)
                    azimut = orientation[0]; // stop long way round
                else {
                    if (Math.abs(azimut - orientation[0]) > 0.4) // bit of
                        azimut += 0.2 * (orientation[0] - azimut); // damping
                    else azimut += 0.1 * (orientation[0] - azimut); // damping
                }
                compassView.setAzimut(azimut);

                // Pitch and roll use a single 20% step below the 0.8 rad snap threshold.
                if (Math.abs(pich - orientation[1]) > 0.8)
                    pich = orientation[1];
                else
                    pich += 0.2 * (orientation[1] - pich); // damping
                compassView.setPich(pich);

                if (Math.abs(roll - orientation[2]) > 0.8)
                    roll = orientation[2];
                else
                    roll += 0.2 * (orientation[2] - roll); // damping
                compassView.setRoll(roll);
            }

        }
    }

}
