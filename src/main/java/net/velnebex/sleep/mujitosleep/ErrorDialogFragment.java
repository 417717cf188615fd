/*
 * Builds an AlertDialog from resource ids that the caller sets on the fragment before showing it,
 * and reports a positive click to the host activity by the fragment's tag. The title is added only
 * when titleRes is set. The message and positive button take the error fields when they are
 * non-zero and fall back to the confirmation fields otherwise. One Callback method therefore
 * serves every dialog, with the tag telling them apart.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 確認・エラー用のダイアログです。
 * 呼び出し側が表示前に文言のリソースIDをセットします。
 * 肯定ボタンで、ホストActivityのCallbackにダイアログのタグを返します。
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * Confirmation dialogs set messageId, positiveButtonId and negativeButtonId; error dialogs set
     * titleRes, messageRes and buttonRes. 0 means not set.
     */
    int messageId;
    int positiveButtonId;
    int negativeButtonId;
    int titleRes;
    int messageRes;
    int buttonRes;

    public static ErrorDialogFragment newInstance() {
        return new ErrorDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // Example: an error dialog with messageRes set shows that text, while a confirmation
        // dialog leaves messageRes at 0 and shows messageId.
        builder.setMessage(messageRes != 0 ? messageRes : messageId);
        builder.setPositiveButton(buttonRes != 0 ? buttonRes : positiveButtonId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is looked up at click time. A host that doesn't implement
                        // Callback gets no result, and the click only closes the dialog.
                        Activity activity = getActivity();
                        if (activity instanceof Callback) {
                            ((Callback) activity).onDialogResult(getTag());
                        }
                    }
                });
        // The negative button only closes the dialog.
        if (negativeButtonId != 0) {
            builder.setNegativeButton(negativeButtonId, null);
        }
        return builder.create();
    }

    /**
     * ダイアログを表示するActivityが実装します。
     */
    public interface Callback {
        void onDialogResult(String dialogTag);
    }
}
