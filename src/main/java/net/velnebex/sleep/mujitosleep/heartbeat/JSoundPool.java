package net.velnebex.sleep.mujitosleep.heartbeat;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;

/**
 * SoundPoolWrapper backed by Android SoundPool on the music stream.
 */
public class JSoundPool implements SoundPoolWrapper {

	private static final String TAG = "JSoundPool";

	SoundPool pool;

	public JSoundPool(int streamNum) {
		 pool = new SoundPool(streamNum, AudioManager.STREAM_MUSIC, 0);
	}

    @Override
    public void autoPause() {
        pool.autoPause();
    }

	@Override
	public int load(Context c, String assetPath){
		// The create samples are downloaded and unpacked under files/assets/create, so the path is
		// taken from there. Every sample is loaded at priority 1; 0 means it could not be opened.
		return pool.load(new File(c.getFilesDir(), "assets/create/" + assetPath).getPath(), 1);
	}

	/**
	 * The priority argument is ignored; loading always uses priority 1.
	 */
	@Override
	public int load(Context c, String assetPath, int priority) {
		return load(c, assetPath);
	}

	@Override
	public int play(int sourceId, float volumnPercent){

		// Same volume on both channels, stream priority 0, no loop, normal rate.
		int streamId = pool.play(sourceId, volumnPercent, volumnPercent, 0, 0, 1f);
		return streamId;
	}

	@Override
	public void release() {
		pool.release();
		// After release the pool is null, so any later call on this object throws
		// NullPointerException.
		pool = null;
	}

	@Override
	public void unload(int sampleId) {
		pool.unload(sampleId);
	}

}
