/*
 * Mutable holder that pairs a page number with its rendered bitmap, so a bitmap can be matched to
 * the page it shows.
 */
package lg.uboxtools.docviewer.pagecurl.adapter.data;

import android.graphics.Bitmap;

public class PageBitmap {
    /**
     * -1 marks a holder that has not been given a page yet.
     */
    private int mPageNo = -1;
    private Bitmap mBitmap = null;

    public int getPageNo() {
        return mPageNo;
    }

    public void setPageNo(int mPageNo) {
        this.mPageNo = mPageNo;
    }

    public Bitmap getPageBitmap() {
        return mBitmap;
    }

    public void setPageBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }
    
    public void set(int pageNo, Bitmap bitmap) {
        this.mPageNo = pageNo;
        this.mBitmap = bitmap;
    }
    
}
