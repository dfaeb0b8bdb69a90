/*
 * Loads thumbnail bitmaps for URLs, caching each download as a file in the app cache directory
 * under a key built from the URL and inserting a matching row through the content provider.
 * download tries the cached file first; on a miss it puts a white placeholder drawable that weakly
 * references a BitmapDownloaderTask into the ImageView and runs that task. The task's background
 * step calls downloadImage, which starts an ImageDownloadThread and joins it; the thread fetches
 * over HTTP with one retry, writes the file, inserts the row and decodes the bytes. onPostExecute
 * sets the bitmap only while the view's drawable still points at the same task. The static
 * Imageurl is shared by all calls and holds the URL most recently passed to download.
 */
package lg.uboxtools.docviewer.imagedownloader;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lg.uboxtools.docviewer.util.MyBitmapFactory;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class CSImageDownloader {

	private static final String TAG = "CSImageDownloader";

	private static String Imageurl = null;
	
	private static final int TIMEOUT_MILISECOND = 10000;
	private static final int ONE_CLUSTER_SIZE = 512 * 1024;
	
	public static final String THUMBNAIL_ID = "id";
	public static final String THUMBNAIL_FILE_NAME = "thumbnail_file_name";
	public static final String EXPIRE_DATE = "expire_date";
		
	public static final String AUTHORITY		= "lg.uplusbox";
    public static final  String TABLE_NAME		= "thumbnails";
    public static final  Uri CONTENT_URI	= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	
	private static String createKey(String url)
	{
		String id = null;
		int idx = url.lastIndexOf('/');
		id = url.substring(idx + 1, url.length());
		
		int w, h;
		int start = url.indexOf("w=");
		if(start > -1)
		{
			// url now starts just after "w=", so the following indexOf positions are relative to
			// this shortened string.
			url = url.substring(start + "w=".length());
			start = url.indexOf("&h=");
			w = Integer.parseInt(url.substring(0, start));
			
			h = Integer.parseInt(url.substring(start + "&h=".length(), url.indexOf("&bg=")));
	
			id += "_" + w + "_" + h;
		}
		
		return id;
	}
	
	/**
	 * Blocks the caller until the thread finishes, so it is meant for a background thread such as
	 * doInBackground; if interrupted it returns whatever mBitmap holds at that moment, possibly
	 * null.
	 */
	public static Bitmap downloadImage(Context context, String fileUrl)
	{
		ImageDownloadThread idThread = new ImageDownloadThread(context, fileUrl);
		idThread.start();
		try {
			idThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return idThread.getThumbnailBitmap();
	}
	
	public static String getWebViewUserAgent() {
		return "NSPlayer";
	}
	
	static class ImageDownloadThread extends Thread
	{
		private Context mContext;
		private String mFileUrl;
		
		private Bitmap mBitmap;
		
		public ImageDownloadThread (Context context, String fileUrl)
		{
			mContext = context;
			mFileUrl = fileUrl;
		}
		
		public Bitmap getThumbnailBitmap()
		{
			return mBitmap;
		}
		
		@Override
		public void run() {
			// createKey runs outside any try, so a URL breaking its precondition ends run with an
			// uncaught exception and mBitmap left null.
			String imageId = createKey(mFileUrl);

			mBitmap = loadImageFromDb(mContext, mFileUrl);
			if(mBitmap == null)
			{
				// get data
				URL myFileUrl = null;
				try {
					// A malformed URL leaves myFileUrl null, skipping the network step and
					// returning a null bitmap.
					myFileUrl = new URL(mFileUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (StringIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
				
				if (myFileUrl != null)
				{
					HttpURLConnection conn = null;
					InputStream is = null;
					try {
						conn = (HttpURLConnection) myFileUrl.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setReadTimeout(TIMEOUT_MILISECOND);
						conn.setConnectTimeout(TIMEOUT_MILISECOND);
						conn.setRequestProperty("User-agent", CSImageDownloader.getWebViewUserAgent());
						conn.connect();
						is = conn.getInputStream();
						// getContentLength gives -1 when the length is unknown, which the helper
						// sends to the growing reader.
						int contentLength = conn.getContentLength();
						
						byte[] inputStreamData = getBytesFromInputStream(is, contentLength);

						// image download retry
						if (inputStreamData == null)
						{
							// Null from the helper means the read threw IOException; the stream
							// and connection are closed and the same request is repeated once, and
							// a second null skips caching and decoding.
							LogUtil.e("download retry");
							is.close();
							conn.disconnect();
							conn = (HttpURLConnection) myFileUrl.openConnection();
							conn.setDoInput(true);
							conn.setDoOutput(false);
							conn.setReadTimeout(TIMEOUT_MILISECOND);
							conn.setConnectTimeout(TIMEOUT_MILISECOND);
							conn.setRequestProperty("User-agent", CSImageDownloader.getWebViewUserAgent());
							conn.connect();
							is = conn.getInputStream();
							
							contentLength = conn.getContentLength();
							inputStreamData = getBytesFromInputStream(is, contentLength);
						}
						
						if (inputStreamData != null)
						{
							// create caching file
							String cacheDirectory = mContext.getCacheDir().toString();
							// This name matches the path loadImageFromDb and hasImageFromDb build,
							// so the next request for the same key is served from the file.
							String cacheName = "/thumbnail_" + imageId;
							File f = new File(cacheDirectory);
							f.mkdirs();
							File f1 = new File(cacheDirectory + cacheName);
							// createNewFile returns false when the file exists, so it is deleted
							// and recreated before writing.
							if(!f1.createNewFile())
							{
								f1.delete();
								f1.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(f1);
							try {
								fos.write(inputStreamData);
								fos.flush();
							} finally {
								fos.close();
							}
							
							// insert data to cache database
							ContentValues values = new ContentValues();
							values.put(THUMBNAIL_ID, imageId);
							values.put(THUMBNAIL_FILE_NAME, "/thumbnail_" + imageId);
							// Expiry is seven days from now in milliseconds.
							values.put(EXPIRE_DATE, getCurrentTime(7));
							mContext.getContentResolver().insert(CONTENT_URI, values);
						}
						
						mBitmap = inputStreamData == null ? null : MyBitmapFactory.decodeByteArray(inputStreamData);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						// Catching OutOfMemoryError lets an oversized image yield a null bitmap
						// instead of ending the thread with an error.
						e.printStackTrace();
					} finally {
						// After a retry these refer to the second stream and connection; the first
						// pair was already closed.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}
			
		}
	}
	
	public static long getCurrentTime(int roll)
	{
		// The day count is converted to milliseconds in int arithmetic: 7 gives 604,800,000, while
		// 25 or more exceeds Integer.MAX_VALUE and wraps before being added.
		return System.currentTimeMillis() + (roll * 24 * 60 * 60 * 1000);
	}
	
	/**
	 * The buffer starts at 512 KB and grows one cluster at a time. The result is copied to exactly
	 * the bytes read. On IOException null is returned.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) {
		
		byte[] temp = new byte[ONE_CLUSTER_SIZE];
		byte[] ttemp = new byte[8 * 1024];
		int length = 0, totalByteSize = 0;
		
		try {
			while((length = is.read(ttemp)) >= 0)
			{
				// Each chunk is at most 8 KB, so one extra 512 KB cluster always suffices; with
				// 520,192 bytes held, an 8,192-byte chunk needs 528,384 and the buffer grows to
				// 1,048,576. An empty stream returns a zero-length array.
				if(temp.length < totalByteSize + length)
				{
					byte[] copyTemp = new byte[temp.length + ONE_CLUSTER_SIZE];
					System.arraycopy(temp, 0, copyTemp, 0, totalByteSize);
					temp = copyTemp;
				}
				System.arraycopy(ttemp, 0, temp, totalByteSize, length);
				totalByteSize += length;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] returnByte = new byte[totalByteSize];
		System.arraycopy(temp, 0, returnByte, 0, totalByteSize);
		
		return returnByte;
		
	}
	
	private static byte[] getBytesFromInputStream(InputStream is, int contentLength) {
		// Unknown (-1), zero or near-maximum lengths, where adding 1024 would overflow int, go to
		// the growing reader.
		if(contentLength <= 0 || contentLength > Integer.MAX_VALUE - 1024)
		{
			return getBytesFromInputStream(is);
		}
		
		// The extra 1024 bytes absorb a body slightly longer than advertised without a resize.
		byte[] buffer = new byte[contentLength + 1024];
		int readLen = 0, totalReadLen = 0;
		byte[] readBuf = new byte[8 * 1024];
		
		try {
			while((readLen = is.read(readBuf)) >= 0)
			{
				if(buffer.length < totalReadLen + readLen)
				{
					LogUtil.d("[getBytesFromInputStream] - Buffer Overflow ");
					// On overflow the buffer grows to the bytes needed plus one cluster.
					byte[] copyBuf = new byte[totalReadLen + readLen + ONE_CLUSTER_SIZE];
					System.arraycopy(buffer, 0, copyBuf, 0, totalReadLen);
					buffer = copyBuf;
				}
				System.arraycopy(readBuf, 0, buffer, totalReadLen, readLen);
				totalReadLen += readLen;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		// Unlike the one-argument version, the array is not trimmed: bytes past totalReadLen stay
		// zero and are written to the cache file and passed to the decoder.
		return buffer;
	}
		
	public static Bitmap loadImageFromDb(Context context, String url)
	{	
		Bitmap bmImage = null;		
		// Only the cache file is consulted; no provider query is made. createKey sits outside the
		// try, so its exceptions still reach the caller.
		String cacheName = context.getCacheDir().toString() + "/thumbnail_" + createKey(url);
		
		try
		{
			File f = new File(cacheName);
			if(f != null && f.exists() && f.isFile())
			{
				bmImage = BitmapFactory.decodeFile(cacheName);
			}
		}
		catch (Exception e) {
		} catch(OutOfMemoryError e) {
		}

		return bmImage;
	}
	
	public static boolean hasImageFromDb(Context context, String url)
	{	
		String cacheName = context.getCacheDir().toString() + "/thumbnail_" + createKey(url);
		File f = new File(cacheName);
		// Unlike loadImageFromDb, a zero-length file counts as absent.
		return f != null && f.exists() && f.isFile() && (f.length() > 0);
		
	}
	
	/*********************************************************************************
	 * 
	 * Downloader Stuff
	 * 
	 * *******************************************************************************/
	public static void download(Context context, String url, ImageView imageView)
    {
    	// Overwritten on every call, so cancelPotentialDownload compares against the last URL
    	// requested anywhere, not the URL of the view's own task.
    	Imageurl = url;
    	Bitmap bitmap = loadImageFromDb(context, Imageurl);
    	
        if (bitmap == null)
        {
        	LogUtil.d("cache에 이미지가 없을 때");
    		// The placeholder links the view to its task so onPostExecute can tell whether the
    		// view was reassigned meanwhile.
    		BitmapDownloaderTask task = new BitmapDownloaderTask(context, imageView);
    		DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
    		imageView.setImageDrawable(downloadedDrawable);
    		task.execute(Imageurl);
        }
        else
        {
        	LogUtil.d("cache에 이미지가 있을 때");
        	imageView.setImageBitmap(bitmap);
        }
    }
	
	  /*
     * Cancel an existing task that's attached to the ImageView. 
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView)
    {
    	// True means no task was attached or the attached one was cancelled; false means the same
    	// URL is already in progress.
    	boolean result = true;
    	
    	BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
    	
    	if (bitmapDownloaderTask != null)
    	{
    		String bitmapUrl = Imageurl;
    		if ((bitmapUrl == null) || (!bitmapUrl.equals(url)))
    		{
    			bitmapDownloaderTask.cancel(true);
    		}
    		else
    		{
    			// The same URL is already being downloaded.
    			result = false;
    			LogUtil.e("[cancelPotentialDownload] The same URL is already being downloaded.");
    		}
    	}
    	
    	return result;
    }
    
  /*
     * Gets the BitmapDownloaderTask instance associated with an ImageView. 
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView)
    {
    	// Returns null for a null view, a non-placeholder drawable or a task already collected.
    	if (imageView != null)
    	{
    		Drawable drawable = imageView.getDrawable();
    		if (drawable instanceof DownloadedDrawable)
    		{
    			DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
    			return downloadedDrawable.getBitmapDownloaderTask();
    		}
    	}
    	return null;
    }
    
	
	static class DownloadedDrawable extends ColorDrawable
	{
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
		
		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask)
		{
			super(Color.WHITE);
			// Held weakly so the drawable does not keep a finished task alive.
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}
		
		public BitmapDownloaderTask getBitmapDownloaderTask()
		{
			return bitmapDownloaderTaskReference.get();
		}
	}
    
	  /*
	   * The actual AsyncTask that will asynchronously download the image.
	   */
	  static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap>
	  {
		  /**
		   * The view is weak so a pending download does not retain it; the context is held
		   * strongly until the task is collected.
		   */
		  private final WeakReference<ImageView> imageViewReference;
		  private Context context = null;
		  
		  public BitmapDownloaderTask(Context context, ImageView imageView)
		  {
			  this.context = context;
		  	  imageViewReference = new WeakReference<ImageView>(imageView);
		  }
		  
		  /**
		   * Actual download method.
		   */
		  @Override
		  protected Bitmap doInBackground(String... params)
		  {
			  // downloadImage blocks this background thread while its own worker thread runs.
			  Bitmap bitmap = downloadImage(context, params[0]);
			  return bitmap;
		  }
		  
		  /**
		   * Once the image is downloaded, associates it to the imageView
		   */
		  @Override
		  protected void onPostExecute(Bitmap bitmap)
		  {
			  if (isCancelled())
			  {
				  LogUtil.d("[onPostExecute] isCancelled");
				  // A cancelled result is replaced by null, which still clears the view if the
				  // task is current.
				  bitmap = null;
			  }

			  if (imageViewReference != null)
			  {
				  ImageView imageView = imageViewReference.get();
				  BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				  
				  // Change bitmap only if this process is still associated with it
				  if (this == bitmapDownloaderTask)
				  {
					  // Only the task recorded in the view's placeholder may set the image, so a
					  // view reused for another URL is not overwritten by a stale result; after
					  // this call the drawable is no longer a placeholder.
					  try {
						  imageView.setImageBitmap(bitmap);
					  }catch(NullPointerException e) {
						  e.printStackTrace();
					  }
				  }
			  }
		  }
	  }
}
