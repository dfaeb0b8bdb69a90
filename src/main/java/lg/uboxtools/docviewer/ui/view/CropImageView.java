/*
 * Crop-selection overlay that keeps a rectangle (sx, sy) to (ex, ey) in display pixels, drawn as a
 * grey border with the area outside dimmed and four resize handles at the edge midpoints. On touch
 * down it records which edges lie within DEP pixels of the finger, or marks an interior touch for
 * moving. Move events then drag those edges or shift the whole rectangle, and up or cancel clears
 * the flags. getCropRect reports the current rectangle, and initCropImageViewSize resets it to the
 * middle three fifths of the display.
 */
package lg.uboxtools.docviewer.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

@SuppressLint("DrawAllocation")
public class CropImageView extends ImageView {
	float sx, ex;
	float sy, ey;
	/**
	 * Touch tolerance in pixels around an edge; also the minimum width and height that a resize is
	 * pushed back to.
	 */
	static int DEP = 30;
	/**
	 * Set on touch down to mark the edges being dragged; the else-if tests allow at most one per
	 * axis, so a touch near a corner drags two edges.
	 */
	boolean bsx, bex;
	boolean bsy, bey;
	float mWidth, mHeight;
	Paint mLinePnt;
	Paint mRectPnt;
	Context mContext;
	/**
	 * Previous touch point, used to compute how far the rectangle moves on each move event.
	 */
	float oldx, oldy;
	float dx = 0, dy = 0;
	boolean bMove = false;
	private Drawable mResizeDrawableWidth;
	private Drawable mResizeDrawableHeight;
    private int mDpi;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

        mDpi = Tools.getDpi(mContext);

        LogUtil.e("dpi : " + mDpi);

		WindowManager mWindowManager = (WindowManager)
				context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();

		// Bounds for drawing and clamping are the full display size in pixels, not this view's
		// measured size.
		mWidth = display.getWidth();
		mHeight = display.getHeight();

		// The rectangle starts over the middle three fifths: on a display 1080 wide, sx = 216 and
		// ex = 864.
		sx = mWidth / 5;
		ex = ( mWidth * 4) / 5;

		sy = mHeight / 5;
		ey = ( mHeight * 4) / 5;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		Resources res = mContext.getResources();
		mResizeDrawableWidth = res.getDrawable( R.drawable.docviewer_crop_width );
		mResizeDrawableHeight = res.getDrawable( R.drawable.docviewer_crop_height );

		setLinePaint();
		setRectPaint();
	}
	
	private void setLinePaint(){
		mLinePnt = new Paint();
		mLinePnt.setColor(0xff7e7e7e);//border color
		mLinePnt.setStrokeWidth(3);
	}
	
	private void setRectPaint(){
		mRectPnt = new  Paint();
		mRectPnt.setColor(0xff000000); // 사각형외부 background color
		mRectPnt.setAlpha(70); // 투명도 설정
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The bottom edge is clamped to the display height before anything is drawn.
		if( ey >= mHeight ){
			ey = mHeight;
		}

		//4개의선
		canvas.drawLine(sx, sy, ex, sy, mLinePnt);
		canvas.drawLine(ex, sy, ex, ey, mLinePnt);
		canvas.drawLine(sx, sy, sx, ey, mLinePnt);
		canvas.drawLine(sx, ey, ex, ey, mLinePnt);

		//4개의 사각형
		canvas.drawRect(sx, 0, ex, sy, mRectPnt);
		canvas.drawRect(sx, ey, ex, mHeight, mRectPnt);
		canvas.drawRect(0, 0, sx, mHeight, mRectPnt);
		canvas.drawRect(ex, 0, mWidth, mHeight, mRectPnt);

		Rect rec = new Rect();
		rec.set((int) sx, (int) sy, (int) (ex), (int) (ey));

		int widthAdjust = 1;//arrow 
		int heightAdjust = 3;//arrow 

		// Small pixel nudges for the handle positions; the top handle gets one extra pixel over
		// the bottom one.
		int left = rec.left + widthAdjust;
		int right = rec.right + widthAdjust;
		int top = rec.top + (heightAdjust +1);
		int bottom = rec.bottom + heightAdjust;

		// Half sizes, so each handle is centred on its point: width handles on the left and right
		// edges at center_y, height handles on the top and bottom edges at center_x.
		int mWidthBound = mResizeDrawableWidth.getIntrinsicWidth() / 2;
		int mHeightBound = mResizeDrawableWidth.getIntrinsicHeight() / 2;
		int mHeightHeightDiv2 = mResizeDrawableHeight.getIntrinsicHeight() / 2;
		int mHeightWidthBound =  mResizeDrawableHeight.getIntrinsicWidth() / 2;

		// For edges at 216 and 864, center_x = 216 + 648 / 2 = 540.
		int center_x = rec.left + (rec.right- rec.left) / 2;
		int center_y = rec.top + (rec.bottom- rec.top) / 2;

		mResizeDrawableWidth.setBounds(left - mWidthBound, center_y - mHeightBound, left + mWidthBound, center_y + mHeightBound);
		mResizeDrawableWidth.draw(canvas);

		mResizeDrawableWidth.setBounds(right - mWidthBound, center_y - mHeightBound, right + mWidthBound, center_y + mHeightBound);
		mResizeDrawableWidth.draw(canvas);

		mResizeDrawableHeight.setBounds(center_x - mHeightWidthBound, top - mHeightHeightDiv2, center_x + mHeightWidthBound, top + mHeightHeightDiv2);
		mResizeDrawableHeight.draw(canvas);

		mResizeDrawableHeight.setBounds(center_x - mHeightWidthBound, bottom - mHeightHeightDiv2, center_x + mHeightWidthBound, bottom + mHeightHeightDiv2);
		mResizeDrawableHeight.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bTouched = false;
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			oldx = x;
			oldy = y;

			// The flags from the previous gesture are cleared only on ACTION_UP or ACTION_CANCEL. With else-if, if
			// both edges are within DEP, the start edge wins.
			if (x > sx - DEP && x < sx + DEP)
				bsx = true;
			else if (x > ex - DEP && x < ex + DEP)
				bex = true;

			if (y > sy - DEP && y < sy + DEP)
				bsy = true;
			else if (y > ey - DEP && y < ey + DEP)
				bey = true;

			// 테두리가 아닌 안쪽을 누르면 위치 이동
			if( bsx || bex || bsy || bey ){
				// A touch on any edge disables moving; a move needs the finger more than DEP
				// inside all four edges, so a touch outside the rectangle does neither.
				bMove = false;
			}else{
				if(x>sx+DEP && x<ex-DEP
						&& y>sy+DEP && y<ey-DEP){
					bMove = true;
				}
			}

			bTouched = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// 선택된 테두리로 크기 조절
			if(bsx)
				sx = x;
			if(bex)
				ex = x;

			// Only the top edge is floored at 0 while resizing.
			if(bsy){
				if( y < 0 )
					sy = 0;
				else
					sy = y;
			}

			if(bey)
				ey = y;

			// Keeps the rectangle at least DEP wide or tall: sx = 300 and ex = 320 gives ex = 330.
			// These branches return without updating oldx and oldy, so the next move delta is
			// measured from the earlier point.
			if( ex <= sx + DEP ){
				ex = sx+DEP;
				invalidate();
			}else if( ey <= sy + DEP ){
				ey = sy+DEP;
				invalidate();
			}else{

				if( bMove ){
					// The delta is old minus new and is then subtracted, so dragging right by 10
					// gives dx = -10 and every x edge grows by 10.
					dx = oldx - x;//이전 위치에서 새로운 위치를 뺀 이동량
					dy = oldy - y;

					sx -= dx;
					ex -= dx;	
					sy -= dy;
					ey -= dy;


					// Each edge is clamped on its own, so pushing past a border narrows the
					// rectangle: sx = 10 moved left by 15 becomes 0 while ex still drops by 15.
					if( sx <= 0) sx=0;
					if( ex >= mWidth ) ex=mWidth -1;
					if( sy <= 0) sy=0;
					if( ey>= mHeight) ey=mHeight -1;
				}
				invalidate();

				// The reference point advances only after the shift has been applied.
				oldx = x;
				oldy = y;		
			}
			bTouched = true;

		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			bMove = false;
			bsx = bex = bsy = bey = false;

			bTouched = true;
		}

		return bTouched;
	}

	/**
	 * Truncates the float edges to ints, in the same pixel space as the touch events.
	 */
	public Rect getCropRect() {
		Rect r = new Rect();
    	
		r.left = (int)sx;
		r.top = (int)sy;
		r.right = (int)ex;
		r.bottom = (int)ey;

		return r;
	}

    /**
     * 화면 크기를 다시 읽어 선택 영역을 초기화한다.
     */
    public void initCropImageViewSize(){
        // Re-reads the display size and resets the rectangle just as the constructor does; it does
        // not invalidate, so the new rectangle shows on the next redraw.
        WindowManager mWindowManager = (WindowManager)
                mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();

        mWidth = display.getWidth();
        mHeight = display.getHeight();

        LogUtil.e("mWidth : "+mWidth);
        LogUtil.e("mHeight : "+mHeight);

        sx = mWidth / 5;
        ex = ( mWidth * 4) / 5;

        sy = mHeight / 5;
        ey = ( mHeight * 4) / 5;
    }
}
