/*
 * Plays Ogg samples through a native library. The static block loads it and sets available to
 * record whether loading worked. The constructor starts the native engine, and loads read from the
 * app's assets through an AssetManager.
 */
package net.velnebex.sleep.mujitosleep.heartbeat;

import android.content.Context;
import android.content.res.AssetManager;

public class OpenSLOggSoundPool implements SoundPoolWrapper {

	private static String TAG = "OpenSLSoundPool";
	public static boolean available;

	static {
		available = false;
		try {
			System.loadLibrary("opensl-oggsoundpool");
			available = true;
		} catch (UnsatisfiedLinkError e) {
		}
	}

    @Override
    public void autoPause() {
        ;
    }

	@Override
	public synchronized int load(Context c, String assetPath) {
		return load(c, assetPath, 1);
	}

	/**
	 * The priority argument is ignored here, and autoPause and unload have empty bodies.
	 */
	@Override
	public synchronized int load(Context c, String assetPath, int priority) {
		return load(c.getAssets(), assetPath);
	}

	@Override
	public synchronized int play(int sampleId, float leftVaolume) {
		int streamId = nativePlay(sampleId, leftVaolume);
		return streamId;
	}

	@Override
	public void release() {
		nativeRelease();
	}

	@Override
	public void unload(int sourceId) {
		;
	}

	public OpenSLOggSoundPool() {
		createEngine();
	}

	private static native void createEngine();
	private static native int load(AssetManager am, String AssetPath);
	private static native int nativePlay(int streamId, float LeftVolume);
	private static native int nativeRelease();
}
