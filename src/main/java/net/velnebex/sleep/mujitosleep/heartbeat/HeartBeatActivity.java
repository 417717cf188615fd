package net.velnebex.sleep.mujitosleep.heartbeat;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.velnebex.sleep.mujitosleep.heartbeat.sounds.BinauralBeatsManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;

/**
 * Screen whose start button runs a TimeLineManager and a BinauralBeatsManager, both fed from one
 * shared TimeLineSeed.
 */
public class HeartBeatActivity extends ActionBarActivity {

    BinauralBeatsManager mBinauralBeatsManager;
    TimeLineManager mTimeLineManager;
    TimeLineSeed mSeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_beat);
        // The seed is created first because the timeline manager is built from it.
        mSeed = new TimeLineSeed();
        mTimeLineManager = new TimeLineManager(this, mSeed);
        mTimeLineManager.initSounds();
        mBinauralBeatsManager = new BinauralBeatsManager();

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Every click calls start on both managers, timeline first; repeated clicks call
                // start again.
                mTimeLineManager.start();
                mBinauralBeatsManager.start();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops what the start button started and frees the sounds.
        if (mTimeLineManager.isPlaying()) {
            mTimeLineManager.stop();
        }
        mTimeLineManager.unLoadSounds();
        mBinauralBeatsManager.stop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_heart_beat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
