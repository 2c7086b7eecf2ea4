/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: only what the library calls. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Speech takes 200 ms a character at speed 50, less when faster; it is heard by no one. */
public class SpeechSynthesizer extends SpeechComponent {
	private static final long MS_PER_CHAR = 200;
	private static final int EVENT_INTERRUPTED = 21002;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SynthesizerListener listener;
	private boolean paused;
	private long end;
	private long left;
	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			SynthesizerListener l = listener;
			listener = null;
			l.onCompleted(null);
		}
	};

	private SpeechSynthesizer(InitListener initListener) {
		super(initListener);
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
		return SpeechUtility.getUtility() == null ? null : new SpeechSynthesizer(initListener);
	}

	/**
	 * This stub never calls onBufferProgress or onSpeakProgress, unlike the SDK, which reports
	 * both while speaking.
	 */
	public int startSpeaking(String text, SynthesizerListener l) {
		handler.removeCallbacks(completion);
		listener = l;
		paused = false;
		String speed = getParameter("speed");
		int s = speed == null ? 50 : Math.max(Integer.parseInt(speed), 1);
		schedule(text.length() * MS_PER_CHAR * 50 / s);
		l.onSpeakBegin();
		return ErrorCode.SUCCESS;
	}

	private void schedule(long ms) {
		end = SystemClock.uptimeMillis() + ms;
		handler.postDelayed(completion, ms);
	}

	/** True from the start to completion or stop, while paused too. */
	public boolean isSpeaking() {
		return listener != null;
	}

	public void pauseSpeaking() {
		if (listener != null && !paused) {
			handler.removeCallbacks(completion);
			left = end - SystemClock.uptimeMillis();
			paused = true;
			listener.onSpeakPaused();
		}
	}

	public void resumeSpeaking() {
		if (listener != null && paused) {
			paused = false;
			schedule(left);
			listener.onSpeakResumed();
		}
	}

	public void stopSpeaking() {
		SynthesizerListener l = listener;
		if (l != null) {
			handler.removeCallbacks(completion);
			listener = null;
			l.onEvent(EVENT_INTERRUPTED, 0, 0, null);
		}
	}
}
