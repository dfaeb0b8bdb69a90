/*
 * Horizontal AdapterView that keeps only the visible items as children and recycles the rest
 * through a bounded scrap list. The scroll position is held as mFirstPosition plus mFirstLeft.
 * onLayout rebuilds the children from these two fields, and scrollContentBy shifts the children,
 * fills gaps, clamps at both ends, drops off-screen items and writes the fields back. A drag calls
 * scrollContentBy directly from onTouchEvent. A fling calls the same method frame by frame from
 * mFlingRunnable, driven by an OverScroller.
 */
package lg.uboxtools.docviewer.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * 가로로 스크롤되는 어댑터 뷰 (스크랩 메인의 상단 태그 바).
 * 화면에 보이는 아이템만 자식으로 두므로 getChildAt(0) 은 첫 번째로 보이는 아이템이다.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	public enum Orientation {
		HORIZONTAL
	}

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(TwoWayView view, int scrollState);

		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private OnScrollListener mOnScrollListener;
	/**
	 * Detached item views that are offered back to the adapter as convertView; once MAX_SCRAP
	 * views are held, further recycled views are dropped.
	 */
	private final ArrayList<View> mScrap = new ArrayList<View>();

	/** 첫 번째로 보이는 아이템의 위치와 그 왼쪽 좌표(0 이하) */
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;

	private static final int MAX_SCRAP = 32;

	private final OverScroller mScroller;
	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Each frame applies only the change in scroller x since the last frame. The fling
			// goes on only while the scroller has more and the content really moved, so reaching
			// either end stops it and reports IDLE.
			boolean more = mScroller.computeScrollOffset();
			int x = mScroller.getCurrX();
			boolean moved = scrollContentBy(x - mLastFlingX);
			mLastFlingX = x;
			if (more && moved) {
				postOnAnimation(this);
			} else {
				mScroller.forceFinished(true);
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};
	private int mLastFlingX;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging = false;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidation restarts from the first item, while onChanged keeps the current scroll
			// position for the next layout.
			mFirstPosition = 0;
			mFirstLeft = 0;
			requestLayout();
			invalidate();
		}
	};

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new OverScroller(context);
		setWillNotDraw(false);
	}

	public void setOrientation(Orientation orientation) {
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Scrapped views belong to the old adapter and must not be handed to the new one as
		// convertView.
		mScrap.clear();
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mFirstLeft = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no children this returns mFirstPosition - 1.
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact height, the view measures item 0 to find its height plus padding,
		// capped by an AT_MOST size. Width always comes straight from the spec.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
			View child = obtainView(0);
			measureChild(child, heightMeasureSpec);
			int childHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycle(child);
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, childHeight) : childHeight;
		}
		setMeasuredDimension(width, height);
	}

	private void measureChild(View child, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		// A fixed lp.width is used exactly; MATCH_PARENT or WRAP_CONTENT both fall back to an
		// unspecified width, so each item takes its natural width.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
		child.measure(widthSpec, heightSpec);
	}

	private void recycle(View v) {
		if (mScrap.size() < MAX_SCRAP) {
			mScrap.add(v);
		}
	}

	private View obtainView(int position) {
		// Reuses the most recently recycled view, or passes null when the scrap is empty.
		View convertView = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		return mAdapter.getView(position, convertView, this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each layout recycles all children and rebuilds them from mFirstPosition and mFirstLeft.
		// Keeping those two fields current is therefore what preserves the scroll position across
		// layouts.
		for (int i = 0; i < getChildCount(); i++) {
			recycle(getChildAt(i));
		}
		removeAllViewsInLayout();

		int count = getCount();
		// If the data shrank past the first visible item, layout restarts at the beginning.
		if (mFirstPosition >= count) {
			mFirstPosition = 0;
			mFirstLeft = 0;
		}
		if (count > 0) {
			int x = mFirstLeft;
			for (int pos = mFirstPosition; pos < count && x < getWidth(); pos++) {
				x = addChild(pos, x, true);
			}
			// A zero scroll still runs gap filling and end clamping, for example when the last
			// item now ends short of the right edge after data changed.
			scrollContentBy(0);
		}
		invalidate();
	}

	/** pos 아이템을 왼쪽 좌표 x 에 붙인다(atEnd 가 false 면 x 가 오른쪽 좌표). 반대편 좌표를 돌려준다. */
	private int addChild(int pos, int x, boolean atEnd) {
		View child = obtainView(pos);
		measureChild(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		int w = child.getMeasuredWidth();
		int left = atEnd ? x : x - w;
		int top = getPaddingTop();
		// Appending at -1 or inserting at 0, to match the side x refers to, keeps child order
		// equal to adapter order, which position arithmetic elsewhere relies on.
		addViewInLayout(child, atEnd ? -1 : 0, child.getLayoutParams(), true);
		child.layout(left, top, left + w, top + child.getMeasuredHeight());
		return atEnd ? left + w : left;
	}

	/**
	 * 내용을 dx 만큼 왼쪽으로 옮긴다(음수면 오른쪽). 양 끝을 넘지 않으며, 빈 곳은 아이템으로 채우고
	 * 화면 밖으로 나간 아이템은 뗀다. 실제로 움직였으면 true.
	 */
	private boolean scrollContentBy(int dx) {
		int count = getCount();
		if (getChildCount() == 0 || count == 0) {
			return false;
		}
		int width = getWidth();
		int firstBefore = mFirstPosition;
		int leftBefore = getChildAt(0).getLeft();

		// Children move first, then fillGaps tops up both sides, so the end checks see real items.
		// With dx=30, the last item's right edge at 1010 and width 1000, it moves to 980; with no
		// item after it the clamp shifts everything back by 20.
		offsetChildren(-dx);
		fillGaps(count, width);

		// 양 끝 보정: 첫 아이템은 0 보다 오른쪽에, 마지막 아이템은 오른쪽 끝보다 왼쪽에 멈추지 않는다.
		View last = getChildAt(getChildCount() - 1);
		// The left clamp runs after the right one, so when all items together are narrower than
		// the view, the first item ends at left 0.
		if (getLastVisiblePosition() == count - 1 && last.getRight() < width) {
			offsetChildren(width - last.getRight());
			fillGaps(count, width);
		}
		View first = getChildAt(0);
		if (mFirstPosition == 0 && first.getLeft() > 0) {
			offsetChildren(-first.getLeft());
			fillGaps(count, width);
		}

		// 화면 밖 아이템 떼기
		while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
			View v = getChildAt(0);
			removeViewInLayout(v);
			recycle(v);
			// Each item removed from the front advances mFirstPosition so it still names the first
			// child; the size check keeps at least one child.
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width) {
			View v = getChildAt(getChildCount() - 1);
			removeViewInLayout(v);
			recycle(v);
		}
		mFirstLeft = getChildAt(0).getLeft();

		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), count);
		}
		invalidate();
		// Reports movement by comparing the first position and its left edge with their earlier
		// values. A drag against an end returns false, and that ends a fling.
		return mFirstPosition != firstBefore || mFirstLeft != leftBefore;
	}

	private void fillGaps(int count, int width) {
		int right = getChildAt(getChildCount() - 1).getRight();
		// Appends items after the last child until the right edge is covered or the adapter runs
		// out.
		while (right < width && getLastVisiblePosition() < count - 1) {
			right = addChild(getLastVisiblePosition() + 1, right, true);
		}
		int left = getChildAt(0).getLeft();
		while (left > 0 && mFirstPosition > 0) {
			// mFirstPosition is decremented before addChild so the field and the new child at
			// index 0 stay in step.
			mFirstPosition--;
			left = addChild(mFirstPosition, left, false);
		}
	}

	private void offsetChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A down during a running fling counts as a drag at once, so this view intercepts the
			// gesture instead of a child receiving it.
			mDragging = !mScroller.isFinished();
			stopFling();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				// Past touch slop the parent is asked not to intercept, keeping the horizontal
				// drag in this view.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			stopFling();
			break;
		case MotionEvent.ACTION_MOVE:
			// The slop check is repeated because events can reach onTouchEvent directly when no
			// child handled the down.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				// Only the integer part is scrolled and taken off mLastX, so fractions accumulate:
				// mLastX 100 and x 97.6 scroll by 2 and leave mLastX at 98.
				scrollContentBy((int) (mLastX - ev.getX()));
				mLastX -= (int) (mLastX - ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					// Velocity is negated because a positive dx moves content left; the x bounds
					// are unlimited because scrollContentBy does the end clamping.
					mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
					mLastFlingX = 0;
					postOnAnimation(mFlingRunnable);
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				// An up with no drag is a tap, passed to the child under it.
				performClickAt((int) ev.getX(), (int) ev.getY());
			}
			// Ending the touch releases the velocity tracker, so the next gesture obtains a fresh
			// one.
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void performClickAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// The child index plus mFirstPosition is the adapter position because children
				// stay in adapter order.
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	private void stopFling() {
		// Removing the pending runnable and forcing the scroller to finish are both needed, or a
		// queued frame could scroll once more.
		removeCallbacks(mFlingRunnable);
		mScroller.forceFinished(true);
	}
}
