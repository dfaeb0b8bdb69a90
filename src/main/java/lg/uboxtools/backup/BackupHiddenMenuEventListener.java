/*
 * Watches volume-key releases for a secret twelve-press pattern and opens BackupHiddenMenuActivity
 * from the parent activity when the pattern matches. The host activity must forward its key-up
 * events to onKeyUp. Each press is pushed into a sliding twelve-slot window, and once twelve
 * presses are counted, startActivityAfterCheckArray compares the window with the pattern. Both a
 * match and a miss clear the window and the count.
 */
package lg.uboxtools.backup;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import lg.uboxtools.backup.activity.BackupHiddenMenuActivity;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class BackupHiddenMenuEventListener {
	
	/**
	 * Counts presses since the last reset; the pattern is checked once it reaches 12.
	 */
	private int pushCount = 0;
	/**
	 * Press history with the newest press at index 11: 0 means empty, 1 means volume up and 2
	 * means volume down.
	 */
	private int[] shiftArray = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private Activity mParentActivity = null;
	
	
	public BackupHiddenMenuEventListener(Activity activity) {
		mParentActivity = activity;
	}
	
	
	public void setActivity(Activity activity) {
		mParentActivity = activity;
	}
	
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtil.e("[ Sora ]SLHiddenMenuEventListener.onKeyUp()");
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			LogUtil.d("[ Sora ] KEYCODE_VOLUME_DOWN / pushCount : " + pushCount);
		
			pushCount++;

			// Shifts every entry one slot toward index 0, dropping the oldest press so the new one
			// can go into index 11.
			shiftArray[0] = shiftArray[1];
			shiftArray[1] = shiftArray[2];
			shiftArray[2] = shiftArray[3];
			shiftArray[3] = shiftArray[4];
			shiftArray[4] = shiftArray[5];
			shiftArray[5] = shiftArray[6];
			shiftArray[6] = shiftArray[7];
			shiftArray[7] = shiftArray[8];
			shiftArray[8] = shiftArray[9];
			shiftArray[9] = shiftArray[10];
			shiftArray[10] = shiftArray[11];
			shiftArray[11] = 2;

			// A count above 11 means all twelve slots now hold real presses.
			if (pushCount > 11)
				startActivityAfterCheckArray(shiftArray);

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			LogUtil.d("[ Sora ] KEYCODE_VOLUME_UP / pushCount : " + pushCount);
			
			pushCount++;

			shiftArray[0] = shiftArray[1];
			shiftArray[1] = shiftArray[2];
			shiftArray[2] = shiftArray[3];
			shiftArray[3] = shiftArray[4];
			shiftArray[4] = shiftArray[5];
			shiftArray[5] = shiftArray[6];
			shiftArray[6] = shiftArray[7];
			shiftArray[7] = shiftArray[8];
			shiftArray[8] = shiftArray[9];
			shiftArray[9] = shiftArray[10];
			shiftArray[10] = shiftArray[11];
			shiftArray[11] = 1;

			if (pushCount > 11)
				startActivityAfterCheckArray(shiftArray);
		}

		// Returns false in every case, so the caller sees the key as not consumed.
		return false;
	}

	/**
	 * The pattern is up, up, up, down, down, down, up, up, down, down, up, down.
	 */
	public void startActivityAfterCheckArray(int[] shiftArray) {
		if (1 == shiftArray[0] && 1 == shiftArray[1] && 1 == shiftArray[2]
				&& 2 == shiftArray[3] && 2 == shiftArray[4]
				&& 2 == shiftArray[5] && 1 == shiftArray[6]
				&& 1 == shiftArray[7] && 2 == shiftArray[8]
				&& 2 == shiftArray[9] && 1 == shiftArray[10]
				&& 2 == shiftArray[11]) {

			LogUtil.d("[ Sora ] hidden menu is oepned ... ");
	
			Intent intent = new Intent(mParentActivity, BackupHiddenMenuActivity.class);

			mParentActivity.startActivity(intent);
			pushCount = 0;

			for (int i = 0; i < shiftArray.length; i++)
				shiftArray[i] = 0;
		} else if (pushCount > 11) {
			LogUtil.e("[ Sora ] hidden menu key is not correct and shiftArray was initialized... ");
			
			pushCount = 0;
			for (int i = 0; i < shiftArray.length; i++)
				shiftArray[i] = 0;
		}
	}



	
}
