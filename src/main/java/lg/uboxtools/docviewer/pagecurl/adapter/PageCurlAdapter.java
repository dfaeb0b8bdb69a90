/*
 * Keeps a three-slot window of page bitmaps (previous, current, next) around the current page,
 * fetches missing bitmaps asynchronously with Ion from a resize URL, and tells PageCurlView per
 * slot whether to draw a placeholder or the real texture. setCurPage recomputes the neighbour
 * flags, reuses bitmaps already held, refills the slots, starts the fetches through
 * loadPageBitmaps and posts onLoadPage to the UI thread. Slot contents and page numbers are
 * guarded by the static sSync lock. Each fetch callback finds its slot again by page number, so a
 * result for a page that has left the window is dropped.
 */
package lg.uboxtools.docviewer.pagecurl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lg.uboxtools.docviewer.pagecurl.Const;
import lg.uboxtools.docviewer.pagecurl.PageCurlView;
import lg.uboxtools.docviewer.pagecurl.adapter.callback.PageCurlAdapterCallBack;
import lg.uboxtools.docviewer.pagecurl.adapter.data.PageBitmap;
import lg.uboxtools.docviewer.pagecurl.adapter.data.PageInfo;
import lg.uboxtools.docviewer.pagecurl.util.PageCurlLog;
import lg.uboxtools.docviewer.pagecurl.util.ResizeUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import lg.uboxtools.docviewer.settings.PrefSetting;

public class PageCurlAdapter {
	private final String TAG = getClass().getSimpleName();
	
	private PageCurlView mPageCurlView = null;
	private Context mContext = null;
	private PageCurlAdapterCallBack mPageCurlAdapterCallBack = null;
	private ArrayList<PageInfo> mPageInfoList = null;
	/**
	 * Slot 0 is the previous page, slot 1 the current page and slot 2 the next page; a page number
	 * of -1 marks an empty slot.
	 */
	private PageBitmap [] mPageBitmaps = new PageBitmap[3];
	private int mCurPageNo;
	private int mPageTotalCount;
	private boolean mHasNextPage;
	private boolean mHasPrevPage;
	/**
	 * Computed from the first page fetched while it is null, then reused, so every page is
	 * requested at that same output size.
	 */
	private Point mPageOutSize;

	/**
	 * Static, so the lock is shared by every adapter instance.
	 */
	private static final Object sSync = new Object();
	
	public PageCurlAdapter(Context context, PageCurlView pPageCurlView, PageCurlAdapterCallBack pListener,
						   ArrayList<PageInfo> pPageInfoList) {
		mContext = context;
		mPageCurlAdapterCallBack = pListener;
		mPageCurlView = pPageCurlView;
		mPageInfoList = pPageInfoList;
		
		if(mPageInfoList != null) {
			mPageTotalCount = mPageInfoList.size();
		}else{
			mPageTotalCount = 0;
		}
		
		initPage();
	}
	
	public void setPageInfoList(ArrayList<PageInfo> pPageInfoList, int initPageNo) {
		// A null or empty list is ignored and the old pages stay. Resetting every slot to -1 makes
		// setCurPage find no cached bitmap, so all three pages are fetched again. setCurPage is
		// called outside the block because it takes sSync itself.
		if(pPageInfoList != null && pPageInfoList.size() > 0) {
			synchronized (sSync) {
				mPageInfoList = pPageInfoList;
				mPageTotalCount = mPageInfoList.size();
				for(int i=0; i< mPageBitmaps.length; i++){
					mPageBitmaps[i].set(-1, null);
				}
			}
			setCurPage(initPageNo);
		}
	}
	
	/**
	 * Runs before any bitmap is known, so every existing page starts as a DEFAULT placeholder.
	 * With a single page, the next page is set to NONE.
	 */
	private void initPage() {
		mCurPageNo = 0;
		// init bitmap
		mPageBitmaps[0] = new PageBitmap();
		mPageBitmaps[1] = new PageBitmap();
		mPageBitmaps[2] = new PageBitmap();
		
		mHasNextPage = false;
		mHasPrevPage = false;

		// init TextureStatus
		if(mPageTotalCount > 1){
			mHasNextPage = true;
		}
		mPageCurlView.setPrevPageTextureStatus(Const.TEXTURE_STATUS_NONE);
		mPageCurlView.setCurPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
		if(mHasNextPage){
			mPageCurlView.setNextPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
		}else{
			mPageCurlView.setNextPageTextureStatus(Const.TEXTURE_STATUS_NONE);
		}
		
		mPageCurlView.requestRender();
	}

	public void setCurPage(int pPageNo) {
		Bitmap pageBitmap = null;
		Bitmap prevPageBitmap = null;
		Bitmap nextPageBitmap = null;
		
		synchronized (sSync) {
			// A page number at or past the total returns with nothing changed. Example: with 5
			// pages, page 4 gives a previous page but no next page.
			if(pPageNo < mPageTotalCount){
				mHasNextPage = false;
				mHasPrevPage = false;
				if(pPageNo < (mPageTotalCount - 1)){
					mHasNextPage = true;
				}
				
				if(pPageNo > 0){
					mHasPrevPage = true;
				}
			}else{
				return;
			}
			
			mCurPageNo = pPageNo;

			// prev page
			if(mHasPrevPage){
				// Lookups read the old slots before any slot is overwritten, so a bitmap already
				// held survives the shift. Moving from page 3 to page 4 reuses old slot 2's bitmap
				// as the current page. getPageBitmap takes sSync again, which Java's reentrant
				// monitors allow.
				prevPageBitmap = getPageBitmap(mCurPageNo - 1);
				
				mPageCurlView.setPrevPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
			}else{
				mPageCurlView.setPrevPageTextureStatus(Const.TEXTURE_STATUS_NONE);
			}
			
			// current page
			pageBitmap = getPageBitmap(mCurPageNo);
			mPageCurlView.setCurPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
			
			// next page
			if(mHasNextPage){
				nextPageBitmap = getPageBitmap(mCurPageNo + 1);
				mPageCurlView.setNextPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
			}else{
				mPageCurlView.setNextPageTextureStatus(Const.TEXTURE_STATUS_NONE);
			}
			
			// Slots are written only after all three lookups, because writing earlier could
			// overwrite a bitmap that a later lookup still needs.
			if(mHasPrevPage){
				mPageBitmaps[0].set(mCurPageNo - 1, prevPageBitmap);
			}else{
				mPageBitmaps[0].set(-1, null);
			}
			
			mPageBitmaps[1].set(mCurPageNo, pageBitmap);
			
			if(mHasNextPage){
				mPageBitmaps[2].set(mCurPageNo + 1, nextPageBitmap);
			}else{
				mPageBitmaps[2].set(-1, null);
			}

			// Runs while holding sSync. The network callbacks fire later and take the lock themselves.
			loadPageBitmaps();

			if(mPageCurlAdapterCallBack != null) {
				// The context must be an Activity, or this cast throws.
				Activity activity = (Activity) mContext;
				activity.runOnUiThread( new Runnable() {
					public void run() {
						mPageCurlAdapterCallBack.onLoadPage();
					}
				} );
			}
		}
	}

	private void loadPageBitmaps(){
		for(int i=0; i<  mPageBitmaps.length; i++) {
			if (mPageBitmaps[i].getPageNo() >= 0) {
				int pageNo = mPageBitmaps[i].getPageNo();

				// A slot that already holds a live bitmap is marked REAL at once and is not
				// fetched.
				if(mPageBitmaps[i].getPageBitmap() != null && !mPageBitmaps[i].getPageBitmap().isRecycled()){
					mPageCurlView.setPageLoadError(false);
					
					if(pageNo == (mCurPageNo - 1)){
						mPageCurlView.setPrevPageTextureStatus(Const.TEXTURE_STATUS_REAL);
					}else if(pageNo == mCurPageNo){
						mPageCurlView.setCurPageTextureStatus(Const.TEXTURE_STATUS_REAL);
					}else if(pageNo == (mCurPageNo + 1)){
						mPageCurlView.setNextPageTextureStatus(Const.TEXTURE_STATUS_REAL);
					}
				}else{
					PageInfo pageInfo = mPageInfoList.get(pageNo);

					String imgUrl = pageInfo.img_url;

					if (imgUrl != null) {
						// The first fetched page's declared width and height set the output size,
						// the view's page dimension and the pan/zoom reset, once for the whole
						// document.
						if (mPageOutSize == null) {
							int inSizeX = pageInfo.img_width;
							int inSizeY = pageInfo.img_height;

							mPageOutSize = ResizeUtil.calcurateImgResizeSize(mContext, inSizeX, inSizeY);

							mPageCurlView.setPageDimension(mPageOutSize.x, mPageOutSize.y);
							mPageCurlView.initPagePanZoom();
						}
						PageCurlLog.d("outSize.x : " + mPageOutSize.x + ", outSize.y : " + mPageOutSize.y);

						try {
							// The page URL is encoded so it can be passed as a query parameter; if
							// encoding fails, the raw URL is sent.
							imgUrl = URLEncoder.encode(imgUrl, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// the resize server scales the original image to the page output size
						String httpUrl = "http://" + PrefSetting.getServerHost(mContext, "upimg.example") + "/resize.php" + "?r=1&w=" +
								mPageOutSize.x + "&h=" + mPageOutSize.y + "&url=" + imgUrl;
						Builders.Any.B reqBuilder = Ion.with(mContext, httpUrl);

						PageCurlLog.d("imgUrl : " + imgUrl + ", pageNo : " + pageNo);
						// Requests time out after 30 seconds.
						reqBuilder.setTimeout(30 * 1000);
						reqBuilder.asBitmap().setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e, Bitmap result) {
							synchronized (sSync) {
								// The window may have moved while the request ran, so the slot is
								// looked up again; -1 means the page is no longer held.
								int findIdx = findPageBitmapIdx(pageNo);
								if (findIdx >= 0) {
									if (result != null) {
										mPageCurlView.setPageLoadError(false);

										mPageBitmaps[findIdx].setPageBitmap(result);
										// The texture change runs 100 ms later on the view's
										// thread and is compared with mCurPageNo at that moment. A
										// page-5 result that arrives after a move to page 6 is
										// marked as the previous page.
										mPageCurlView.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (pageNo == (mCurPageNo - 1)) {
													mPageCurlView.setPrevPageTextureStatus(Const.TEXTURE_STATUS_REAL);
												} else if (pageNo == mCurPageNo) {
													mPageCurlView.setCurPageTextureStatus(Const.TEXTURE_STATUS_REAL);
												} else if (pageNo == (mCurPageNo + 1)) {
													mPageCurlView.setNextPageTextureStatus(Const.TEXTURE_STATUS_REAL);
												}

												mPageCurlView.requestRender();
											}
										}, 100);
									} else {
										String errMsg;
										int errCode;

										mPageBitmaps[findIdx].setPageBitmap(null);
										mPageCurlView.setPageLoadError(true);

										// An exception gives code -1 with its message. A null
										// bitmap without an exception is reported as out of memory
										// with code 0. In that case every slot's bitmap is
										// recycled and cleared while the slots keep their page
										// numbers, so the next setCurPage fetches them again.
										if (e != null) {
											errCode = -1;
											errMsg = e.getLocalizedMessage();
											PageCurlLog.e("error : " + e.getLocalizedMessage());
										} else {
											errCode = 0;
											errMsg = "Out of Memory";
											PageCurlLog.e("OutOfMemory bitmap is null");

											// 메모리 부족 시 보관 중인 페이지 비트맵을 모두 해제한다.
											if (mPageBitmaps != null) {
												for (int i = 0; i < mPageBitmaps.length; i++) {
													if (mPageBitmaps[i] != null && mPageBitmaps[i].getPageBitmap() != null) {
														if (!mPageBitmaps[i].getPageBitmap().isRecycled()) {
															mPageBitmaps[i].getPageBitmap().recycle();
														}
														mPageBitmaps[i].setPageBitmap(null);
													}
													System.gc();
												}
											}
										}

										if (mPageCurlAdapterCallBack != null) {
											// Called directly from the fetch callback while
											// holding sSync, unlike onLoadPage, which is posted to
											// the UI thread.
											mPageCurlAdapterCallBack.onLoadPageError(errCode, errMsg);
										}

										// Returns the page to the placeholder texture after the
										// failure.
										mPageCurlView.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (pageNo == (mCurPageNo - 1)) {
													mPageCurlView.setPrevPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
												} else if (pageNo == mCurPageNo) {
													mPageCurlView.setCurPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
												} else if (pageNo == (mCurPageNo + 1)) {
													mPageCurlView.setNextPageTextureStatus(Const.TEXTURE_STATUS_DEFAULT);
												}

												mPageCurlView.requestRender();
											}
										}, 100);
									}
								} else {
									PageCurlLog.e("findIdx is less then zero");
									mPageCurlView.setPageLoadError(true);
								}
							}
							}
						});
					}
				}
			}
		}

		// Renders once after all slots are handled; real textures arrive later through the posted
		// runnables.
		mPageCurlView.requestRender();
	}
	
	public boolean hasNextPage(){
		synchronized (sSync) {
			return mHasNextPage;			
		}
	}
	
	public boolean hasPrevPage(){
		synchronized (sSync) {
			return mHasPrevPage;			
		}
	}
	
	public int getPageTotalCount(){
		synchronized(sSync){
			return mPageTotalCount;
		}
	}
	
	public int getCurPageNo(){
		synchronized(sSync){
			return mCurPageNo;
		}
	}
	
	public int getPrevPageNo(){
		synchronized(sSync){
			return mHasPrevPage ? mCurPageNo - 1 : -1;
		}
	}
	
	public int getNextPageNo(){
		synchronized(sSync){
			return mHasNextPage ? mCurPageNo + 1 : -1;
		}
	}
	
	/**
	 * Returns null when the page is outside the window or its slot has no bitmap yet.
	 */
	public Bitmap getPageBitmap(int pPageNo){
		synchronized(sSync){
			Bitmap pageBitmap = null;
			for(int i=0; i< mPageBitmaps.length; i++){
				if(pPageNo == mPageBitmaps[i].getPageNo()){
					pageBitmap = mPageBitmaps[i].getPageBitmap();
					break ;
				}
			}
			return pageBitmap;
		}
	}


	/**
	 * Takes no lock; the callers in this class already hold sSync.
	 */
	private int findPageBitmapIdx(int pPageNo){
		int findIdx = -1;
		for(int i=0; i< mPageBitmaps.length; i++){
			if(pPageNo == mPageBitmaps[i].getPageNo()){
				findIdx = i;
				break ;
			}
		}
		return findIdx;
	}

	/**
	 * Recycles and clears the bitmaps without taking sSync; the slots keep their page numbers.
	 */
	public void clearBitmaps(){
		for(int i=0; i< 3; i++){
			if(mPageBitmaps[i] != null && mPageBitmaps[i].getPageBitmap() != null) {
				if(!mPageBitmaps[i].getPageBitmap().isRecycled()) {
					mPageBitmaps[i].getPageBitmap().recycle();
				}
				mPageBitmaps[i].setPageBitmap(null);
			}
		}
	}

	/**
	 * Setting this before the first fetch skips the size calculation in loadPageBitmaps, along
	 * with its setPageDimension and initPagePanZoom calls.
	 */
	public void setPageOutSize(Point pPageOutSize){
		mPageOutSize = pPageOutSize;
	}
}
