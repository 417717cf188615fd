/*
 * Starts the on-phone pulse measurement when its button is pressed. A fresh HeartRateMonitor is
 * stored on the activity; if it reports no flash support, an uncancelable error dialog is shown
 * and nothing starts. Otherwise the button hides and the icon and messages switch to the loading
 * state. ProgressTask is posted to run in 100 ms, and the monitor starts with the activity's
 * callback, so bpm values reach the activity while the bar fills.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.velnebex.sleep.mujitosleep.heartbeat.HeartRateMonitor;

final class HeartRateStartClickListener implements View.OnClickListener {
    final CreateActivity activity;

    HeartRateStartClickListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.heartRateMonitor = new HeartRateMonitor(activity.getApplicationContext());

        if (!activity.heartRateMonitor.isSupportFlashRight()) {

            //発光しない場合は諦めます。
            ErrorDialogFragment dialog = ErrorDialogFragment.newInstance();
            dialog.titleRes = R.string.error;
            dialog.messageRes = R.string.flash_error_msg;
            dialog.buttonRes = android.R.string.ok;
            dialog.setCancelable(false);
            dialog.show(activity.getFragmentManager(), "error_dialog_tag");

        } else {
            // ここからシーケンスが始まります。
            v.setVisibility(View.INVISIBLE);
            ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.icon);
            switcher.showNext();

            TextView msg1 = (TextView) activity.findViewById(R.id.crate_message_1);
            TextView msg2 = (TextView) activity.findViewById(R.id.crate_message_2);
            msg1.setText(activity.getString(R.string.dialog_pulse_loading_title) + "\n" +
                    activity.getString(R.string.dialog_pulse_loading_msg));
            msg2.setText(R.string.create_desc_msg2);

            // 発光する場合はHandlerでプログレスを更新する
            activity.handler.postDelayed(activity.progressTask, 100);

            // Registered before start(), so any reading the monitor delivers goes to
            // HeartRateCallback.
            activity.heartRateMonitor.setHeartRateMonitorCallback(activity.heartRateCallback);

            activity.heartRateMonitor.start();
        }
    }
}
