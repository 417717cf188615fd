/*
 * Shows a radio group of timer choices, and each tagged child gets the shared TimerClickListener.
 * When the host activity implements TimerHost, the child whose tag equals the current timer value
 * is checked on creation. Each later click reports the tag's number back through onTimerSelected.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * タイマー選択のFragment実装です。
 * 親Activityによって画面に貼り付けられます。
 * 親ActivityはこのFragmentから通知される選択値をもとに必要な処理を実行します。
 */
public final class TimerControlFragment extends Fragment {

    /**
     * One listener instance shared by every tagged child.
     */
    View.OnClickListener clickListener = new TimerClickListener(this);

    public static TimerControlFragment newInstance() {
        return new TimerControlFragment();
    }

    public TimerControlFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_timer_control, container, false);

        // Only direct children of the root are scanned, and untagged children get no listener.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getTag() != null) {
                root.getChildAt(i).setOnClickListener(clickListener);
            }
        }

        // 現在選択されている値のボタンをチェック状態にします。
        Activity activity = getActivity();
        if (activity != null && activity instanceof TimerHost) {
            // Tags are strings, so the value is turned into one: a timer value of 30 finds the
            // child tagged "30", and no match leaves the group unchecked.
            View currentSelectedRadio = root.findViewWithTag(Integer.toString(((TimerHost) activity).getTimerValue()));
            // The layout root itself must be a RadioGroup, or this cast fails.
            RadioGroup timerGroupLayout = (RadioGroup) root;
            if (currentSelectedRadio != null) {
                timerGroupLayout.check(((RadioButton) currentSelectedRadio).getId());
            }
        }
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * 本Fragmentのホスティング先となるActivityのインターフェース定義です。
     * ホストとなる側はTimerControlFragmentを呼び出し、なおかつこれを継承・実装します。
     */
    public static interface TimerHost {
        /**
         * 現在選択されている値を返します。
         * @return 選択値
         */
        public int getTimerValue();

        /**
         * 値が選択された際に呼び出されます。
         * @param num 選択値
         */
        public void onTimerSelected(int num);
    }

}
