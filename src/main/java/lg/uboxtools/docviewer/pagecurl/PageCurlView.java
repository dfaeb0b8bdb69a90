/*
 * Displays document pages on an OpenGL ES 2 surface and turns touch input into page curls,
 * horizontal slides, pans and pinch zooms, which PageCurlRendererES2 draws only when a frame is
 * requested. onTouchEvent refreshes the view size, stops any running animation and offers the
 * event to a GestureDetector for taps, double taps, scrolls and long presses. Events it does not
 * consume go to zoom when two pointers are down, to pan when the scale is not 1, and otherwise to
 * slide or curl by orientation and mPageUIMode. Each handler reads the renderer's offset and
 * scale, computes new values, writes them back through setPanZoom or setAnimMode, then calls
 * requestRender. mPrevX, mPrevY, mPrevAction and m_fPrevSpeed carry a gesture across events, and
 * the adapter and UI controller must be set before touches have any effect.
 */
package lg.uboxtools.docviewer.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import lg.uboxtools.docviewer.pagecurl.adapter.PageCurlAdapter;
import lg.uboxtools.docviewer.pagecurl.callback.PageCropBitmapCallBack;
import lg.uboxtools.docviewer.pagecurl.ui.control.PageCurlUiController;
import lg.uboxtools.docviewer.pagecurl.util.PageCurlLog;

/**
 * @file PageCurlView.java
 * Page Curl animation View
 */
public class PageCurlView extends GLSurfaceView {
    private final static String TAG = null;
    /**
     * Upper bound on the zoom factor; eventHandlingForPageZoom clamps sc*scale to it.
     */
    private final float   mMaxScale     = 5.0f;

    /**
     * Copied from the renderer on every touch event, before the gesture detector runs, so the tap
     * and slide code sees the current size.
     */
    int                 mViewWidth;                             ///< View Width
    int                 mViewHeight;                            ///< View Height

    /**
     * Midpoint of the two pointers in raw screen coordinates (y not flipped), taken at pointer
     * down and after every zoom move.
     */
    private int         m_iAnchorX;
    private int         m_iAnchorY;
    /**
     * Pointer distance at the previous zoom step; the ratio of the new distance to it gives the
     * incremental scale factor.
     */
    private float       m_fDist0;
    /**
     * Zone chosen at ACTION_DOWN by determineCurlDirection; 6 makes the following moves of that
     * gesture do nothing.
     */
    private int         m_iCurlDir;
    private PointF      start       = new PointF();
    /**
     * For slide, the signed horizontal step of the last move; for curl, the unsigned length of the
     * last step. ACTION_UP treats a value over 15 as a flick.
     */
    private float       m_fPrevSpeed;

    private Context     mContext            = null;
    private PageCurlRendererES2 mPageCurlRendererES2    = null;
    private GestureDetector     mGestureDetector;
    /**
     * Last touch position in the handler's own coordinates, reset to -1 on ACTION_UP. onTouchEvent
     * compares it with the raw position to skip repeated single-pointer events.
     */
    int                         mPrevX = 0;
    int                         mPrevY = 0;
    /**
     * 0 sends single-finger drags in portrait to curl handling, 1 to slide handling; landscape
     * always slides.
     */
    int                         mPageUIMode = 1;
    /**
     * Saved when the slide handler hands a two-pointer event to zoom, and restored as the draw
     * mode when pan finds the scale back at 1.
     */
    int                         mPrevUIMode = 0;
    int                         mPrevAction = 0;        // 0 = idle, 1-3 = curl down/move/up, 4-6 = slide down/move/up, 7-9 = pan down/move/up, 11 = zoom move, 12 = zoom pointer down/up

    /**
     * Set only by the three-argument constructor and otherwise just returned by getLoadingResIds.
     */
    private int[] mLoadingResIds;

    /**
     * Stored and returned by the setter and getter; nothing else in this class reads it.
     */
    private boolean mIsError = false;
    private PageCurlAdapter mPageCurlAdapter;
    private PageCurlUiController mPageCurlUiController;

    /**
     * PageCurlView constructor
     * @param context
     */
    public PageCurlView(Context context) {
        super(context);
        initPageCurlView(context);
    }

    public PageCurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageCurlView(context);
    }

    /**
     * The ids are stored before initPageCurlView, which passes this view to the renderer
     * constructor.
     */
    public PageCurlView(Context context, AttributeSet attrs, int loadingResIds[]) {
        super(context, attrs);
        mLoadingResIds = loadingResIds;
        initPageCurlView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The renderer owns a timer, released here when the view leaves its window.
        mPageCurlRendererES2.releaseTimer();
    }

    public void requestSaveCropRect(Rect saveCropRect, PageCropBitmapCallBack callBack) {
        // The request goes to the renderer; requestRender is needed because the view only draws
        // when dirty, so otherwise no frame would follow until the next touch or animation.
        mPageCurlRendererES2.requestSaveCropRect(saveCropRect, callBack);
        requestRender();
    }

    public void setPageCurlUiController(PageCurlUiController controller) {
        mPageCurlUiController = controller;
    }

    public int[] getLoadingResIds() {
        return mLoadingResIds;
    }
    /**
     * 로딩을 진행할지 여부를 설정한다.
     * @param isLoading
     */
    public void setLoadingProgress(boolean isLoading) {
        mPageCurlRendererES2.setLoadingProgress(isLoading);
    }

    /**
     * PageCurlView Initialization
     * @param context
     */
    public void initPageCurlView(Context context) {
        mContext = context;
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer, and the render mode after it, so this order must be kept.
        this.setEGLContextClientVersion(2);
        // RGBA with 8 bits per channel, a 16-bit depth buffer and no stencil; the translucent
        // holder format lets transparent pixels show what lies behind the surface.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mPageCurlRendererES2 = new PageCurlRendererES2(mContext, this);
        setRenderer(mPageCurlRendererES2);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGestureDetector    = new GestureDetector(mContext, new GestureListener());
        // A y offset of -99999 marks the offset as not yet set; onTouchEvent replaces it with
        // defaultPageY on the first touch once page dimensions are known.
        mPageCurlRendererES2.setPanZoom(0, -99999, 1.f);
    }

    /**
     * 현재 페이지의 크기를 설정한다.
     * @param w     가로(픽셀)
     * @param h     세로(픽셀)
     */
    public void setPageDimension(int w, int h) {
        mPageCurlRendererES2.setPageDimension(w, h);
    }

    /**
     * 페이지의 배경 이미지(테두리에 보일)를 설정한다.
     * @param back 배경이미지비트맵
     */
    public void setBackgroundImage(Bitmap back) {
        mPageCurlRendererES2.setBGImage(back);
    }

    /**
     * 페이지의 외곽선을 설정한다.
     * @param bOutLine  outline을 사용할지 여부를 설정한다.
     */
    public void setPageOutline(boolean bOutLine) {
        mPageCurlRendererES2.setPageOutline(bOutLine);
    }

    /**
     * 페이지의 테두리 너비를 설정한다.
     * @param marg
     */
    public void setViewMargin(int marg) {
        mPageCurlRendererES2.setViewMargin(marg);
    }

    /**
     * 현재 페이지의 texture 상태를 설정한다.
     * @param textureStatus
     */
    public void setCurPageTextureStatus(int textureStatus) {
        mPageCurlRendererES2.setCurPageTextureStatus(textureStatus);
    }
    /**
     * 이전 페이지의 texture 상태를 설정한다.
     * @param textureStatus
     */
    public void setPrevPageTextureStatus(int textureStatus) {
        mPageCurlRendererES2.setPrevPageTextureStatus(textureStatus);
    }
    /**
     * 다음 페이지의 texture 상태를 설정한다.
     * @param textureStatus
     */
    public void setNextPageTextureStatus(int textureStatus) {
        mPageCurlRendererES2.setNextPageTextureStatus(textureStatus);
    }

    public void shiftPagesBackward() {
        // Changes the adapter's current page directly, so the adapter must already be set; the
        // number is passed on without checking hasPrevPage.
        int pg = mPageCurlAdapter.getCurPageNo();
        mPageCurlAdapter.setCurPage(pg-1);
    }

    public void shiftPagesForward() {
        int pg = mPageCurlAdapter.getCurPageNo();
        mPageCurlAdapter.setCurPage(pg+1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPageCurlRendererES2 != null) {
            // Resets the renderer's stored touch coordinates once the render thread has been
            // paused.
            mPageCurlRendererES2.initTouchXYPos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPageCurlRendererES2 != null) {
            // Nothing redraws by itself in when-dirty mode, so a frame is requested to repaint the
            // surface after resume.
            requestRender();
        }
    }

    /**
     * 페이지 전환 동작 방식을 결졍한다. (curl, slide)
     * @param pmode
     */
    public void setPageUIMode(int pmode) {
        mPageUIMode = pmode;
        // Resetting pan and zoom makes the new mode start at unit scale with the page at its
        // default position.
        initPagePanZoom();
        requestRender();
    }

    /**
     * Pan/zoom을 초기화한다.
     */
    public void initPagePanZoom() {
        mPrevX = 0;
        mPrevY = 0;
        // Offset x goes to 0, y to the renderer's page y0, and scale to 1; mPrevX and mPrevY are
        // cleared so the next event is never taken as unchanged.
        mPageCurlRendererES2.setPanZoom(0, (int) mPageCurlRendererES2.getViewPageY0(), 1.f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter the event is consumed and ignored, gesture detection included.
        if (mPageCurlAdapter == null) {
            PageCurlLog.d("mPageCurlAdapter is null");
            return true;
        }
        // A new touch stops any running animation so the handlers below start from the position it
        // reached.
        if (mPageCurlRendererES2.getAnimMode() != 0) {
            mPageCurlRendererES2.stopAnimEffect();
            requestRender();
        }

        int x = (int)event.getX();
        int y = (int)event.getY();

        mViewWidth  = mPageCurlRendererES2.getViewWidth();
        mViewHeight = mPageCurlRendererES2.getViewHeight();

        // When the detector reports the event as handled, such as the second tap of a double tap,
        // no drag handler sees it; scroll and fling report false, so drags still reach the
        // handlers.
        if (mGestureDetector.onTouchEvent(event)) {
            ;
        }
        else if (mPageCurlRendererES2.computePageDimensionOnView()) {
            if (mPageCurlRendererES2.getViewOffsetY() == -99999) {              // offset not initialized yet
                mPageCurlRendererES2.setViewOffsetY(defaultPageY());
            }

            int action = event.getActionMasked();

            // Filters single-pointer events that did not move, but never ACTION_UP, which must
            // still finish the gesture.
            if (mPrevX==x && mPrevY==y && action!=MotionEvent.ACTION_UP && (event.getPointerCount()==1)) {
                ;
            }
            else if (mPageCurlRendererES2.getAnimMode() != 0) {
                ;
            }
            else {
                // In landscape no curl is possible: a single finger at unit scale always slides,
                // whatever mPageUIMode holds.
                if (mViewWidth > mViewHeight) {
                    if (event.getPointerCount() == 2){
                        eventHandlingForPageZoom(event, x, y);
                    }
                    else {
                        if (mPageCurlRendererES2.getViewScale() != 1.f) {
                            eventHandlingForPagePan(event, x, y);
                        }
                        else {
                            eventHandlingForPageSlide(event, x, y);
                        }
                    }
                }
                else {
                    // In portrait the page UI mode picks curl or slide; a mode other than 0 or 1
                    // leaves unit-scale drags unhandled.
                    if (event.getPointerCount() == 2){
                        eventHandlingForPageZoom(event, x, y);
                    }
                    else {
                        if (mPageCurlRendererES2.getViewScale() != 1.f) {
                            eventHandlingForPagePan(event, x, y);
                        }
                        else {
                            if (mPageUIMode == 0) {
                                eventHandlingForPageCurling(event, x, y);
                            }
                            else if (mPageUIMode == 1) {
                                eventHandlingForPageSlide(event, x, y);
                            }
                        }
                    }
                }
                return true;
            }
        }
        // The event is always consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Page slide 처리
     * @param event
     * @param x
     * @param y
     * @return
     */
    boolean eventHandlingForPageSlide(MotionEvent event, int x, int y) {
        int ivw = mPageCurlRendererES2.getInViewWidth();
        int ivh = mPageCurlRendererES2.getInViewHeight();
        int marg = mPageCurlRendererES2.getViewMargin();
        int ph = (int)mPageCurlRendererES2.getViewPageHeight();
        int vw = mViewWidth;
        int vh = mViewHeight;
        // Flips y so it grows upward, matching the renderer's offsets.
        y = vh-y;

        int offx = mPageCurlRendererES2.getViewOffsetX();
        int offy = mPageCurlRendererES2.getViewOffsetY();
        float scale = mPageCurlRendererES2.getViewScale();

        // A second pointer turns the slide into a zoom, after saving the UI mode for pan to
        // restore later.
        if (event.getPointerCount()>=2) {
            mPrevUIMode = mPageUIMode;
            return eventHandlingForPageZoom(event, x, y);
        }

        // From here x and y are relative to the inner view, inside the margin.
        x = x - marg;
        y = y - marg;

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A press outside the inner view is rejected without setting mPrevAction to 4, so the
            // moves that follow are ignored too.
            if (x<0 || y<0 || x>=ivw || y>=ivh) {
                return false;
            }

            mPrevX = x;
            mPrevY = y;
            mPrevAction = 4;
            m_fPrevSpeed = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mPrevAction!=4 && mPrevAction!=5) {
                return false;
            }

            int dx = x - mPrevX;
            int dy = y - mPrevY;

            // For slide
            if (Math.abs(dx) < Math.abs(dy)) {
                dx = 0;
            }
            else {
                dy = 0;
            }

            offx += dx;

            // At the first or last page the drag is pulled back to 0 and the controller is
            // notified on every such move; the controller must be set.
            if(!mPageCurlAdapter.hasPrevPage() && offx > 0){
                mPageCurlUiController.firstPage();
                PageCurlLog.e("[DevTest] First page");
                offx = 0;
            }

            if(!mPageCurlAdapter.hasNextPage() && offx < 0){
                mPageCurlUiController.lastPage();
                PageCurlLog.e("[DevTest] Last page");
                offx = 0;
            }

            // Vertical scrolling only happens when the page is taller than the view, and a step is
            // dropped if offy would rise above 0 or offy+ph would fall below ivh.
            if (ph > vh) {
                if ((offy + dy) > 0 || (offy + dy + ph) < ivh)
                {
                    // Nothing happen
                }
                else {
                    offy += dy;
                }

            }

            // The square root of dx squared is |dx|, given dx's sign below; if the vertical axis
            // won the lock, dx is 0 and so is the speed.
            m_fPrevSpeed = (float)Math.sqrt(dx*dx);
            if (dx < 0) {
                m_fPrevSpeed = -m_fPrevSpeed;
            }

            mPrevX = x;
            mPrevY = y;
            mPrevAction = 5;
            // Draw mode 4 is the same one pan and zoom use, applied with the new offsets.
            mPageCurlRendererES2.setDrawMode(4);
            mPageCurlRendererES2.setPanZoom(offx, offy, scale);
            this.requestRender();
        }
        else if (action == MotionEvent.ACTION_UP)             // 페이지 전환에 대해 애니메이션
        {
            boolean isSlide = false;
            if (Math.abs(m_fPrevSpeed) > 15) {
                isSlide = true;
            }

            // -1 ensures the next event is never mistaken for an unmoved one.
            mPrevX = -1;
            mPrevY = -1;
            mPrevAction = 6;

            // Moves to the next page when one exists and the page was dragged left past a quarter
            // of the view width or flicked left. With vw=1000, offx=-300 is below -250 and
            // animates to -ivw-10; offx=-100 without a flick animates back to 0.
            if(mPageCurlAdapter.hasNextPage() && (offx < -(vw*0.25) || (isSlide && m_fPrevSpeed<0))) {
                mPageCurlRendererES2.setAnimMode(3, -ivw - 10, offy, 1.f, 20);
            }
            else if(offx < 0){
                mPageCurlRendererES2.setAnimMode(2, 0, offy, 1.f, 20);
            }
            else if (mPageCurlAdapter.hasPrevPage() && (offx > vw*0.25 || (isSlide && m_fPrevSpeed>0))) {
                mPageCurlRendererES2.setAnimMode(2, ivw+10, offy, 1.f, 20);
            }
            else if(offx > 0){
                mPageCurlRendererES2.setAnimMode(3, 0, offy, 1.f, 20);
            }
            m_fPrevSpeed = 0;
        }
        return true;
    }

    /**
     * A page taller than the view is centred: ph=1600, vh=1200 gives offy=-200. Otherwise the
     * renderer's page y0 is used.
     */
    private int defaultPageY() {
        int vh = mPageCurlRendererES2.getViewHeight();
        int ph = (int)mPageCurlRendererES2.getViewPageHeight();
        int offy;
        if (ph > vh) {
            offy = -(ph-vh)/2;
        }
        else {
            offy = (int)mPageCurlRendererES2.getViewPageY0();
        }
        return offy;
    }

    /**
     * Page pan 처리
     * @param event
     * @param x
     * @param y
     * @return
     */
    boolean eventHandlingForPagePan(MotionEvent event, int x, int y) {
        int vw = mPageCurlRendererES2.getViewWidth();
        int vh = mPageCurlRendererES2.getViewHeight();
        int pw = (int)mPageCurlRendererES2.getViewPageWidth();
        int ph = (int)mPageCurlRendererES2.getViewPageHeight();

        int offx = mPageCurlRendererES2.getViewOffsetX();
        int offy = mPageCurlRendererES2.getViewOffsetY();
        float scale = mPageCurlRendererES2.getViewScale();
        // Once zoom has returned to scale 1, the saved draw mode is restored and slide mode
        // continues as a slide, while curl mode drops the event; other modes fall through to
        // panning.
        if (scale == 1.f) {
            mPageCurlRendererES2.setDrawMode(mPrevUIMode);
            if (mPageUIMode == 1) {
                return eventHandlingForPageSlide(event, x, y);
            }
            else if (mPageUIMode == 0) {
                return true;
            }
        }
        y = vh-y;

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPrevX = x;
            mPrevY = y;
            mPrevAction = 7;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mPrevAction!=7 && mPrevAction!=8) {
                return false;
            }

            int dx = x - mPrevX;
            int dy = y - mPrevY;

            // For slide
            if (Math.abs(dx) > Math.abs(dy)) {
                dy = 0;
            }
            else {
                dx = 0;
            }

            // In portrait curl mode the page is clamped at both horizontal edges; otherwise an
            // edge is clamped only at the first or last page, so the page can be dragged past it
            // toward a neighbour.
            boolean op1 = mPageUIMode==0 && vw<vh;
            if ((offx + dx) > 0 && (op1 || !mPageCurlAdapter.hasPrevPage())) {
                if(!mPageCurlAdapter.hasPrevPage()){
                    PageCurlLog.d("DevTest] First Page");
                    mPageCurlUiController.firstPage();
                }
                offx = 0;
            }
            else if (((offx + dx + pw*scale) < vw) && (op1 || !mPageCurlAdapter.hasNextPage())){
                if(!mPageCurlAdapter.hasNextPage()){
                    PageCurlLog.d("DevTest] Last Page");
                    mPageCurlUiController.lastPage();
                }
                // Right-edge clamp puts the scaled page's right side on the view edge: pw=800,
                // scale=2, vw=1000 gives offx=-600.
                int tx = (int)(-pw*scale + vw);
                offx = tx;
            }
            else {
                offx += dx;
            }

            // The vertical offset is kept between vh-ph*scale and 0, and only when the scaled page
            // is taller than the view.
            if (ph*scale > vh) {
                if ((offy + dy) > 0) {
                    offy = 0;
                }
                else if ((offy + dy + ph*scale) < vh){
                    offy = (int)(vh-ph*scale);
                }
                else
                {
                    offy += dy;
                }
            }

            mPrevX = x;
            mPrevY = y;
            mPrevAction = 8;
        } else if (action == MotionEvent.ACTION_UP) // 애니메이션 동작처리
        {
            mPrevX = -1;
            mPrevY = -1;
            mPrevAction = 9;
            // Outside portrait curl mode, releasing with the page's right edge left of 80% of the
            // view starts anim mode 3 off the left side, keeping the scale. With vw=1000,
            // pw*scale=1600 and offx=-900, the right edge is at 700, below 800.
            boolean op1 = mPageUIMode==0 && vw<=vh;
            if (op1) {
                ;
            }
            else {
                if ((offx+pw*scale) < vw*0.8) {
                    mPageCurlRendererES2.setAnimMode(3, -(int)(pw*scale+10), defaultPageY(), scale, 20);
                }
                else if (offx > vw*0.2) {
                    mPageCurlRendererES2.setAnimMode(2, vw+10, defaultPageY(), scale, 20);
                }
            }
        }
        // Runs for every pan action, the press included, so the renderer always holds the latest
        // offset and scale.
        mPageCurlRendererES2.setDrawMode(4);
        mPageCurlRendererES2.setPanZoom(offx, offy, scale);
        this.requestRender();
        return true;
    }

    boolean eventHandlingForPageZoom(MotionEvent event, int x, int y) {
        int offx, offy;
        float scale;
        int action = event.getActionMasked();

        int ph = (int)mPageCurlRendererES2.getViewPageHeight();
        int pw = (int)mPageCurlRendererES2.getViewPageWidth();
        int ivh = mPageCurlRendererES2.getInViewHeight();
        int ivw = mPageCurlRendererES2.getInViewWidth();
        offx = mPageCurlRendererES2.getViewOffsetX();
        offy = mPageCurlRendererES2.getViewOffsetY();
        scale = mPageCurlRendererES2.getViewScale();

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pointer distance and midpoint set the baseline for the first zoom move; the x
                // and y parameters are not used in zoom.
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                m_fDist0 = (float) Math.sqrt(dx * dx + dy * dy);
                m_iAnchorX = (int) (event.getX(0) + event.getX(1)) / 2;
                m_iAnchorY = (int) (event.getY(0) + event.getY(1)) / 2;
                mPrevAction = 12;
                break;
            case MotionEvent.ACTION_MOVE:
                dx = event.getX(0) - event.getX(1);
                dy = event.getY(0) - event.getY(1);
                float dist1 = (float) Math.sqrt(dx * dx + dy * dy);

                // Incremental factor since the last move: a distance going from 200 to 220 gives
                // sc=1.1, taking scale 2 to 2.2.
                float sc = dist1 / m_fDist0;

                boolean bUnitScale = false;
                if (sc*scale > mMaxScale) {
                    sc = mMaxScale/scale;
                }

                // Anything at or below 1.01 snaps to exactly 1, so later checks for unit scale
                // match and panning stops.
                if (sc*scale <= 1.01f) {
                    sc = 1.f/scale;
                    bUnitScale = true;
                }

                // Keeps the anchor fixed on screen: each point at distance d from the offset moves
                // to d*sc, and the offset is moved back by the anchor's shift. With anchor 500,
                // offx 0 and sc 1.1, tx is 550, so offx becomes -50.
                dx = m_iAnchorX - offx;
                dy = m_iAnchorY - offy;
                float tx = offx + dx * sc;
                float ty = offy + dy * sc;
                dx = tx - m_iAnchorX;
                dy = ty - m_iAnchorY;

                offx -= (int) dx;
                offy -= (int) dy;

                if (bUnitScale) {
                    scale = 1.f;
                } else {
                    scale = scale * sc;
                }

                // A page shorter than the inner view after scaling is centred vertically;
                // otherwise the offset is clamped between ivh-ph*scale and 0.
                if (ph*scale < ivh) {
                    offy = (int) ((ivh-ph*scale)*0.5f);
                } else if (offy > 0) {
                    offy = 0;
                } else if ((offy + ph*scale) < ivh) {
                    offy = (int)(ivh-ph*scale);
                }

                // Horizontal offset is clamped between ivw-pw*scale and 0.
                if (offx > 0) {
                    offx = 0;
                } else if ((offx + pw*scale) < ivw) {
                    offx = (int)(ivw-pw*scale);
                }

                // Rebasing distance and anchor makes each move relative to the previous one
                // instead of to the first touch.
                m_fDist0 = dist1;
                m_iAnchorX = (int) (event.getX(0) + event.getX(1)) / 2;
                m_iAnchorY = (int) (event.getY(0) + event.getY(1)) / 2;
                mPrevAction = 11;
                break;
            // Lifting one finger only records action 12; pan and slide moves require their own
            // press codes, so they are ignored until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mPrevAction = 12;
                break;
        }

        mPageCurlRendererES2.setDrawMode(4);
        mPageCurlRendererES2.setPanZoom(offx, offy, scale);
        this.requestRender();
        return true;
    }

    boolean eventHandlingForPageCurling(MotionEvent event, int x, int y) {
        int marg, ivh, pw, ph;
        marg = mPageCurlRendererES2.getViewMargin();
        ivh = mPageCurlRendererES2.getInViewHeight();
        pw = (int)mPageCurlRendererES2.getViewPageWidth();
        ph = (int)mPageCurlRendererES2.getViewPageHeight();

        // Converts to inner-view coordinates with y growing upward, like the renderer.
        x = x - marg;
        y = mPageCurlRendererES2.getViewHeight()-y - marg;

        int action = event.getActionMasked();
        mPageCurlRendererES2.setDrawMode(0);
        if (action == MotionEvent.ACTION_DOWN) {
            // The zone is found from y relative to the page's bottom y0, within the page's
            // on-screen size.
            m_iCurlDir = determineCurlDirection(x, y-(int)mPageCurlRendererES2.getViewPageY0(),
                    (int)mPageCurlRendererES2.getViewPageWidth(),
                    (int)mPageCurlRendererES2.getViewPageHeight());

            if (m_iCurlDir ==  6) {
                return  true;
            }

            // Left zones 0, 2 and 4 turn back and need a previous page; right zones need a next
            // page. Without one, the controller is told and the direction becomes 6, so moves are
            // ignored and the release starts no animation.
            if (m_iCurlDir == 4 || m_iCurlDir == 2 || m_iCurlDir == 0) {
                if(!mPageCurlAdapter.hasPrevPage()){
                    PageCurlLog.e("[DevTest] First page");
                    mPageCurlUiController.firstPage();
                    m_iCurlDir =  6;
                    return  true;
                }
            }else
                if (!mPageCurlAdapter.hasNextPage()){
                    PageCurlLog.e("[DevTest] Last page");
                    mPageCurlUiController.lastPage();
                    m_iCurlDir =  6;
                    return  true;
                }

            mPageCurlRendererES2.setTouchPointAndCurDir(x, y, m_iCurlDir);
            mPrevX = x;
            mPrevY = y;
            mPrevAction = 1;
            m_fPrevSpeed = 0;
            this.requestRender();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if ((m_iCurlDir==6) || (mPrevAction!=1 && mPrevAction!=2)) {
                return true;
            }
            // y is kept strictly inside 0..ivh so the curl point never leaves the inner view
            // vertically.
            if (y<=0) {
                y = 1;
            }
            if (y >= ivh) {
                y = ivh-1;
            }

            mPageCurlRendererES2.setTouchPointAndCurDir(x, y, m_iCurlDir);
            this.requestRender();
            mPrevAction = 2;
            int dx = x - mPrevX;
            int dy = y - mPrevY;
            // Unlike slide, this speed is the unsigned length of the step in both axes.
            m_fPrevSpeed = (float)Math.sqrt(dx*dx+dy*dy);
            mPrevX = x;
            mPrevY = y;
        } else if (action == MotionEvent.ACTION_UP) {
            boolean isSlide = false;
            if (m_fPrevSpeed > 15) {
                isSlide = true;
            }
            m_fPrevSpeed = 0;
            mPrevY = -1;
            mPrevX = -1;

            int y0 = (int) mPageCurlRendererES2.getViewPageY0();
            // With th=0.4 and pw=800, a left-zone curl completes when released past x=320 or
            // flicked; a right-zone curl completes when released left of x=480.
            float th = 0.4f;
            // Completed turns animate x far past the page (about 2.1 times pw, or other factors
            // for the middle rows), y at the bottom edge for bottom and middle zones and at the
            // top edge for top zones. Cancelled ones return to x 0 for left zones or pw for right
            // zones.
            if (m_iCurlDir == 2) {
                if(mPageCurlAdapter.hasPrevPage() && (x > pw*th || isSlide)) {
                    mPageCurlRendererES2.setAnimMode(1, (int)(pw*2.1), y0+1, 1.f, 30);
                }
                else {
                    mPageCurlRendererES2.setAnimMode(1, 0, y0+1, 1.f, 30);
                }
            }
            else if (m_iCurlDir == 3) {
                if (mPageCurlAdapter.hasNextPage() && (x < pw*(1.0-th) || isSlide)) {
                    mPageCurlRendererES2.setAnimMode(1, -(int)(pw*2.1), y0+1, 1.f, 30);
                }
                else {
                    mPageCurlRendererES2.setAnimMode(1, pw, y0+1, 1.f, 20);
                }
            }
            else if (m_iCurlDir == 0) {
                if(mPageCurlAdapter.hasPrevPage() && (x > pw*th || isSlide)) {
                    mPageCurlRendererES2.setAnimMode(1, (int)(pw*2.1), ph+y0-1, 1.f, 30);
                }
                else {
                    mPageCurlRendererES2.setAnimMode(1, 0, ph+y0, 1.f, 20);
                }
            }
            else if (m_iCurlDir == 1) {
                if (mPageCurlAdapter.hasNextPage() && (x < pw*(1.0-th) || isSlide)) {
                    mPageCurlRendererES2.setAnimMode(1, -(int)(pw*2.1), ph+y0-1, 1.f, 20);
                }
                else {
                    mPageCurlRendererES2.setAnimMode(1, pw, ph+y0, 1.f, 20);
                }
            }
            else if (m_iCurlDir == 4) {
                if(mPageCurlAdapter.hasPrevPage() && (x > pw*th || isSlide)) {
                    mPageCurlRendererES2.setAnimMode(1, (int)(pw*2.3), y0+1, 1.f, 30);
                }
                else {
                    mPageCurlRendererES2.setAnimMode(1, 0, y0+1, 1.f, 20);
                }
            }
            else if (m_iCurlDir == 5) {
                if (mPageCurlAdapter.hasNextPage() && (x < pw*(1.0-th) || isSlide)) {
                    mPageCurlRendererES2.setAnimMode(1, -(int)(pw*1.3), y0+1, 1.f, 20);
                }
                else {
                    mPageCurlRendererES2.setAnimMode(1, pw, y0+1, 1.f, 20);
                }
            }

            this.requestRender();
            mPrevAction = 3;
        }
        return true;
    }

    /*
     * Curl direction from the touch position (y grows upward):
     * 0 = top-left, 1 = top-right, 4 = middle-left, 5 = middle-right,
     * 2 = bottom-left, 3 = bottom-right, 6 = none
     */
    private int determineCurlDirection(int x, int y, int w, int h) {
        int curldir = 6;
        // Rows, with y growing upward: above 0.8h is top, between 0.2h and 0.8h is middle, below
        // 0.2h is bottom. A y exactly at 0.2h or 0.8h, or outside the page, gives 6.
        if (y< 0 || y >h) {
            return curldir;
        }
        else if (y>h*0.8) {
            curldir = 0;
        }
        else if (y < h*0.8 && y> h*0.2) {
            curldir = 4;
        }
        else if (y < h*0.2) {
            curldir = 2;
        }
        else {
            return curldir;
        }

        // x beyond 0.8w adds 1 for the right column, x between 0.2w and 0.8w cancels to 6, and x
        // up to 0.2w stays left. With w=800, h=1000, y=900 and x=700, the result is 0+1,
        // top-right.
        if (x > w*0.8) {
            curldir += 1;
        }
        else if (x > w*0.2) {
            curldir = 6;
        }

        return curldir;
    }

    public PageCurlAdapter getAdapter() {
        return mPageCurlAdapter;
    }

    public void setAdapter(PageCurlAdapter adapter) {
        // Must be set before touches take effect; the curl, slide, pan and tap code calls it
        // without a null check.
        this.mPageCurlAdapter = adapter;
    }

    public void setPageLoadError(boolean b) {
        this.mIsError = b;
    }

    public boolean getPageLoadError() {
        return mIsError;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles zoom: when zoomed, it resets to unit scale, using mPageUIMode as
            // the draw mode in portrait and 4 in landscape.
            if (mPageCurlRendererES2.computePageDimensionOnView()) {
                if (mPageCurlRendererES2.getViewScale() > 1.f) {
                    mViewWidth = mPageCurlRendererES2.getViewWidth();
                    mViewHeight= mPageCurlRendererES2.getViewHeight();
                    if (mViewWidth < mViewHeight) {       // portrait
                        mPageCurlRendererES2.setDrawMode(mPageUIMode);
                    }
                    else {
                        mPageCurlRendererES2.setDrawMode(4);
                    }
                    initPagePanZoom();
                }
                else {
                    mPageCurlRendererES2.setDrawMode(4);
                    float x = e.getX();
                    float vh = mPageCurlRendererES2.getViewHeight();
                    float ph = mPageCurlRendererES2.getViewPageHeight();
                    float y = vh-e.getY();
                    mPageCurlRendererES2.setViewScale(2.f);
                    // Zooms 2x about the tap: offx = x - 2x, so a tap at x=300 gives offx=-300 and
                    // the tapped column stays under the finger.
                    mPageCurlRendererES2.setViewOffsetX((int)(-x*2.f + x));
                    if (ph*2.f < vh) {
                        mPageCurlRendererES2.setViewOffsetY((int)(vh-ph*2.f)/2);
                    }else{
                        // y is flipped to grow upward, and the offset is set so the tapped row
                        // stays in place at double scale; a page still shorter than the view at 2x
                        // is centred instead.
                        mPageCurlRendererES2.setViewOffsetY((int) ((mPageCurlRendererES2.getViewPageY0()-y)*2.f + y));
                    }
                }
                PageCurlView.this.requestRender();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean handled = false;
            // Edge taps turn pages only at unit scale, and only in slide mode or landscape.
            if (mPageCurlRendererES2.getViewScale()==1.f && (mPageUIMode == 1 || mViewWidth>mViewHeight)) {
                float x = e.getX();
                float y = e.getY();

                // The tap must fall in the middle 60% of the height; y is not flipped here, which
                // does not matter because the band is symmetric.
                if (Math.abs(y-mViewHeight/2) < mViewHeight*0.3) {
                    int offy = mPageCurlRendererES2.getViewOffsetY();
                    int ivw = mPageCurlRendererES2.getInViewWidth();
                    // The left 20% animates toward the previous page, the right 20% toward the
                    // next. The draw mode is set and the UI hidden even when no neighbour exists.
                    if (x < mViewWidth*0.2) {
                        mPageCurlRendererES2.setDrawMode(1);
                        if(mPageCurlAdapter.hasPrevPage()) {
                            mPageCurlRendererES2.setAnimMode(2, ivw+10, offy, 1.f, 20);
                        }
                        if (mPageCurlUiController != null) {
                            mPageCurlUiController.hideUi();
                        }
                        handled = true;
                    }
                    else if (x > mViewWidth*0.8) {
                        mPageCurlRendererES2.setDrawMode(1);
                        if(mPageCurlAdapter.hasNextPage()) {
                            mPageCurlRendererES2.setAnimMode(3, -ivw - 10, offy, 1.f, 20);
                        }
                        if (mPageCurlUiController != null) {
                            mPageCurlUiController.hideUi();
                        }
                        handled = true;
                    }
                }
            }
            // Any other single tap toggles the controller's UI.
            if(!handled) {
                if (mPageCurlUiController != null) {
                    mPageCurlUiController.toggleUi();
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mPageCurlUiController != null) {
                if (mPageCurlUiController.isShowedUi()) {
                }
                // Scrolls and flings hide the UI and return the default result, so the drag
                // handlers still receive the events.
                mPageCurlUiController.hideUi();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mPageCurlUiController != null) {
                if (mPageCurlUiController.isShowedUi()) {
                }
                mPageCurlUiController.hideUi();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (mPageCurlUiController != null) {
                // A long press asks the controller to show the crop UI.
                mPageCurlUiController.showCropUi();
            }
        }
    }
}
