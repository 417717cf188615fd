/*
 * Runnable that starts MainActivity from the splash screen, building the intent from the
 * application context; the splash activity is not finished here.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Intent;

final class SplashToMainRunnable implements Runnable {
    final SplashActivity activity;

    SplashToMainRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(this.activity.getApplicationContext(), MainActivity.class);
        this.activity.startActivity(intent);
    }
}
