/*
 * Renders every row of an adapter into a vertical layout inside a scroll view and tracks the rows
 * in the viewport as a window of start and end indexes. The first layout pass samples the viewport
 * height and the first row height and marks the opening window. Each scroll then shifts the window
 * and reports rows that come into view through changeShowState.
 */
package lg.uboxtools.backup.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class CustomListView extends ScrollView {
	
	private Context mContext = null;
	
	private LinearLayout mListViewLayout = null;
	
	private CustomBaseAdapter mAdapter = null;
	
	private ArrayList<ListViewInfo> mViewList = new ArrayList<ListViewInfo>();
	
	private int mDividerHeight = 0;
	private int mDividerColor = Color.WHITE;
	private int mHeight = 0;
	private int mListHeight = 0;
	/**
	 * Index window of the rows currently marked shown; each scroll compares against it to find the
	 * rows entering or leaving.
	 */
	private int mShowStartPosition = 0;
	private int mShowEndPosition = 0;
	
	private boolean isInitViewInfo = false;
	
	private class ListViewInfo
	{
		public View view; 
		public boolean isShow;
	}
	
	public CustomListView(Context context) {
		this(context, null);
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;

		mListViewLayout = new LinearLayout(mContext);
		mListViewLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mListViewLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (isInitViewInfo == false) {
			mHeight = getHeight();
			
			if (mViewList.size() > 0) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewList.get(0).view.getLayoutParams();
				mListHeight = params.height;
			}
			
			for (int i = 0; i < mViewList.size(); i++) {
				// Marks rows whose top, ignoring dividers, lies above the viewport bottom. For
				// example, height 1000 and row height 300 mark rows 0 to 3 and leave the end index
				// at 3.
				if (mListHeight * i < mHeight) {
					mViewList.get(i).isShow = true;
					mShowEndPosition = i;
				}
			}
			
			mShowStartPosition = 0;
			
			isInitViewInfo = true;
		}
		
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		checkShowList();
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void setAdapter(CustomBaseAdapter adapter) {
		if (mListViewLayout != null) {
			mAdapter = adapter;
			
			drawListChildView();
		}
	}

	public void setListDivider(int dividerHeight, int dividerColor) {
		mDividerHeight = dividerHeight;
		mDividerColor = dividerColor;
	}
	
	public View getChildView(int index) {
		return index < mViewList.size() ? mViewList.get(index).view : null;
	}
	
	private void drawListChildView() {
		mListViewLayout.removeAllViews();	
		mViewList.clear();
		
		int count = mAdapter.getCount();

		for (int i = 0; i < count; i++) {
			// Row views are requested without a convert view. A null row is left out of mViewList,
			// but its divider is still added.
			View v = mAdapter.getView(i, null, mListViewLayout);
			
			if (v != null) {
				mListViewLayout.addView(v);	
				
				ListViewInfo viewInfo = new ListViewInfo();
				viewInfo.view = v;
				viewInfo.isShow = false;
				mViewList.add(viewInfo);
			}
			
			if (mDividerHeight > 0) {
				View line = new View(mContext);
				line.setBackgroundColor(mDividerColor);
				mListViewLayout.addView(line, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mDividerHeight));
			}			
		}		
	}
	
	private void checkShowList() {		
		int startPos = 0;
		int endPos = 0;
		int scrollY = getScrollY();
		
		if (scrollY < 0) {
			scrollY = 0;
		}
		
		// A negative divider height is replaced with 104 before it is used in the divisor.
		if (mDividerHeight < 0) {
			mDividerHeight = 104;
		}
		
		// Both ends stay at 0 until the list is scrolled and a row height is known. Otherwise each
		// end is the row index under a pixel: for example, row 200, divider 0, height 1000 and
		// scrollY 450 give start 2 and end (1000+450-1)/200 = 7.
		if (mListHeight > 0 && scrollY > 0) {
			startPos = scrollY / (mListHeight + mDividerHeight);
			endPos = (mHeight + scrollY - 1) / (mListHeight + mDividerHeight);
		}
		
		// The trailing break makes the body run at most once, and only when the start has moved.
		// Moving down hides the rows from the old start up to the new one. Moving up marks the
		// rows from the new start up to the old one as shown and reports each of them.
		for (int i = startPos, j = mShowStartPosition; i != j; ) {
			boolean isShow = false;
			int pos = 0;
			
			if (i > j) {
				pos = j;
				j = i;
			} else {
				pos = i;
				i = j;
				isShow = true;
			}
			
			while (pos < i) {
				mViewList.get(pos).isShow = isShow;
				
				if (isShow) {
					mAdapter.changeShowState(pos, mViewList.get(pos).view, isShow);
				}
				pos++;
			}			
			break;
		}
		
		mShowStartPosition = startPos;
		
		// The end works the same way with inclusive ranges: growing past the old end shows and
		// reports rows old+1 through new, and shrinking hides rows new+1 through old.
		for (int i = endPos, j = mShowEndPosition; i != j; ) {
			boolean isShow = true;
			int pos = 0;
			
			if (i > j) {
				pos = j + 1;
				j = i;
			} else {
				pos = i + 1;
				i = j;
				isShow = false;
			}
			
			while (pos <= i) {
				mViewList.get(pos).isShow = isShow;
				
				if (isShow) {
					mAdapter.changeShowState(pos, mViewList.get(pos).view, isShow);
				}
				pos++;
			}			
			break;
		}
		
		mShowEndPosition = endPos;
	}
	
}
