/*
 * Builds the icon-and-name cells of a tag list, optionally marking selected tags. A fresh cell is
 * inflated on every getView call. Its text size is picked from screen density and height, its name
 * comes from the tag, and its icon is set by setIconResource. In select mode, created by the
 * four-argument constructor, a true entry in the state array at a cell's position swaps in the
 * focused icon and starts an endless rotation through onItemClickAnimation.
 */
package lg.uboxtools.docviewer.ui.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.server.response.UserTagListResponse;
import lg.uboxtools.docviewer.util.Tools;

public class ScrapUserTagHListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<UserTagListResponse.UserTagList> mUserTagList;
	int mItemLayoutResId;
	LayoutInflater inflater;
	boolean bIsSelectMode = false;
	boolean[] mTagStateList;

	public ScrapUserTagHListAdapter(Context ctx, int itemLayoutResId,
			ArrayList<UserTagListResponse.UserTagList> userTagList) {
		mContext = ctx;
		mItemLayoutResId = itemLayoutResId;
		mUserTagList = userTagList;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Select-mode constructor. The state array is read by position, so it needs an entry for each
	 * tag.
	 */
	public ScrapUserTagHListAdapter(Context ctx, int itemLayoutResId,
			ArrayList<UserTagListResponse.UserTagList> userTagList, boolean[] tagStateList) {
		mContext = ctx;
		mItemLayoutResId = itemLayoutResId;
		mUserTagList = userTagList;
		mTagStateList = tagStateList;
		bIsSelectMode = true;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced and the holder is never stored in a tag, so each call inflates a
		// new cell.
		ViewHolder holder = new ViewHolder();

		convertView = inflater.inflate(mItemLayoutResId, parent, false);
		holder.tagNameText = (TextView) convertView.findViewById(R.id.tv_tag_name);
		// 10 dip, or 15 dip on the same three dpi and height combinations the note list uses.
		float TextSize = 10f;
		if((Tools.getDpi(mContext) == 160) && (Tools.getDisplayHeight(mContext) == 1024)){
			TextSize = 10f * 1.5f; // 15
		} else if((Tools.getDpi(mContext) == 320) && (Tools.getDisplayHeight(mContext) >= 1834)){
			TextSize = 10f * 1.5f; // 15
		} else if((Tools.getDpi(mContext) == 213) && (Tools.getDisplayHeight(mContext) >= 1280)){
			TextSize = 10f * 1.5f; // 15
		}
		holder.tagNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSize);
		holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag_icon);

		String tag_name = mUserTagList.get(position).user_tag_name;
		// A null name is shown as empty text.
		if(tag_name == null) { tag_name = ""; }
		holder.tagNameText.setText(tag_name);
		setIconResource(holder, position);

		return convertView;
	}

	private void setIconResource(ViewHolder holder, int position){
		String userTagImage = mUserTagList.get(position).user_tag_color;
		// Cuts the first four characters of the color value and looks up scrap_icon_big_ plus the
		// rest, along with its _foc variant for the selected state; an unknown name yields id 0.
		userTagImage = userTagImage.substring(4);
		
		int userTagColor = mContext.getResources().getIdentifier("scrap_icon_big_"+userTagImage, "drawable", mContext.getPackageName());
		int userTagColor_foc = mContext.getResources().getIdentifier("scrap_icon_big_"+userTagImage+"_foc", "drawable", mContext.getPackageName());
		holder.tagIcon.setImageResource(userTagColor);
		// 선택 상태 배열은 선택 모드 생성자에서만 주어진다
		if(mTagStateList != null && mTagStateList[position]) {
			// Selected: focused icon plus a spinning animation.
			holder.tagIcon.setImageResource(userTagColor_foc);
			onItemClickAnimation(holder.tagIcon);
		} else {
			holder.tagIcon.setImageResource(userTagColor);
		}

	}
	
	/**
	 * Spins the view endlessly about its Y axis, one turn per 1900 ms, and ties the animator to
	 * the view's window attachment.
	 */
	public void onItemClickAnimation(View view){
	    //360  rotation 시킨후 다시 setting값을 옮길경우 setRotationY 해주어껴한다.
	    
	    if(view.getRotationY()==360f)
	        view.setRotationY(0);
	    
	    //Y축으로 회전 시키기
	    new ObjectAnimator();
	    // Given a single value, the animator runs from the current rotation to 360, which is why a
	    // rotation already at 360 is reset to 0 first.
	    PropertyValuesHolder rotate_y = PropertyValuesHolder.ofFloat("rotationY", 360f);
	    final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, rotate_y);
	    animator.setRepeatCount(ValueAnimator.INFINITE);
	    animator.setDuration(1900);
	    animator.start();
	    // Restarts the animator when the view is attached again and cancels it on detach, so a
	    // cell that is off screen stops animating.
	    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
	        @Override
	        public void onViewAttachedToWindow(View v) {
	            if (!animator.isStarted()) {
	                animator.start();
	            }
	        }

	        @Override
	        public void onViewDetachedFromWindow(View v) {
	            animator.cancel();
	        }
	    });
	    
	}

	public class ViewHolder {
		TextView tagNameText;
		ImageView tagIcon;
	}
}
