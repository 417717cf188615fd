/*
 * Main screen that pages through a list of sounds, keeping a ViewPager of detail fragments and a
 * ViewFlipper of icons, both built from the same list loaded in onCreate. Timer changes are sent
 * to SoundService with the current page index, and the page index is saved on pause. On resume it
 * connects to the wearable, listens for the stop broadcast, shows any unfinished tutorial
 * fragments and, once the tutorial is done, restores the saved page or starts playback on the
 * current one. The saved playing flag then sets the checked state of the current page, the icon
 * flipper and the info and create buttons.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.gms.wearable.DataApi;

import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;
import net.velnebex.sleep.mujitosleep.gcm.MujiGcmRegister;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.WearableUtil;

public class MainActivity extends Activity implements TimerControlFragment.TimerHost {
    
    /**
     * Loaded once in onCreate; the pager adapter and the icon flipper both read it, so it is set
     * before the adapter is attached.
     */
    private List<SoundInfo> sounds;
    private MujiGcmRegister gcmRegister;
    
    ViewPager pager;
    private SoundPagerAdapter pagerAdapter;
    ViewFlipper logoFlipper;
    WearableUtil wearableUtil;
    Handler handler;
    
    /**
     * Minutes sent with start and change-timer commands; 30 until onTimerSelected changes it.
     */
    int timerMinutes = 30;
    /**
     * Page index restored from preferences on resume; 0 leads to a direct start call instead of a
     * page move.
     */
    int soundIndex = 0;

    // ページ選択のリスナ
    private ViewPager.OnPageChangeListener pageChangeListener = new MainPageChangeListener(this);

    // タイマー編集のフラグメントを表示するボタンのリスナ
    private View.OnClickListener timerToggleListener = new TimerToggleClickListener(this);

    // 情報ページへのリンク
    private View.OnClickListener infoClickListener = new InfoButtonClickListener(this);

    // 作成へのリンク
    private View.OnClickListener createClickListener = new CreateButtonClickListener(this);
    
    // 再生中ステータス通知アクションのBroadCast Receiver
    private BroadcastReceiver stopReceiver = new SoundStopReceiver(this);
    
    // ViewをRecurisveにセット
    final void setCheckedRecursively(View v, boolean select) {
        // Depth-first: the view is set if it is Checkable, then every child is visited; a null
        // view, such as a fragment that has no view yet, is passed over.
        if (v instanceof Checkable) {
            ((Checkable) v).setChecked(select);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);
                setCheckedRecursively(child, select);
            }
        }
    }

    @Override
    public final int getTimerValue() {
        return timerMinutes;
    }

    @Override
    public final void onTimerSelected(int minutes) {
        timerMinutes = minutes;
        Context applicationContext = getApplicationContext();
        int currentItem = pager.getCurrentItem();
        Intent intent = new Intent(applicationContext, SoundService.class);
        intent.setAction("net.velnebex.sleep.goodsleep.sound.change.timer");
        intent.putExtra("net.velnebex.sleep.goodsleep.sound.minute", timerMinutes);
        // The service gets the current page index along with the new minutes.
        intent.putExtra("net.velnebex.sleep.goodsleep.sound.id", currentItem);
        applicationContext.startService(intent);
    }
    
    DataApi.DataListener dataListener = new WearDataListener(this);
    
    @Override
    public void onBackPressed() {

        InfoSettingFragment infoFragment = (InfoSettingFragment) getFragmentManager().findFragmentById(R.id.info_container);
        if (infoFragment != null) {
            infoFragment.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        handler = new Handler();
        
        // GCM登録(Register)
        gcmRegister = new MujiGcmRegister(this);
        
        sounds = SoundInfo.loadSounds(this);
        pagerAdapter = new SoundPagerAdapter(getFragmentManager());
        wearableUtil = new WearableUtil(getApplicationContext());
        
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        
        logoFlipper = (ViewFlipper) findViewById(R.id.logo_container);
        for (SoundInfo soundInfo : sounds) {
            final ViewGroup group = (ViewGroup) getLayoutInflater().inflate(R.layout.view_icon, null);
            final ImageView iconImageView = (ImageView) group.findViewById(R.id.item_icon);
            // The TypedArray is obtained and recycled once per sound; each sound's soundId picks
            // its icon, with transparent as the fallback when that entry holds no resource.
            TypedArray icons = getApplicationContext().getResources().obtainTypedArray(R.array.item_icon);
            int iconId = icons.getResourceId(
                    soundInfo.soundId, android.R.color.transparent);
            icons.recycle();

            iconImageView.setImageResource(iconId);
            // Icons are added in list order, the same order as the pager pages.
            logoFlipper.addView(group);
        }
        pager.setOnPageChangeListener(pageChangeListener);
        
        findViewById(R.id.timer_toggle_btn).setOnClickListener(timerToggleListener);
        findViewById(R.id.btn_info).setOnClickListener(infoClickListener);
        findViewById(R.id.btn_create).setOnClickListener(createClickListener);
        
        // 再生中に設定
        new PreferenceUtil(this).setSoundStoped(false);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // 現在のサウンドインデックスを保存
        new PreferenceUtil(getApplicationContext()).setSoundIndex(pager.getCurrentItem());
        
        // Pairs with registerReceiver in onResume; afterwards the wearable is told the screen went
        // to the background and is disconnected one second later through handler.
        unregisterReceiver(stopReceiver);
        
        wearableUtil.sendMessageToActivityToBackground();
        handler.postDelayed(new DisconnectRunnable(this), 1000);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // GCM登録
        gcmRegister.onResume(this);
        
        wearableUtil.connect();
        wearableUtil.addDataListener(dataListener);
        wearableUtil.sendMessageToActivityForeground();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.velnebex.sleep.goodsleep.sound.stop.notify");
        registerReceiver(stopReceiver, filter);
        
        boolean select = true;
        
        PreferenceUtil pref = new PreferenceUtil(this);
        // select is true while sound plays and false once the saved flag says it stopped.
        if (!pref.isSoundStoped()) {
            select = true;  // 現在再生中
        } else {
            select = false; // 現在非再生中
        }
        
        // チュートリアルを表示するか判定
        PreferenceUtil preferenceUtil = new PreferenceUtil(getApplicationContext());
        boolean useTutorial = preferenceUtil.isTutorialFinished();
        boolean useNewAction = preferenceUtil.isTutorialNewActionFinished();
        
        // チュートリアル(new action)
        // Both tutorial fragments go into the same container. When neither is finished,
        // TutorialFragment is added after NewActionFragment. A resume keeps the one already up.
        if (!useNewAction && getFragmentManager().findFragmentByTag("new_action") == null) {
            getFragmentManager().beginTransaction().add(R.id.tutorial_container,
                    NewActionFragment.newInstance(), "new_action").commit();
        }
        
        // チュートリアル(tutorial)
        if (!useTutorial) {
            if (getFragmentManager().findFragmentByTag("tutorial") == null) {
                getFragmentManager().beginTransaction().add(R.id.tutorial_container,
                        TutorialFragment.newInstance(), "tutorial").commit();
            }
        } else {
            // Reached only once the tutorial is finished. A saved index of 0 starts the sound for
            // the current page with timerMinutes directly; any other index only moves the pager,
            // and no start call is made here.
            soundIndex = preferenceUtil.getSoundIndex();
            if (soundIndex == 0) {
                SoundCommands.startSound(getApplicationContext(), pager.getCurrentItem(), timerMinutes);
            } else {
                pager.setCurrentItem(soundIndex);
            }
        }
        
        // instantiateItem returns the fragment already held for this page or creates one; its view
        // may still be null, which setCheckedRecursively ignores.
        Fragment f = (Fragment) ((SoundPagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        if (f != null) {
            setCheckedRecursively(f.getView(), select);
        }
        setCheckedRecursively(logoFlipper, select);
        setCheckedRecursively(findViewById(R.id.btn_info), select);
        setCheckedRecursively(findViewById(R.id.btn_create), select);
    }

    /**
     * Inner adapter reading the activity's sounds list: one page per sound, each a
     * SoundDetailFragment built from that sound.
     */
    public final class SoundPagerAdapter extends FragmentPagerAdapter {
        
        public SoundPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public final int getCount() {
            // An empty sounds list gives an empty pager.
            return sounds.size();
        }
        
        @Override
        public final Fragment getItem(int position) {
            return SoundDetailFragment.newInstance(sounds.get(position));
        }
    }
}
