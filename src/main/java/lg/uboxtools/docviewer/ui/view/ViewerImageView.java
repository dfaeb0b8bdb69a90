/*
 * ImageView that loads its bitmap for a path on a background AsyncTask. It uses the database cache
 * in CSImageDownloader when the path is stored there, and downloads otherwise only when the online
 * flag is true. The result is applied on the UI thread. A null result marks the view unsupported,
 * notifies the listener and clears the image. The task reads the shared mPath field when it runs,
 * not a copy made when it started.
 */
package lg.uboxtools.docviewer.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.RejectedExecutionException;

import lg.uboxtools.docviewer.imagedownloader.CSImageDownloader;
import lg.uboxtools.docviewer.util.log.LogUtil;

@SuppressLint("NewApi")
public class ViewerImageView extends ImageView {
	String mPath = null;
	Context mContext = null;
	/**
	 * Set to false when a load yields no bitmap; nothing here sets it back to true.
	 */
	boolean mIsSupported = true;
	ImageDownloadTask mImageDownloadTask = null;
	OnImageLoadListener mOnImageLoadListener = null;
	boolean mIsSharingRoom = false;

	public ViewerImageView(Context context) {
		super(context);
		mContext = context;
	}

	public ViewerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ViewerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setOnImageLoadListener(OnImageLoadListener mOIL) {
		mOnImageLoadListener = mOIL;
	}

	public boolean IsSupported() {
		LogUtil.d("mIsSupported is "+mIsSupported);
		return mIsSupported;
	}

	public void setIsSharingRoom(boolean isSharingRoom) {
		mIsSharingRoom = isSharingRoom;
	}

    @Override
    public void setImageBitmap(Bitmap bm) {
        Bitmap before = null;

        // The cast requires the current drawable to be a BitmapDrawable; any other drawable type
        // throws ClassCastException.
        if (getDrawable() != null) {
            before = ((BitmapDrawable) getDrawable()).getBitmap();
        }
        super.setImageBitmap(bm);
		if(before != null && !mIsSharingRoom){

		}
    }

	/**
	 * Cancels any earlier task and runs on the serial executor, so queued loads run one at a time
	 * in submit order.
	 */
	public void startDownloadImage(String path, boolean isOnline) {
		if (mImageDownloadTask != null) {
			mImageDownloadTask.cancel(true);
		}
		mPath = path;
		mImageDownloadTask = new ImageDownloadTask();
		mImageDownloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, isOnline);
	}

	/**
	 * Unlike the overload above, this does not cancel a task already running; the older task still
	 * finishes and applies its own result.
	 */
	public void startDownloadImageExecute(String path, boolean isOnline) {
		mPath = path;
		mImageDownloadTask = new ImageDownloadTask();
		mImageDownloadTask.execute(isOnline);
	}

	public void startDownloadImage(String path, boolean isOnline, boolean isSharingRoom) {
		mPath = path;
		mImageDownloadTask = new ImageDownloadTask();
		mImageDownloadTask.execute(isOnline);
		mIsSharingRoom = isSharingRoom;
	}

	/**
	 * If the executor rejects the task, the exception is printed and swallowed, and
	 * mImageDownloadTask keeps the task that never ran.
	 */
	public void startDownloadImage(String path, boolean isOnline, int fp, int lp, int ap,int count) {
		mPath = path;
		mImageDownloadTask = new ImageDownloadTask();
		try{
			mImageDownloadTask.execute(isOnline);
		}catch (RejectedExecutionException e){
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no task is held; otherwise cancels it, drops the reference and clears the
	 * displayed image.
	 */
	public void stopDownloadImage() {
		if (mImageDownloadTask != null) {
			mImageDownloadTask.cancel(true);
			mImageDownloadTask = null;
			setImageBitmap(null);
		}
	}
	
	private class ImageDownloadTask extends AsyncTask<Boolean, Void, Void> {	
		Bitmap image = null;
		boolean isCancel = false;
		
		@Override
		protected Void doInBackground(Boolean... meta) {
			// A cached path is loaded from the database, falling back to a download even when
			// offline; an uncached path is downloaded only if meta[0] is true, otherwise image
			// stays null.
			if(!CSImageDownloader.hasImageFromDb(mContext, mPath)) {
				if(meta[0]) {
					if (!isCancel) {
						image = CSImageDownloader.downloadImage(mContext, mPath);
					}else{
						if(image != null && !mIsSharingRoom){
							image = null;
						}
					}
				}
			} else {
				// image cache
				if (!isCancel) {
					image = CSImageDownloader.loadImageFromDb(mContext, mPath);
					if(image == null) image = CSImageDownloader.downloadImage(mContext, mPath);
				}else{
					if(image != null && !mIsSharingRoom){
						image = null;
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onCancelled() {			
			isCancel = true;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null image sets mIsSupported to false and notifies the listener, and
			// setImageBitmap(null) then clears the view.
			if(!isCancel) {
				if(image == null) {
					mIsSupported = false;
					if(mOnImageLoadListener != null) {
						mOnImageLoadListener.onResultImageLoad();
					}
				}
				setImageBitmap(image);
			}else{
				if(image != null && !mIsSharingRoom){
					image = null;
				}
			}
			// The task drops its own bitmap reference once the view has received it.
			image = null;
		}
	}
	
	/**
	 * Fired only when a load produced no bitmap.
	 */
	public interface OnImageLoadListener {
		public void onResultImageLoad();
	}
}
