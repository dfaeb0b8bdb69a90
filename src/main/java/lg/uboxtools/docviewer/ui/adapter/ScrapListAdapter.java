/*
 * Binds scrap entries to list rows, showing the title, the URL, a Picasso-loaded thumbnail or a
 * default placeholder, an optional memo, and a row of tag views built by setUserTagItem. Tag names
 * and icons are looked up through the hosting context, which must be a ScrapMainActivity. Taps,
 * long presses and menu-button clicks are all forwarded to the CustomListener, so
 * showMoreMenuDialogListener has to be called before the rows are used. getView also estimates how
 * much space the tag labels take and shows a matching number of expander views. As a
 * ScrapListFragment listener it stores the user tag list passed to getUserTagList.
 */
package lg.uboxtools.docviewer.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.server.response.ScrapListResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment;
import lg.uboxtools.docviewer.util.Tools;

public class ScrapListAdapter extends BaseAdapter implements ScrapListFragment.OnScrapListFragmentListener {
	ArrayList<ScrapListResponse.Scrap> mScrapItem;
	Context mContext;
	int mItemLayoutResId;
	/**
	 * Receives every row interaction; it is only assigned through showMoreMenuDialogListener and
	 * stays null until then.
	 */
	private CustomListener mCustomListener;
	ArrayList<UserTagListResponse.UserTagList> mUserTagList = null;
	
	public ScrapListAdapter(Context ctx, int itemLayoutResId, ArrayList<ScrapListResponse.Scrap> scrapItem) {
		mContext = ctx;
		mItemLayoutResId = itemLayoutResId;
		mScrapItem = scrapItem;
	}

	@Override
	public int getCount() {
		return (mScrapItem == null) ? 0 : mScrapItem.size();
	}

	@Override
	public Object getItem(int position) {
		return (mScrapItem == null) ? null : mScrapItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void showMoreMenuDialogListener(CustomListener _mCustomListener){
		mCustomListener = _mCustomListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners created below can reach this row's views.
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mItemLayoutResId, parent, false);
			holder = new ViewHolder();
			holder.scrapTitle = (TextView)convertView.findViewById(R.id.scrap_title);
			holder.scrapURL = (TextView)convertView.findViewById(R.id.scrap_url);
			holder.scrapMemo = (TextView)convertView.findViewById(R.id.scrap_memo);
			holder.scrapItemMenu = (Button)convertView.findViewById(R.id.more_memu);
			holder.scrapImage = (ImageView)convertView.findViewById(R.id.scrap_image);
			holder.scrapDefaultImage = (RelativeLayout)convertView.findViewById(R.id.scrap_default_image);
			holder.tempLine = (ImageView)convertView.findViewById(R.id.temp_line);
			holder.scrapMemoLayout = (LinearLayout)convertView.findViewById(R.id.scrap_memo_layout);
			holder.scrapItemLayout = (RelativeLayout)convertView.findViewById(R.id.scrap_item_layout);
			holder.scrapTagContainer = (ViewGroup) convertView.findViewById(R.id.scrap_tags_layout);
			holder.scrapExpander = (TextView) convertView.findViewById(R.id.scrap_expander);
			holder.scrapExpander.setVisibility(View.GONE);
			holder.scrapExpander1 = (TextView) convertView.findViewById(R.id.scrap_expander1);
			holder.scrapExpander1.setVisibility(View.GONE);
			holder.scrapExpander2 = (TextView) convertView.findViewById(R.id.scrap_expander2);
			holder.scrapExpander2.setVisibility(View.GONE);
			holder.scrapExpander3 = (TextView) convertView.findViewById(R.id.scrap_expander3);
			holder.scrapExpander3.setVisibility(View.GONE);
			holder.scrapExpander4 = (TextView) convertView.findViewById(R.id.scrap_expander4);
			holder.scrapExpander4.setVisibility(View.GONE);
			holder.scrapExpander5 = (TextView) convertView.findViewById(R.id.scrap_expander5);
			holder.scrapExpander5.setVisibility(View.GONE);
			holder.scrapExpander6 = (TextView) convertView.findViewById(R.id.scrap_expander6);
			holder.scrapExpander6.setVisibility(View.GONE);
			holder.scrapExpander7 = (TextView) convertView.findViewById(R.id.scrap_expander7);
			holder.scrapExpander7.setVisibility(View.GONE);
			holder.scrapExpander8 = (TextView) convertView.findViewById(R.id.scrap_expander8);
			holder.scrapExpander8.setVisibility(View.GONE);
			holder.scrapExpander9 = (TextView) convertView.findViewById(R.id.scrap_expander9);
			holder.scrapExpander9.setVisibility(View.GONE);
			holder.scrapExpander10 = (TextView) convertView.findViewById(R.id.scrap_expander10);
			holder.scrapExpander10.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may still show expanders from its previous item, so all of them are
			// hidden before the tag estimate decides again.
			holder.scrapExpander.setVisibility(View.GONE);
			holder.scrapExpander1.setVisibility(View.GONE);
			holder.scrapExpander2.setVisibility(View.GONE);
			holder.scrapExpander3.setVisibility(View.GONE);
			holder.scrapExpander4.setVisibility(View.GONE);
			holder.scrapExpander5.setVisibility(View.GONE);
			holder.scrapExpander6.setVisibility(View.GONE);
			holder.scrapExpander7.setVisibility(View.GONE);
			holder.scrapExpander8.setVisibility(View.GONE);
			holder.scrapExpander9.setVisibility(View.GONE);
			holder.scrapExpander10.setVisibility(View.GONE);
		}
		holder.scrapTitle.setText(mScrapItem.get(position).title);
		holder.scrapURL.setText(mScrapItem.get(position).url);
		// An empty or missing thumbnail URL shows the placeholder layout; otherwise the image is
		// fetched and resized to 400x400 before display.
		if (mScrapItem.get(position).tumb_url == null || mScrapItem.get(position).tumb_url.length()<=0) {
			holder.scrapDefaultImage.setVisibility(View.VISIBLE);
			holder.scrapImage.setVisibility(View.GONE);
		} else {
			holder.scrapDefaultImage.setVisibility(View.GONE);
			holder.scrapImage.setVisibility(View.VISIBLE);
			Picasso.with(mContext).load(mScrapItem.get(position).tumb_url).resize(400, 400).into(holder.scrapImage);
		}
		// The memo area and its separator line are shown or hidden together; a shown memo is
		// limited to two lines, ends with an ellipsis and gets a fixed label in front of it.
		if (mScrapItem.get(position).memo == null || mScrapItem.get(position).memo.length()<=0) {
			holder.scrapMemoLayout.setVisibility(View.GONE);
			holder.tempLine.setVisibility(View.GONE);
		} else {
			holder.scrapMemoLayout.setVisibility(View.VISIBLE);
			holder.tempLine.setVisibility(View.VISIBLE);
			holder.scrapMemo.setMaxLines(2);
			holder.scrapMemo.setEllipsize(TextUtils.TruncateAt.END);
			holder.scrapMemo.setText("[메모]" + mScrapItem.get(position).memo); 
		}
		//사용자 태그 설정
		setUserTagItem(holder, position);

		// The position is captured at bind time, so every rebind of a recycled row installs new
		// listeners for its current item.
		holder.scrapItemMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomListener.onSelectListItem(position, v, null); 
			}
		});

		holder.scrapItemLayout.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// A long press passes the menu button rather than the pressed layout, so the
				// listener gets the same view as it would from a tap on the button.
				Button tmp = holder.scrapItemMenu;
				mCustomListener.onSelectListItem(position, tmp, null); 
				// Returning true consumes the long press, so the plain click handler below does
				// not also run.
				return true;
			}
		});

		holder.scrapItemLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each int[3] holds an x and y filled by getLocationOnScreen in the first two
				// slots, plus a width in the third.
				ArrayList<int[]> tag_pos = new ArrayList<int[]>();
				int childCnt = holder.scrapTagContainer.getChildCount();
				if (childCnt == 0)
				{
					int values[] = new int[3];
					holder.scrapURL.getLocationOnScreen(values);
					
					// With no tags, one entry is sent at the URL view's position, raised by 3.5dp
					// and with width 0.
					values[1] = values[1] - Tools.getPxFromDip(mContext, 3.5f);
					values[2] = 0;
					tag_pos.add(values);
				}
				else if (childCnt > 0)
				{
					for (int i = 0 ; i < childCnt ; i++)
					{
						TextView tv_tag = (TextView)(holder.scrapTagContainer.getChildAt(i));
						int values[] =  new int[3];
						tv_tag.getLocationOnScreen(values);
						// Each tag gives a point 5dp to the right of its right edge and 25dp above
						// its top, together with its width; for example, a tag 60px wide at x=100
						// gives x=165 once 5dp converts to 5px.
						values[0] = values[0] + tv_tag.getWidth() + Tools.getPxFromDip(mContext, 5.0f);
						values[1] = values[1] - Tools.getPxFromDip(mContext, 25.0f);
						values[2] = tv_tag.getWidth();
						tag_pos.add(values);
					}
				}
				
				
				// Unlike the menu and long-press paths, this call passes true and the list of
				// positions in place of a view.
				mCustomListener.onSelectListItem(position, true, tag_pos); 
			}
		});

		if (mScrapItem.get(position).userTags != null)
		{
			List<String> tagsList = mScrapItem.get(position).userTags.user_tag_ids;
			// Estimated character width of all tag labels: a name of up to five characters adds
			// its length plus one; a longer name is cut to four characters plus "...", which is
			// seven characters, and so adds 7-3+1=5. Names that are not found add nothing.
			int tmpInt = 0;
			
			for( int i = 0 ; i < tagsList.size() ; i++)
			{
				String tag_id = tagsList.get(i);
				String tagName = ((ScrapMainActivity)mContext).getUserTagName(tag_id);
				if (tagName != null)
				{
					if (tagName.length() > 5)
					{
						tagName = tagName.substring(0,4) + "...";
					}
					
					if (tagName.length() > 5) tmpInt = tmpInt + (tagName.length()-3) + 1;
					else tmpInt = tmpInt + tagName.length() + 1;
				}
			}
			
			// Worked example: tags "Work" and "Travelling" give 5+5=10, so no expander shows; four
			// long names give 20, which shows expander1 but not expander2. The first expander
			// additionally needs a title longer than 15 characters, and after 15 the thresholds
			// rise in steps of 11 up to 122.
			if (tmpInt > 10 && mScrapItem.get(position).title.length() > 15) holder.scrapExpander.setVisibility(View.VISIBLE);
			else holder.scrapExpander.setVisibility(View.GONE);
			
			if (tmpInt > 15) holder.scrapExpander1.setVisibility(View.VISIBLE);
			else holder.scrapExpander1.setVisibility(View.GONE);
			if (tmpInt > 34) holder.scrapExpander2.setVisibility(View.VISIBLE);
			else holder.scrapExpander2.setVisibility(View.GONE);
			if (tmpInt > 45) holder.scrapExpander3.setVisibility(View.VISIBLE);
			else holder.scrapExpander3.setVisibility(View.GONE);
			if (tmpInt > 56) holder.scrapExpander4.setVisibility(View.VISIBLE);
			else holder.scrapExpander4.setVisibility(View.GONE);
			if (tmpInt > 67) holder.scrapExpander5.setVisibility(View.VISIBLE);
			else holder.scrapExpander5.setVisibility(View.GONE);
			if (tmpInt > 78) holder.scrapExpander6.setVisibility(View.VISIBLE);
			else holder.scrapExpander6.setVisibility(View.GONE);
			if (tmpInt > 89) holder.scrapExpander7.setVisibility(View.VISIBLE);
			else holder.scrapExpander7.setVisibility(View.GONE);
			if (tmpInt > 100) holder.scrapExpander8.setVisibility(View.VISIBLE);
			else holder.scrapExpander8.setVisibility(View.GONE);
			if (tmpInt > 111) holder.scrapExpander9.setVisibility(View.VISIBLE);
			else holder.scrapExpander9.setVisibility(View.GONE);
			if (tmpInt > 122) holder.scrapExpander10.setVisibility(View.VISIBLE);
			else holder.scrapExpander10.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public class ViewHolder {
		TextView scrapExpander;
		TextView scrapExpander1;
		TextView scrapExpander2;
		TextView scrapExpander3;
		TextView scrapExpander4;
		TextView scrapExpander5;
		TextView scrapExpander6;
		TextView scrapExpander7;
		TextView scrapExpander8;
		TextView scrapExpander9;
		TextView scrapExpander10;
		TextView scrapTitle;
		TextView scrapURL;
		TextView scrapMemo;
		Button scrapItemMenu;
		ImageView scrapImage;
		RelativeLayout scrapDefaultImage;
		ImageView tempLine;
		LinearLayout scrapMemoLayout;
		RelativeLayout scrapItemLayout;
		ViewGroup scrapTagContainer;
	}
	
	@Override
	public void setHideAddTagButton(boolean isVisible) {//사용하지 않음
		
	}
	@Override
	public void getUserTagList(ArrayList<UserTagListResponse.UserTagList> userXTagList) {
		mUserTagList = userXTagList;
	}

	@Override
	public void setHideTagSlideLayout() { //사용하지 않음
	}

	@Override
	public void getUserTagListNotifyDataSetChanged() {//사용하지 않음
		
	}

	@Override
	public void reStartInitScrapMain() {//사용하지 않음
		
	}

	// 사용자 태그 텍스트뷰를 태그 컨테이너에 추가한다.
	private void setUserTagItem(ViewHolder holder, int position) {
		// One LayoutParams object with a 7px right margin is shared by every tag view added in
		// this call.
		LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.setMargins(0, 0, 7, 0);
		ScrapListResponse.UserTags scrapListTags = mScrapItem.get(position).userTags;
		if (holder.scrapTagContainer != null)
		{
			// Clears tag views left from the item this recycled row showed before, so tags never
			// pile up.
			holder.scrapTagContainer.removeAllViews();
		}
		if (scrapListTags != null && scrapListTags.user_tag_ids.size()>0) {
			// 스크랩 아이템에 있는 사용자 태그이름을 가져온다.
			for (String tag_id : scrapListTags.user_tag_ids) {
				// 해당 태그이름의 이미지와 ID 를 가져온다.
				int userTagId = 0;
				String userTagImage = ((ScrapMainActivity) mContext).getUserTagImage(tag_id);
				// The stored image name loses its first four characters and the rest is appended
				// to "scrap_icon_" to find a drawable by name. For example, "xxxxblue" looks up
				// scrap_icon_blue. A missing resource yields 0, which places no icon.
				if (userTagImage != null && userTagImage.length()>4) {
					userTagImage = userTagImage.substring(4);
					userTagId = mContext.getResources().getIdentifier("scrap_icon_" + userTagImage,"drawable", mContext.getPackageName());
				} else {
					userTagId = 0;
				}

				float TextSize = 12.5f;
				// Tags use 12.5dip text, enlarged 1.5 times to 18.75 when Tools reports one of the
				// three listed density and display-height pairs.
				if((Tools.getDpi(mContext) == 160 && Tools.getDisplayHeight(mContext) == 1024) ||
						( Tools.getDpi(mContext)== 320 && Tools.getDisplayHeight(mContext) >= 1834 ) ||
						( Tools.getDpi(mContext)== 213 && Tools.getDisplayHeight(mContext) >= 1280 ))
				{
					TextSize = 18.75f;
				}

				final TextView tagItem = new TextView(mContext);
				tagItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSize);
				tagItem.setCompoundDrawablesWithIntrinsicBounds(userTagId, 0, 0, 0);
				tagItem.setCompoundDrawablePadding(3);
				tagItem.setGravity(Gravity.CENTER_VERTICAL);

				String tag_name = ((ScrapMainActivity) mContext).getUserTagName(tag_id);
				
				// An unknown tag still gets a view with empty text, although the estimate in
				// getView does not count it.
				if (tag_name == null){
					tag_name = "";
				}
				
				// Uses the same truncation as the width estimate in getView, so the estimate
				// matches what is displayed.
				if (tag_name.length() > 5){
					tag_name = tag_name.substring(0,4) + "...";
				}

				tagItem.setText(tag_name);
				tagItem.setLayoutParams(tagLayoutParams);
				holder.scrapTagContainer.addView(tagItem);	
			}
		}
	}
}
