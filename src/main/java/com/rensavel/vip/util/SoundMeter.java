package com.rensavel.vip.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Records the microphone as AMR into <ext>/snlianvip/voice/<name> and reports the loudness.
 */
public class SoundMeter {
	private MediaRecorder mRecorder = null;

	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/snlianvip/voice/");
		dir.mkdirs();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Tools.log("SoundMeter start:" + e);
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stopped before any sound was taken: the file is unusable
				Tools.log("SoundMeter stop:" + e);
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/** The loudness since the last call, about 0..12; 0 when not recording */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
