/*
 * Shows one drawable through an image matrix that starts fitted and centred. Touch then scales it
 * between that fit scale and four times it, and pans it. onTouchEvent feeds the scale detector
 * first and gives events to the gesture detector only while no pinch is under way. The detectors
 * and fitImage all edit the shared mMatrix, and each edit ends in applyMatrix, which clamps the
 * translation again before setting the matrix. mInit records whether the current image has been
 * fitted, so onLayout refits after setImageBitmap or setInitValue(false).
 */
package lg.uboxtools.docviewer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 스크랩 이미지 보기. 처음에는 화면에 맞춰 가운데 두고, 두 손가락으로 확대/축소, 한 손가락으로 이동,
 * 두 번 탭하면 그 지점을 확대하거나 다시 화면에 맞춘다.
 */
public class PinchZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch buffer for Matrix.getValues in getScale, reused on every call instead of allocating
	 * one per gesture event.
	 */
	private final float[] mValues = new float[9];
	/** 화면에 맞춘 배율 (최소 배율) */
	private float mFitScale = 1f;
	/** false 면 다음 레이아웃에서 이미지를 화면에 다시 맞춘다 (이미지 교체, 화면 회전) */
	private boolean mInit = false;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PinchZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report scrolls and double
				// taps for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 5% margin treats a scale just above the fit as still fitted: with fit 0.5
				// and current 0.52, 0.52 is not above 0.525, so a double tap zooms in rather than
				// resetting.
				if (getScale() > mFitScale * 1.05f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setInitValue(boolean init) {
		mInit = init;
		if (!init) {
			requestLayout();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mInit = false;
		// Before the first layout the width is 0 and fitImage would return early; mInit is already
		// false, so onLayout does the fit later.
		if (getWidth() > 0) {
			fitImage();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!mInit) {
			fitImage();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The scale detector must see every event, including those inside a pinch, for
		// isInProgress to be accurate on the next line.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 이미지를 화면 안에 맞추어 가운데 둔다 */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio keeps the whole image visible: a 1000x800 view and a 2000x1000 image
		// give min(0.5, 0.8) = 0.5, a 1000x500 image with 150 px left above and below.
		mFitScale = Math.min((float) vw / dw, (float) vh / dh);
		mMatrix.reset();
		mMatrix.postScale(mFitScale, mFitScale);
		mMatrix.postTranslate((vw - dw * mFitScale) / 2f, (vh - dh * mFitScale) / 2f);
		// Set only after a successful fit, so each early return above leaves the refit pending for
		// the next layout.
		mInit = true;
		applyMatrix();
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// Clamps the new scale to between mFitScale and 4 times it: with fit 0.5, scale 1.8 and
		// factor 2.5 the target 4.5 is cut to 2.0, so the matrix is scaled by 2.0/1.8 about the
		// focus.
		float target = Math.max(mFitScale, Math.min(scale * factor, mFitScale * MAX_ZOOM));
		mMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	/** 이미지가 화면보다 작으면 가운데, 크면 빈 곳이 생기지 않도록 이동량을 맞추고 적용한다 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			// Mapping the drawable's intrinsic bounds through the matrix gives its current
			// displayed rectangle, which fixDelta measures against the view.
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(rect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			mMatrix.postTranslate(fixDelta(rect.left, rect.right, vw), fixDelta(rect.top, rect.bottom, vh));
		}
		setImageMatrix(mMatrix);
		invalidate();
	}

	private static float fixDelta(float start, float end, int size) {
		// A span no wider than size is centred: -50..550 in 800 gives (800-600)/2 + 50 = 150. A
		// wider span is shifted only to close a gap at either edge: 20..1220 gives -20.
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
