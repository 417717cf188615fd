/*
 * Drives the pulse measurement on the activity's handler in 100 ms steps. Each run raises progress
 * by one, draws it on the progress view and reposts itself until the maximum is reached. Then the
 * latest bpm from HeartRateCallback decides the outcome: below 40, an uncancelable retry dialog
 * appears; otherwise CreatePlayActivity starts with the bpm and this activity finishes.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Intent;

import net.velnebex.sleep.mujitosleep.appshare.HeartBeatProgressView;

/**
 * HandlerのPost用のタスクです。
 * プログレスバーの更新と、経過時間による処理移行の判定を担当します。
 */
final class ProgressTask implements Runnable {
    final CreateActivity activity;
    /** 経過時間のカウント用。プログレスバーがMaxになったかを確認します。 */
    int progress;

    ProgressTask(CreateActivity activity) {
        this.activity = activity;
        this.progress = 0;
    }

    @Override
    public void run() {
        progress ++;
        HeartBeatProgressView progressView = activity.progressView;
        // min keeps the drawn value at maxProgress even if a run happens past the end.
        progressView.progress = Math.min(progress, progressView.maxProgress);
        progressView.invalidate();
        // Once progress reaches the maximum, the task stops reposting. For a maximum of 30 that
        // happens on the 30th run, about 3 s after the first post.
        if (progress < activity.progressView.getMaxProgress()) {
            activity.handler.postDelayed(this, 100);
        } else {
            // メーターが最大に達した時の処理

            // ここで判定します。
            // 得られたデータに信頼性が保てないと判断した場合は再計測を行う ErrorDialogFragmentを呼び出します。
            // 信頼性があると判断した場合は再生画面に移ります。

            //　取得したpulse値を検証
            if (activity.bpm < 40) {
                ErrorDialogFragment dialog = ErrorDialogFragment.newInstance();
                dialog.titleRes = R.string.error;
                dialog.messageRes = R.string.dialog_error_pulse_title;
                dialog.buttonRes = R.string.dialog_error_pulse_retry;
                dialog.setCancelable(false);
                dialog.show(activity.getFragmentManager(), "error_dialog_tag");

            } else {
                Intent intent = new Intent(activity.getApplicationContext(), CreatePlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.putExtra("bpm", activity.bpm);

                activity.startActivity(intent);
                activity.finish();

            }
        }
    }
}
