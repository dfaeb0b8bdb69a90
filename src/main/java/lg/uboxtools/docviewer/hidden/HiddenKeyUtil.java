/*
 * Detects the volume-key sequence up, up, down, down, up, down from key-down events. Each press is
 * added to a buffer, which is checked against the pattern prefix of the same length. A mismatch
 * clears the buffer. A full match calls the callback with the key codes joined as text, then
 * clears the buffer.
 */
package lg.uboxtools.docviewer.hidden;

import android.view.KeyEvent;

import java.util.ArrayList;

public class HiddenKeyUtil {

	private ArrayList<Integer> mHiddenKeyList = new ArrayList<Integer>();	
	private HiddenKeyCallback mHiddenKeyCallback;
	
	private static final int[] sDefaultHiddenKeys = {
		KeyEvent.KEYCODE_VOLUME_UP,
		KeyEvent.KEYCODE_VOLUME_UP,
		KeyEvent.KEYCODE_VOLUME_DOWN,
		KeyEvent.KEYCODE_VOLUME_DOWN,
		KeyEvent.KEYCODE_VOLUME_UP,
		KeyEvent.KEYCODE_VOLUME_DOWN
	};
	
	public HiddenKeyUtil(HiddenKeyCallback callback) {
		
		mHiddenKeyCallback = callback;
		
	}
	
	public void inputHiddenKey(KeyEvent key) {
		
		if ( key.getAction() == KeyEvent.ACTION_DOWN ) {
		
			int hiddenKeyInput = key.getKeyCode();
			
			if ( mHiddenKeyList.size() < sDefaultHiddenKeys.length ) {
				mHiddenKeyList.add(hiddenKeyInput);
			}
			
			for ( int i = 0; i < mHiddenKeyList.size(); i++ ) {
				
				// The mismatching key is dropped too: after up, up, up the buffer is empty, so the
				// sequence must start again with up.
				if ( mHiddenKeyList.get(i) != sDefaultHiddenKeys[i] ) {
					
					mHiddenKeyList.clear();
					
					return;
				}
			}
			
			if ( mHiddenKeyList.size() == sDefaultHiddenKeys.length ) {
				
				if ( mHiddenKeyCallback != null ) {
				
					String keyStr = "";
			        // Joins the key codes as decimal text. With VOLUME_UP 24 and VOLUME_DOWN 25
			        // this gives "242425252425".
			        for ( int i = 0; i < sDefaultHiddenKeys.length; i ++ ) { keyStr+=sDefaultHiddenKeys[i]; }
			        
			        mHiddenKeyCallback.runHiddenKeyCallback(keyStr);
				}
				
				mHiddenKeyList.clear();
				
			} else if ( mHiddenKeyList.size() > sDefaultHiddenKeys.length ) {
				
				mHiddenKeyList.clear();
			} 
		
		} 
	}
	
	public static int[] getDefaultValues() {
		return sDefaultHiddenKeys;
	}
}
