package com.solbetro.cherywatch.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the DFU progress notification; restarts AirUpgradeActivity with the notification's extras
 * when no other activity of the app is running.
 */
public class NotificationActivity extends Activity {
    /**
     * Without another activity in the task, the upgrade screen is rebuilt. The last intent carries
     * the notification's extras.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            final Intent parentIntent = new Intent(this, AirUpgradeActivity.class);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Intent targetIntent = new Intent(this, AirUpgradeActivity.class);
            targetIntent.putExtras(getIntent().getExtras()); // copy all extras
            startActivities(new Intent[]{parentIntent, targetIntent});
        }
        // When other activities of the app already exist, this one just closes, and the existing
        // screens are shown again.
        finish();
    }
}
