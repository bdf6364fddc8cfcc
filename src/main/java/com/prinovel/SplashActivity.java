/*
 * Shows a splash layout and sets the session's first-time-launch flag. About 1.1 seconds after
 * creation it opens MainActivity and finishes itself, with the delayed start posted to a Handler
 * that onDestroy clears.
 */
package com.prinovel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.prinovel.session.SessionManager;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created on the main thread, so the posted Runnable runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final SessionManager session = new SessionManager(this);
        // Set to true on every creation, including after a rotation.
        session.setFirstTimeLaunch(true);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callActivity();
            }
        }, 1100);
    }

    @Override
    protected void onDestroy() {
        // Left by Back or a rotation: this splash no longer moves on (a new one waits afresh).
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void callActivity() {
        // Calling finish keeps Back from returning to the splash.
        startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("screen", "splash"));
        finish();
    }
}
