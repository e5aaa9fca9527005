package com.obnetro.woqu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts down to an end time set with setEndTime, updating once a second. The
 * remaining time shows as HH:MM:SS, with the whole days in front ("2天03:04:05") when there is
 * at least a day left, and stays at 00:00:00 once the end time has passed.
 */
public class CustomDigitalClock extends TextView {
	private long endTime;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long remain = endTime - System.currentTimeMillis();
			setText(format(remain));
			if (remain > 0) {
				// next update on the next whole second of the remaining time
				long delay = remain % 1000;
				postDelayed(ticker, delay == 0 ? 1000 : delay);
			}
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts counting down to endTime (milliseconds, the System.currentTimeMillis() clock). A
	 * countdown already running is replaced.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		removeCallbacks(ticker);
		ticker.run();
	}

	private static String format(long remainMillis) {
		if (remainMillis < 0) {
			remainMillis = 0;
		}
		// whole seconds, rounded up so the text reaches 00:00:00 only at the end time
		long seconds = (remainMillis + 999) / 1000;
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		String hms = String.format("%02d:%02d:%02d", hours, minutes, secs);
		if (days > 0) {
			return days + "天" + hms;
		}
		return hms;
	}
}
