/*
 * Binds a list of scrapped notes to list rows. Each row shows the title, the scrap URL, a
 * thumbnail loaded with Picasso or a default image, an optional memo, and a strip of tag labels
 * built from tag ids looked up through the hosting ScrapMainActivity. getView reuses rows through
 * a ViewHolder kept in the view tag, hides the eleven expander views, fills the row, rebuilds the
 * tags with setUserTagItem, then decides from the total tag-label length which expanders to show.
 * Row clicks, long clicks and the menu button all report to the CustomListener set by
 * showMoreMenuDialogListener, which must be set before the first click. The context must be a
 * ScrapMainActivity, because tag names and images are read through a cast to it.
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
import lg.uboxtools.docviewer.server.response.NoteListResponse;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.ui.activity.ScrapMainActivity;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.ui.fragment.ScrapListFragment;
import lg.uboxtools.docviewer.util.Tools;

/**
 * Also implements the scrap list fragment's callback: getUserTagList stores the list it is given,
 * and the other callbacks have empty bodies.
 */
public class ScrapNoteListAdapter extends BaseAdapter implements
		ScrapListFragment.OnScrapListFragmentListener {

	Context mContext;

	int mItemLayoutResId;
	ArrayList<NoteListResponse.NoteList> mNoteItem;
	/**
	 * Tag list handed over through getUserTagList; it stays null until that callback runs.
	 */
	ArrayList<UserTagListResponse.UserTagList> mUserTagList = null;
	private CustomListener mCustomListener;

	/**
	 * Keeps a reference to the caller's list rather than a copy, so changes to it show up after
	 * notifyDataSetChanged.
	 */
	public ScrapNoteListAdapter(Context ctx, int itemLayoutResId,
			ArrayList<NoteListResponse.NoteList> noteItem) {
		mContext = ctx;
		mItemLayoutResId = itemLayoutResId;
		mNoteItem = noteItem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return mNoteItem == null ? 0 : mNoteItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoteItem == null ? null : mNoteItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when items are inserted or removed.
		return position;
	}

	/**
	 * Sets the listener that receives every click from the rows; the handlers in getView call it
	 * without a null check.
	 */
	public void showMoreMenuDialogListener(CustomListener listener) {
		mCustomListener = listener;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// First use of a row: inflate it, look up each child once and keep them in a ViewHolder
		// stored as the view's tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing the parent with false gives the row its layout params without attaching it;
			// the ListView attaches it.
			convertView = inflater.inflate(mItemLayoutResId, parent, false);
			holder = new ViewHolder();
			holder.scrapTitle = (TextView) convertView
					.findViewById(R.id.scrap_title);
			holder.scrapURL = (TextView) convertView
					.findViewById(R.id.scrap_url);
			holder.scrapMemo = (TextView) convertView
					.findViewById(R.id.scrap_memo);
			holder.scrapItemMenu = (Button) convertView
					.findViewById(R.id.more_memu);
			holder.scrapImage = (ImageView) convertView
					.findViewById(R.id.scrap_image);
			holder.scrapDefaultImage = (RelativeLayout) convertView
					.findViewById(R.id.scrap_default_image);
			holder.tempLine = (ImageView) convertView
					.findViewById(R.id.temp_line);
			holder.scrapMemoLayout = (LinearLayout) convertView
					.findViewById(R.id.scrap_memo_layout);
			holder.scrapItemLayout = (RelativeLayout) convertView
					.findViewById(R.id.scrap_item_layout);
			holder.scrapTagContainer = (ViewGroup) convertView
					.findViewById(R.id.scrap_tags_layout);
			holder.scrapExpander = (TextView) convertView.findViewById(R.id.scrap_expander);
			// Expanders start hidden, and the tag-length check at the end of getView shows some of
			// them again.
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
			// A recycled row hides every expander again, because the tag-length block is skipped
			// for a note without tags and would otherwise leave the previous note's expanders
			// visible.
			holder = (ViewHolder) convertView.getTag();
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
		holder.scrapTitle.setText(mNoteItem.get(position).title);
		holder.scrapURL.setText(mNoteItem.get(position).scrap_url);

		// The thumbnail is shown only for a non-empty URL, and Picasso scales it to 400 by 400
		// pixels. Without a URL, the default image layout takes its place.
		if (mNoteItem.get(position).tumb_url != null
				&& mNoteItem.get(position).tumb_url.length() > 0) {
			holder.scrapImage.setVisibility(View.VISIBLE);
			holder.scrapDefaultImage.setVisibility(View.GONE);
			Picasso.with(mContext)
					.load(mNoteItem.get(position).tumb_url)
					.resize(400, 400).into(holder.scrapImage);
		} else {
			holder.scrapDefaultImage.setVisibility(View.VISIBLE);
			holder.scrapImage.setVisibility(View.GONE);
		}

		// The memo and its separator line appear only for a non-empty memo, cut to two lines with
		// a trailing ellipsis and prefixed with a fixed label.
		if ((mNoteItem.get(position).memo != null)
				&& (mNoteItem.get(position).memo.length() > 0)) {
			holder.scrapMemoLayout.setVisibility(View.VISIBLE);
			holder.tempLine.setVisibility(View.VISIBLE);
			holder.scrapMemo.setMaxLines(2);
			holder.scrapMemo.setEllipsize(TextUtils.TruncateAt.END);
			holder.scrapMemo.setText("[메모]" + mNoteItem.get(position).memo);
		} else {
			holder.scrapMemoLayout.setVisibility(View.GONE);
			holder.tempLine.setVisibility(View.GONE);
		}

		// Tags are rebuilt before the click handlers are set, and the row click handler later
		// measures these tag views.
		setUserTagItem(holder, position);

		// The menu button passes itself as the anchor view and no tag positions.
		holder.scrapItemMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomListener.onSelectListItem(position,
						v, null);
			}
		});

		// Final copy so the anonymous handlers can reach this row's views.
		final ViewHolder itemHolder = holder;
		holder.scrapItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects one int triple per tag: screen x, screen y, then a width. The values
				// are measured at click time, when layout has finished.
				ArrayList<int[]> tag_pos = new ArrayList<int[]>();
				int childCnt = itemHolder.scrapTagContainer.getChildCount();
				// Without tags, a single entry is built from the URL text's screen position,
				// raised by 3.5 dp, with width 0. getLocationOnScreen fills only the first two
				// slots, so the third is set by hand.
				if (childCnt == 0) {
					int[] values = new int[3];
					itemHolder.scrapURL.getLocationOnScreen(values);
					values[1] = values[1]
							- Tools.getPxFromDip(mContext, 3.5f);
					values[2] = 0;
					tag_pos.add(values);
				} else if (childCnt > 0) {
					for (int i = 0; i < childCnt; i++) {
						// The cast holds because setUserTagItem clears this container and adds
						// only TextViews.
						TextView tv_tag = (TextView) itemHolder.scrapTagContainer
								.getChildAt(i);
						int tagPos[] = new int[3];
						tv_tag.getLocationOnScreen(tagPos);
						// x moves past the tag's right edge by 5 dp and y moves up by 25 dp. For
						// example, a tag at (100, 600) that is 80 px wide, with getPxFromDip
						// giving 10 for 5 and 50 for 25, yields (190, 550, 80).
						tagPos[0] = tagPos[0] + tv_tag.getWidth()
								+ Tools.getPxFromDip(mContext, 5f);
						tagPos[1] = tagPos[1]
								- Tools.getPxFromDip(mContext, 25f);
						tagPos[2] = tv_tag.getWidth();
						tag_pos.add(tagPos);
					}
				}

				// A plain row click reports the position, true, and the collected positions.
				mCustomListener.onSelectListItem(position,
						true, tag_pos);
			}
		});

		holder.scrapItemLayout
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long click opens the same menu as the button, anchored on the button,
						// and returns true so the press counts as handled.
						Button scrapItemMenu = itemHolder.scrapItemMenu;
						mCustomListener.onSelectListItem(position,
								scrapItemMenu, null);
						return true;
					}
				});


		// 태그 이름 길이 합에 따라 expander 표시 여부 결정
		if (mNoteItem.get(position).userTags != null) {
			// Estimates the width of the tag strip in characters. Each name is cut as in
			// setUserTagItem and counted with one extra for the gap. A name over five characters
			// becomes four characters plus three dots and counts 5; a shorter name counts its
			// length plus 1. For names of length 4 and 8 the sum is 5 + 5 = 10, and ids with no
			// name add nothing.
			int tmpInt = 0;
			List<String> tagsList = mNoteItem.get(position).userTags.user_tag_ids;
			for (int i = 0; i < tagsList.size(); i++) {
				String tag_id = tagsList.get(i);
				// This cast requires the context to be a ScrapMainActivity.
				String tagName = ((ScrapMainActivity) mContext).getUserTagName(tag_id);
				if(tagName != null){
					if(tagName.length() > 5){
						tagName = tagName.substring(0, 4) + "...";
					}
					if(tagName.length() > 5){
						tmpInt = tmpInt + (tagName.length() - 3) + 1;
					} else {
						tmpInt = tmpInt + tagName.length() + 1;
					}
				}
			}

			// The first expander needs a sum over 10 and a title longer than 15 characters. The
			// others open at fixed steps: over 15, over 34, then every 11 more up to over 122. A
			// sum of 40 shows expander1 and expander2, plus the first one when the title is long.
			if (tmpInt > 10 && mNoteItem.get(position).title.length() > 15){
				holder.scrapExpander.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander.setVisibility(View.GONE);
			}

			if (tmpInt > 15){
				holder.scrapExpander1.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander1.setVisibility(View.GONE);
			}
 
            if (tmpInt > 34){
				holder.scrapExpander2.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander2.setVisibility(View.GONE);
			}
            if (tmpInt > 45){
				holder.scrapExpander3.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander3.setVisibility(View.GONE);
			}
            if (tmpInt > 56){
				holder.scrapExpander4.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander4.setVisibility(View.GONE);
			}
            if (tmpInt > 67){
				holder.scrapExpander5.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander5.setVisibility(View.GONE);
			}
            if (tmpInt > 78){
				holder.scrapExpander6.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander6.setVisibility(View.GONE);
			}
            if (tmpInt > 89){
				holder.scrapExpander7.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander7.setVisibility(View.GONE);
			}
            if (tmpInt > 100){
				holder.scrapExpander8.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander8.setVisibility(View.GONE);
			}
            if (tmpInt > 111){
				holder.scrapExpander9.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander9.setVisibility(View.GONE);
			}
            if (tmpInt > 122){
				holder.scrapExpander10.setVisibility(View.VISIBLE);
			} else {
				holder.scrapExpander10.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Rebuilds the row's tag strip from the note's tag ids, one TextView per tag in list order.
	 */
	private void setUserTagItem(ViewHolder holder, int position) {
		// A single LayoutParams object with a 7 px right margin is shared by every tag view of the
		// row.
		LinearLayout.LayoutParams tagLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tagLayoutParams.setMargins(0, 0, 7, 0);

		NoteListResponse.UserTags noteListTags = mNoteItem.get(position).userTags;

		if (holder.scrapTagContainer != null) {
			// Clearing is needed because a recycled row still holds the previous note's tags.
			holder.scrapTagContainer.removeAllViews();
		}

			if(noteListTags != null){
				if(noteListTags.user_tag_ids.size() > 0) {
					for(String tag_id : noteListTags.user_tag_ids) {
						String userTagImage = ((ScrapMainActivity)mContext).getUserTagImage(tag_id);
						int userTagColor = 0;
						if(userTagImage != null && userTagImage.length() > 0){
							// Drops the first four characters of the stored image value and looks
							// up the drawable scrap_icon_ plus the rest. If no such drawable
							// exists, or the value is empty, the id stays 0 and the tag gets no
							// icon.
							userTagImage = userTagImage.substring(4);
							userTagColor = mContext.getResources().getIdentifier("scrap_icon_"+userTagImage, "drawable", mContext.getPackageName());
						}

						// The base size is 12.5 dip, raised by half to 18.75 dip on three dpi and
						// display-height combinations; every other screen keeps 12.5.
						float TextSize = 12.5f;
						if((Tools.getDpi(mContext) == 160) && (Tools.getDisplayHeight(mContext) == 1024)){
							TextSize = 12.5f * 1.5f; // 18.75
						} else if((Tools.getDpi(mContext) == 320) && (Tools.getDisplayHeight(mContext) >= 1834)){
							TextSize = 12.5f * 1.5f; // 18.75
						} else if((Tools.getDpi(mContext) == 213) && (Tools.getDisplayHeight(mContext) >= 1280)){
							TextSize = 12.5f * 1.5f; // 18.75
						}

						TextView tagItem = new TextView(mContext);
						tagItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSize);
						tagItem.setCompoundDrawablesWithIntrinsicBounds(userTagColor, 0, 0, 0);
						// The icon is drawn left of the text with a 3 px gap, and the text is
						// centred vertically.
						tagItem.setCompoundDrawablePadding(3);
						tagItem.setGravity(Gravity.CENTER_VERTICAL);

						String tag_name = ((ScrapMainActivity)mContext).getUserTagName(tag_id);
						// A missing name shows as empty text. Names over five characters are cut
						// to four plus three dots, matching the count in getView.
						if(tag_name == null) { tag_name = ""; }
						if(tag_name.length() > 5){
							tag_name = tag_name.substring(0, 4) + "...";
						}
						tagItem.setText(tag_name);
                        tagItem.setLayoutParams(tagLayoutParams);
						holder.scrapTagContainer.addView(tagItem);
					}
                }
			}
	}

	/**
	 * Child views of one row, looked up once on inflation and reused while the row is recycled.
	 */
	public class ViewHolder {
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
	}

	@Override
	public void getUserTagList(ArrayList<UserTagListResponse.UserTagList> userTagList) {
		mUserTagList = userTagList;
	}

	@Override
	public void setHideAddTagButton(boolean isHidden) {
	}

	@Override
	public void setHideTagSlideLayout() {
	}

	@Override
	public void getUserTagListNotifyDataSetChanged() {
	}

	@Override
	public void reStartInitScrapMain() {
	}

}
