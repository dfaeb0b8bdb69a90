/*
 * Lays out every item of a ListAdapter side by side in one horizontal LinearLayout inside a scroll
 * view, without recycling views. setAdapter moves the data-set observer to the new adapter and
 * builds the row. Each later onChanged or onInvalidated from that adapter rebuilds the whole row
 * through the same fillItems path.
 */
package lg.uboxtools.docviewer.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 어댑터의 아이템을 가로 한 줄로 늘어놓고 가로로 스크롤한다 (태그 편집 창의 스크랩 태그 목록).
 * 어댑터 데이터가 바뀌면 아이템을 다시 만든다.
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout mItemLayout;
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mItemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter first stops its later changes from rebuilding this row
		// after it has been replaced.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	private void fillItems() {
		// Every rebuild starts from an empty row, so an adapter with zero items or a null adapter
		// leaves nothing shown.
		mItemLayout.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Passes null as convertView, so the adapter is never offered an old view for reuse on
			// a rebuild.
			mItemLayout.addView(mAdapter.getView(i, null, mItemLayout));
		}
	}
}
