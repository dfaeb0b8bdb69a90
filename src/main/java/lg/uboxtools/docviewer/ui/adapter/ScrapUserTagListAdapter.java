/*
 * Lists the user's tags with a color icon, name and edit button, highlighting selected ones.
 * getView recycles rows through a ViewHolder kept in the view tag and sets the background, name
 * and icon from the tag at that position on every call. The edit button hands the tag's id, name
 * and color to the CustomListener. That listener comes from the constructor, setOnClickListener or
 * showMoreMenuDialogListener, all of which write the same field.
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
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.util.log.LogUtil;

public class ScrapUserTagListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<UserTagListResponse.UserTagList> mUserTagList;
	int mItemLayoutResId;
	private CustomListener mCustomListener;

	public ScrapUserTagListAdapter(Context ctx, int itemLayoutResId,
			ArrayList<UserTagListResponse.UserTagList> userTagList, CustomListener listener) {
		mContext = ctx;
		mItemLayoutResId = itemLayoutResId;
		mUserTagList = userTagList;
		mCustomListener = listener;
	}

	public void setOnClickListener(CustomListener l) {
		mCustomListener = l;
	}

	@Override
	public int getCount() {
		return mUserTagList == null ? 0 : mUserTagList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserTagList == null ? null : mUserTagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void showMoreMenuDialogListener(CustomListener listener) {
		mCustomListener = listener;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mItemLayoutResId, parent, false);
			holder = new ViewHolder();
			holder.tagColorView = convertView.findViewById(R.id.tagColor);
			holder.tagNameText = (TextView) convertView.findViewById(R.id.tagName);
			holder.tagEditBtn = (Button) convertView.findViewById(R.id.tagEdit);
			holder.userItemLayout = (RelativeLayout) convertView.findViewById(R.id.user_item_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An isSelected of 1 gives an opaque grey background. Any other value sets transparent,
		// which also clears a highlight left on a recycled row.
		if(mUserTagList.get(position).isSelected == 1) {
			holder.userItemLayout.setBackgroundColor(0xffa5a9ac);
		} else {
			holder.userItemLayout.setBackgroundColor(0x00000000);
		}

		holder.tagNameText.setText(mUserTagList.get(position).user_tag_name);

		int userTagColor = 0;
		String userTagImage = mUserTagList.get(position).user_tag_color;
		// Only a color value longer than four characters is used: its first four characters are
		// dropped, and scrap_icon_big_ plus the rest names the drawable. Otherwise the swatch gets
		// color 0, which is fully transparent.
		if(userTagImage != null && userTagImage.length() > 4){
			userTagImage = userTagImage.substring(4);
			userTagColor = mContext.getResources().getIdentifier("scrap_icon_big_"+userTagImage, "drawable", mContext.getPackageName());
			holder.tagColorView.setBackgroundResource(userTagColor);
		} else {
			holder.tagColorView.setBackgroundColor(userTagColor);
		}

		holder.tagEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode 0 is passed along with the tag's own id, name and color, using the
				// position captured when the row was bound.
				int editMode = 0;
				LogUtil.d( "mCustomListener : " + mCustomListener);
				mCustomListener.onAddNewTagListener(editMode, mUserTagList.get(position).user_tag_id, mUserTagList.get(position).user_tag_name, mUserTagList.get(position).user_tag_color);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		View tagColorView;
		TextView tagNameText;
		Button tagEditBtn;
		RelativeLayout userItemLayout;
	}
}
