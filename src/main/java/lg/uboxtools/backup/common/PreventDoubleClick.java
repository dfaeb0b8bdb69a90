/*
 * Blocks repeated taps for a set time. The first isDoubleClick returns false and arms a flag that
 * a delayed Handler message clears, and later calls return true until then.
 */
package lg.uboxtools.backup.common;

import android.os.Handler;
import android.os.Message;

public class PreventDoubleClick {
	private boolean isTouch = false;
	private int mDelayTime = 1000;

	public PreventDoubleClick() {
		super();
		mDelayTime = 1000;
		isTouch = false;
	}

	public PreventDoubleClick(int msec) {
		super();
		// Zero or negative values keep the 1000 ms default.
		mDelayTime = msec <= 0 ? mDelayTime : msec;
		isTouch = false;
	}

	public boolean isDoubleClick() {
		boolean result = false;
		try {
			if (!isTouch) {
				isTouch = true;
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, mDelayTime);
			} else
				result = true;
		}
		catch (Exception e) {
			// Any failure counts as a double click, so the action is blocked.
			result = true;
			e.printStackTrace();
		}
		return result;
	}

	public void releaseDoubleClick() {
		try {
			isTouch = false;
			mHandler.removeMessages(0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDelayTime(int msec){
		mDelayTime = msec <= 0 ? mDelayTime : msec;
		isTouch = false;
		// Drops any pending release so the new delay applies to the next tap.
		mHandler.removeMessages(0);
	}

	/**
	 * Created with the constructing thread's Looper, so that thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			releaseDoubleClick();
			super.handleMessage(msg);
		}
	};
}
