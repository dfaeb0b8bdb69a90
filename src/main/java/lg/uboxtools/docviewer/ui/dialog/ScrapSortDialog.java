/*
 * Lets the user pick one of two sort orders for the scrap list from a dimmed list dialog. The
 * current order comes in as a 1-based numeric string. The adapter marks the matching row with a
 * selected radio image and forwards the tapped row's 0-based position to
 * CustomListener.onSelectListItem. The dialog does not close itself, and the listener must be set
 * before any row is tapped.
 */
package lg.uboxtools.docviewer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.util.Tools;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class ScrapSortDialog extends Dialog {
	
	/**
	 * Must parse as an integer, because getView calls Integer.parseInt on it for every row and a
	 * non-numeric value throws while the list is drawn.
	 */
	private String mSortType;
	private Context mContext;
	private ListView mSortListView;
	private ScrapSortListAdapter mScrapSortListAdapter; 
	private CustomListener mCustomListener;
	
	public ScrapSortDialog(Context context, String sortType) {
		super(context, R.style.Theme_Transparent);
		mContext = context;
		mSortType = sortType;
	}

	public void setOnItemClickListener(CustomListener customListener){
		mCustomListener = customListener;
	}
	
	class ScrapSortListAdapter extends BaseAdapter {
		private String[] mSortList;
		private int mItemLayoutResId;

		public ScrapSortListAdapter(Context ctx, int itemLayoutResId, String[] sortList) {
			// The adapter has no context field of its own, so this assigns the enclosing dialog's
			// mContext.
			mContext = ctx;
			mItemLayoutResId = itemLayoutResId;
			mSortList = sortList;
		}

		public int getCount() {
			return mSortList == null ? 0 : mSortList.length;
		}

		public Object getItem(int position) {
			return mSortList == null ? null : mSortList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder stored as the view tag
			// spares repeating the findViewById lookups.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(mItemLayoutResId, parent, false);

				holder = new ViewHolder();
				holder.sortLayout = (RelativeLayout) convertView.findViewById(R.id.sort_layout);
				holder.sortTypeTxt = (TextView) convertView.findViewById(R.id.sort_Type);
				holder.selectTypeRadioButton = (ImageView) convertView.findViewById(R.id.selected_sort);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Example: sort type "1" checks the first row and "2" the second; any other number
			// leaves both rows unchecked.
			if(Integer.parseInt(mSortType)-1==position){
				holder.selectTypeRadioButton.setImageResource(R.drawable.musicstore_btn_redio_pre);
			}else{
				holder.selectTypeRadioButton.setImageResource(R.drawable.musicstore_btn_redio_nor);
			}
			holder.sortTypeTxt.setText(mSortList[position]);
			// The listener is replaced on every bind, so a recycled row reports its current
			// position rather than the one it was created for.
			holder.sortLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mCustomListener.onSelectListItem(position);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			ImageView selectTypeRadioButton;
			TextView sortTypeTxt;
			RelativeLayout sortLayout;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams winLayoutParam = new WindowManager.LayoutParams();
		winLayoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		winLayoutParam.dimAmount = 0.5f;//dim 상태 변경	
		this.getWindow().setAttributes(winLayoutParam);
		if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320){
			setContentView(R.layout.docviewer_scrap_list_sort_1280x960);
		}else{
			setContentView(R.layout.docviewer_scrap_list_sort);
		}
		init(getContext());
	}
	
	private void init(Context context){
		// Position 0 is newest first and 1 is oldest first; these positions are what the listener
		// receives.
		final String[] sortList = {"최신순", "오래된 순"};
		int sortListitem = R.layout.docviewer_scrap_list_sort_item;
		// The 1280x960, 320 dpi screen also gets its own row layout, matching the dialog layout
		// chosen in onCreate.
		if(Tools.getDisplayHeight(mContext) == 1280 && Tools.getDisplayWidth(mContext) == 960 && Tools.getDpi(mContext) == 320){
			sortListitem = R.layout.docviewer_scrap_list_sort_item_1280x960;
		}
		mSortListView = (ListView)findViewById(R.id.sort_listView);
		mScrapSortListAdapter = new ScrapSortListAdapter(mContext, sortListitem, sortList);
		LogUtil.e("############ mSortListView : " + mSortListView);
		LogUtil.e("############ mScrapSortListAdapter : " + mScrapSortListAdapter);
		mSortListView.setAdapter(mScrapSortListAdapter);
	}
}
