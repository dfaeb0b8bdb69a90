package lg.uboxtools.docviewer.pagecurl.callback;

import android.graphics.Bitmap;

public interface PageCropBitmapCallBack {
    /**
     * Crop 후 처리
     * 
     * @param bitmap
     *            : Crop된 비트맵
     * @param width
     *            : Crop될 영역의 width
     * @param height
     *            : Crop될 영역의 height
     */
    public void onCompleteCrop(Bitmap bitmap, int width, int height);
}
