package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for MediaPlayer-Extended's MediaPlayer (a video renderer): keeps the playing state and
 * the playback speed that its callers set, and draws nothing.
 */
public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private boolean playing;
	private float speed = 1f;

	public void setDisplay(SurfaceHolder holder) {
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
	}

	public void prepare() throws IOException {
	}

	public void setVolume(float volume) {
	}

	public void start() {
		playing = true;
	}

	public void setPlaybackSpeed(float speed) {
		this.speed = speed;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void reset() {
		playing = false;
	}

	public void release() {
		playing = false;
	}
}
