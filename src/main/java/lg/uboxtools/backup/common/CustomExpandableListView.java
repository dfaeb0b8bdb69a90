/*
 * Lays out every group and child view from an expandable adapter inside a vertical layout within a
 * scroll view, so every row exists as a view at once. drawListView rebuilds the whole tree and
 * wires each group click to toggle that group's child layout. The first layout pass samples the
 * height of the first group and the first child. After that, each scroll or toggle walks the
 * groups using those heights to find which children overlap the viewport, and calls the adapter
 * when a child becomes visible.
 */
package lg.uboxtools.backup.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import lg.uboxtools.backup.data.BackupProcessManager;

public class CustomExpandableListView extends ScrollView {
	/**
	 * Shared by all instances; it is set for the duration of drawListView and cleared when the
	 * rebuild ends.
	 */
	public static boolean isListRedraw = false;
	
	private Context mContext = null;
	private LinearLayout mListViewLayout = null;
	
	private CustomBaseExpandableListAdapter mAdapter = null;
	private ExpandableListView.OnChildClickListener mOnChildClickListener = null;
	
	/**
	 * Holds each group's child layout; it is cleared along with the views on every rebuild.
	 */
	private ArrayList<View> mChildLayoutList = new ArrayList<View>();
	
	private int mDividerHeight = 0;
	private int mDividerColor = Color.WHITE;
	/**
	 * Viewport height and the row heights sampled once in onLayout; all visibility math assumes
	 * every group shares one height and every child shares another.
	 */
	private int mHeight = 0;
	private int mGroupHeight = 0;
	private int mListHeight = 0;
	
	private boolean isInitViewInfo = false;
	
	private ArrayList<GroupInfo> mViewList = new ArrayList<GroupInfo>();
	
	/**
	 * Expansion flags for up to three groups that outlive rebuilds. Group clicks write them, and
	 * setExpandListView reapplies the collapsed ones, because drawListView always creates groups
	 * expanded.
	 */
	private boolean[] isExpanded = {true, true, true};

	private class ListViewInfo
	{
		public View view; 
		public boolean isShow;
	}
	
	/**
	 * Per-group record: the header view, the layout holding its children, whether the group is
	 * expanded, and each child's view with its last known visibility.
	 */
	private class GroupInfo
	{
		public View view; 
		public ViewGroup childLayout;
		public boolean isExpanded;
		public ArrayList<ListViewInfo> list = new ArrayList<ListViewInfo>();
	}
	
	public CustomExpandableListView(Context context) {
		this(context, null);
	}
	
	public CustomExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;

		mListViewLayout = new LinearLayout(mContext);
		mListViewLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mListViewLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs only on the first layout, so heights and initial visibility are not sampled again
		// after a rebuild or a resize.
		if (isInitViewInfo == false) {
			mHeight = getHeight();

			// Group의 높이
			if (mViewList.size() > 0) {
				// Heights are read from layout params rather than measured, so rows need explicit
				// pixel heights for the position math to hold.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewList.get(0).view.getLayoutParams();
				mGroupHeight = params.height;

				// List의 높이
				if (mViewList.get(0).list.size() > 0) {
					params = (LinearLayout.LayoutParams) mViewList.get(0).list.get(0).view.getLayoutParams();
					mListHeight = params.height;
				}
			}

			Rect outRect = new Rect();
			if (mViewList.size() > 0) {
				mViewList.get(0).view.getDrawingRect(outRect);
			}
			int posY = 0;

			// Marks as shown the children whose top starts above the viewport bottom, assuming an
			// unscrolled list with every group expanded. For example, with height 1000, group 100,
			// child 200 and no divider, the first group's children start at 100, 300, 500, 700 and
			// 900, so five are marked before posY reaches 1100. The adapter is not told about
			// these first marks.
			for (int i = 0; i < mViewList.size(); i++) {
				posY += (mGroupHeight + mDividerHeight);

				for (int j = 0; j < mViewList.get(i).list.size(); j++) {
					if (posY < mHeight) {
						mViewList.get(i).list.get(j).isShow = true;
					}

					posY += (mListHeight + mDividerHeight);
				}
			}

			isInitViewInfo = true;
		}
		
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Visibility is recomputed before the base class handles the scroll, so the adapter hears
		// about newly visible children on every scroll step.
		checkShowList();
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void setAdapter(CustomBaseExpandableListAdapter adapter) {
		if (mListViewLayout != null) {
			mAdapter = adapter;
			
			drawListView();
		}
	}
	
	public void setOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
		mOnChildClickListener = onChildClickListener;
	}
	
	public void setListDivider(int dividerHeight, int dividerColor) {
		mDividerHeight = dividerHeight;
		mDividerColor = dividerColor;
	}
	
	public void redrawListView() {
		drawListView();
	}
	
	/**
	 * Reapplies the collapsed flags to the current groups, hiding each collapsed group's children
	 * and notifying the adapter; only groups that exist and fall within the three flags are
	 * touched, and an adapter must already be set.
	 */
	public void setExpandListView() {
		for (int i = 0; i < isExpanded.length; i++) {
			if (!isExpanded[i]) {
				if (mViewList != null && i < mViewList.size()) {
					GroupInfo groupInfo = mViewList.get(i);
					groupInfo.isExpanded = false;
					groupInfo.childLayout.setVisibility(View.GONE);
					mAdapter.changeExpandedState(i, groupInfo.view, groupInfo.isExpanded);
					checkShowList();		
				}
			}
		}
	}
	
	public View getGroupView(int groupPosition) {
		return mViewList.size() > groupPosition ? mViewList.get(groupPosition).view : null;
	}
	
	public View getChildView(int groupPosition, int childPosition) {
		return (mViewList.size() > groupPosition && mViewList.get(groupPosition).list.size() > childPosition ) ? mViewList.get(groupPosition).list.get(childPosition).view : null;
	}
	
	private void drawListView() {
		isListRedraw = true;
		mListViewLayout.removeAllViews();	
		mChildLayoutList.removeAll(mChildLayoutList);
		mViewList.clear();
		
		int count = mAdapter.getGroupCount();
		
		for (int i = 0; i < count; i++) {
			// Each group view is built fresh with isExpanded true and no convert view. It is
			// tagged with its index so the click handler can find its GroupInfo.
			final View v = mAdapter.getGroupView(i, true, null, mListViewLayout);
			
			if (v != null) {
				v.setTag(Integer.valueOf(i));
				mListViewLayout.addView(v);	
				addDivider(mListViewLayout);
				
				LinearLayout childLayout = new LinearLayout(mContext);
				childLayout.setOrientation(LinearLayout.VERTICAL);
				mListViewLayout.addView(childLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mChildLayoutList.add(childLayout);
				
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.view = v;
				groupInfo.childLayout = childLayout;
				groupInfo.isExpanded = true;
				// Inserting at index i requires every earlier getGroupView call to have returned a
				// view; otherwise the list is shorter than i and the insert throws.
				mViewList.add(i, groupInfo);
				
				drawListChildView(groupInfo, i);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						
						if (pos < mViewList.size()) {
							GroupInfo groupInfo = mViewList.get(pos);
							// The toggle also updates the persistent flag, which setExpandListView
							// reads after a rebuild.
							groupInfo.isExpanded = !groupInfo.isExpanded;
							
							if (isExpanded != null && pos < isExpanded.length) {
								isExpanded[pos] = groupInfo.isExpanded;
							}
							
							if (groupInfo.isExpanded) {
								groupInfo.childLayout.setVisibility(View.VISIBLE);
							} else {
								groupInfo.childLayout.setVisibility(View.GONE);
							}

							mAdapter.changeExpandedState(pos, groupInfo.view, groupInfo.isExpanded);
							// Recomputing visibility after the toggle reports the children of a
							// newly expanded group that land in the viewport.
							checkShowList();								
						}
					}
				});
			}
		}
		
		isListRedraw = false;
	}
	
	private void drawListChildView(GroupInfo groupInfo, final int groupPosition) {
		if (groupInfo.childLayout != null) {
			int count = mAdapter.getChildrenCount(groupPosition);
			
			boolean isLastChild = false;
			
			for (int i = 0; i < count; i++) {
				final View childView;
				
				// isLastChild becomes true only for the final child, and that value is passed to
				// the adapter for it.
				if (i == count - 1) {
					isLastChild = true;
				}
				final int childPosition = i;
				// Children are built with no convert view and attached to the group's own layout.
				// Each starts hidden until a layout or scroll pass marks it.
				childView = mAdapter.getChildView(groupPosition, childPosition, isLastChild, null, groupInfo.childLayout);
				
				ListViewInfo viewInfo = new ListViewInfo();
				viewInfo.view = childView;
				viewInfo.isShow = false;
				groupInfo.list.add(viewInfo);
				
				groupInfo.childLayout.addView(childView);
				addDivider(groupInfo.childLayout);

				ArrayList<BackupProcessManager.BackupListGroup> listData = BackupProcessManager.getInstance(mContext).getListData();
				BackupProcessManager.BackupListGroup group = listData.get(groupPosition);
				
				// Only the first child of the third group reacts to touches
				if (groupPosition == 2 && i == 0) {
					childView.setClickable(true);
					childView.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Greys the row while pressed and resets it to white on release or
							// cancel. Only a release reports a child click, passing null as the
							// parent and the view's id as the child id.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								v.setBackgroundColor(0xffcccccc);
							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								v.setBackgroundColor(0xffffffff);
							}

							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (mOnChildClickListener != null) {
									mOnChildClickListener.onChildClick(null, v, groupPosition, childPosition, v.getId());
								}								
							}
							
							// Returning false leaves the event unconsumed, so the view's normal
							// touch handling still runs.
							return false;
						}
					});					
				}
			}			
		}
	}
	
	private void addDivider(ViewGroup parent) {
		// A divider is added only for a positive height, so with the default height of zero no
		// divider views exist.
		if (mDividerHeight > 0) {
			View line = new View(mContext);
			line.setBackgroundColor(mDividerColor);
			parent.addView(line, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDividerHeight));
		}
	}
	
	/**
	 * Walks the groups top to bottom starting from -scrollY. It advances one group row per group
	 * and one child row per child of an expanded group; children of a collapsed group take no
	 * space and are marked hidden.
	 */
	private void checkShowList() {
		int scrollY = getScrollY();
		int posY;
		
		if (scrollY < 0) {
			scrollY = 0;
		}
		
		posY = -scrollY;
		
		for (int i = 0; i < mViewList.size(); i++) {
			GroupInfo groupInfo = mViewList.get(i);
			boolean isExpanded = groupInfo.isExpanded;
			posY = posY + mGroupHeight + mDividerHeight;
			
			for (int j = 0; j < groupInfo.list.size(); j++) {
				boolean isShow = false;
				
				if (isExpanded) {
					// A child counts as shown when its top lies above the viewport bottom and
					// below minus one row height, meaning some part overlaps. For example, with
					// scrollY 250, group 100 and child 200, the first child's top is -150, which
					// is inside -200..1000, so it shows.
					if (posY < mHeight && posY > -mListHeight) {
						isShow = true;
					}
					
					posY = posY + mListHeight + mDividerHeight;
				}
						
				if (groupInfo.list.get(j).isShow != isShow) {
					groupInfo.list.get(j).isShow = isShow;
					
					// The adapter hears only about changes to shown. Children leaving the view
					// just have their flag cleared, so a child is reported again each time it
					// comes back into view.
					if (isShow) {
						mAdapter.changeChildShowState(i, j, groupInfo.list.get(j).view, isShow);
					}
				}	
			}
		}		
	}
}
