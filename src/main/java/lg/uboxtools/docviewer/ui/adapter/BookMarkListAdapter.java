/*
 * Feeds a list view with bookmarked pages from the caller's PageInfo list, which is held by
 * reference rather than copied. Each row shows the page number followed by " P", makes its button
 * visible, and is highlighted when the entry's is_selected flag equals 1.
 */
package lg.uboxtools.docviewer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.pagecurl.adapter.data.PageInfo;

public class BookMarkListAdapter extends BaseAdapter {
	ArrayList<PageInfo> mBookMarkList;
	Context mContext;
	int mItemLayoutResId;
	
	public BookMarkListAdapter(Context ctx, int itemLayoutResId, ArrayList<PageInfo> bookMarkList)
	{
		mContext = ctx;
		mItemLayoutResId = itemLayoutResId;
		mBookMarkList = bookMarkList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested; getItem likewise returns null.
		return (mBookMarkList == null) ? 0 : mBookMarkList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mBookMarkList == null) ? null : mBookMarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row view is inflated and its children cached in a ViewHolder tag only once; recycled
		// views read them back from the tag.
		ViewHolder holder;		
		if (convertView == null) {
			// If it's not recycled, initialize some attributes
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mItemLayoutResId, parent, false);
			holder = new ViewHolder();
			holder.tvBookmark = (TextView) convertView.findViewById(R.id.txt_bookmark);
			holder.btnBookMark = (Button) convertView.findViewById(R.id.btn_list_item_bookmark);
			holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the background, so a recycled row never keeps the previous item's
		// highlight; any value other than 1 counts as unselected.
		if (mBookMarkList.get(position).is_selected == 1)
			holder.bgLayout.setBackgroundColor(0xffa5a9ac);
		else
			holder.bgLayout.setBackgroundColor(0x00000000);
		
		holder.tvBookmark.setText(mBookMarkList.get(position).page_no + " P");
		holder.btnBookMark.setVisibility(View.VISIBLE);
		return convertView;
	}
	
	public class ViewHolder {
		TextView tvBookmark;
		Button btnBookMark;
		RelativeLayout bgLayout;
	}

}
