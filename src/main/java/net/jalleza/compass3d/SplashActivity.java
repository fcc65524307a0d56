package net.jalleza.compass3d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Decides from the stored exit value whether to show the rating prompt or the short exit screen.
 */
public class SplashActivity extends Activity {

    private final String PREFS_NAME = "plaYaidCompass3Dexit" ;
    Button button1Click;
    Button button2Click;
    Button button3Click;
    private int exit = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore preferences from last run
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to 1, so the prompt appears until a button stores 0.
        exit = settings.getInt("compass3DExit", 1);
        if (exit != 0) {
            setContentView(R.layout.activity_splash);
            button1Click = findViewById(R.id.button1);
            button1Click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing 0 here stops the prompt on later launches.
                    exit=0; // rate app
                    saveParameters();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.jalleza.compass3d");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    // finish() closes this screen; the system then calls onDestroy.
                    finish();
                }
            });
            button2Click = findViewById(R.id.button2);
            button2Click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing 1 keeps the prompt for next time.
                    exit = 1; // pop up again
                    saveParameters();
                    finish();
                }
            });
            button3Click = findViewById(R.id.button3);
            button3Click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exit = 0; // don't pop up again
                    saveParameters();
                    finish();
                }
            });
       }
       else
       {
    // load the layout
        setContentView(R.layout.activity_exit);
        // Close after a short delay in a background thread
        startProgress();
        }
    }


    public void startProgress()
        {
            // Sleeping on a separate thread leaves the UI thread free to draw the exit layout
            // during the 2 s pause.
            Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {   // hold on activity msg briefly (to show that it has been initiated)
                              Thread.sleep(2000);
                           } catch (InterruptedException e) {
                                   e.printStackTrace();
                               }
                           finish();
                       }
                   };
            new Thread(runnable).start();
       }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The buttons and the timer thread close this screen with finish(), so the system calls
        // this once.
        finish();
    }
    public void saveParameters(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("compass3DExit", exit);
        // Commit the edits!
        editor.commit();
    }
}
