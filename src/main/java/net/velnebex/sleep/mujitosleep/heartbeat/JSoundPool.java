package net.velnebex.sleep.mujitosleep.heartbeat;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * SoundPoolWrapper backed by Android SoundPool on the music stream.
 */
public class JSoundPool implements SoundPoolWrapper {

	private static final String TAG = "JSoundPool";

	SoundPool pool;

	public JSoundPool(int streamNum) {
		 pool = new SoundPool(streamNum, AudioManager.STREAM_MUSIC, 0);

		 // ロード完了時のイベントを設定.
		 pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
		     @Override
		     public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		    	 new StringBuilder().append("sampleId:").append(sampleId).append(" status:")
                         .append(status);

		     }
		 });
	}

    @Override
    public void autoPause() {
        pool.autoPause();
    }

	@Override
	public int load(Context c, String assetPath){
		try {
			AssetFileDescriptor afd = c.getAssets().openFd(assetPath);
			// Every sample is loaded at priority 1.
			return pool.load(afd, 1);
		}catch(IOException e) {
			e.getMessage();
		}
		// 0 means the asset could not be opened.
		return 0;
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
        new StringBuilder().append("play start! sourceId:").append(sourceId).append(" streamId:")
                .append(streamId);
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
