/*
 * Shows each user tag as a list row with the tag name and an icon drawable found by name from the
 * tag's color string. A row is inflated once from the layout id given to the constructor, and its
 * child views are cached in a ViewHolder stored as the view's tag, so recycled rows skip the
 * lookups. The four-argument constructor also stores a boolean array and turns on select mode,
 * which only adds one more view lookup when a row is inflated.
 */
package lg.uboxtools.docviewer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.server.response.UserTagListResponse.UserTagList;

public class ScrapUserTagsInScrapAdapter extends BaseAdapter {

    Context mContext;
    int mItemLayoutResId;
    ArrayList<UserTagList> mUserTagList;
    /**
     * One flag per tag, set only by the select-mode constructor; it stays null with the
     * three-argument constructor.
     */
    boolean[] mTagStateList;
    /**
     * Read only when a row is first inflated, to decide whether the horizontal list layout is
     * looked up.
     */
    boolean bIsSelectMode = false;

    public ScrapUserTagsInScrapAdapter(Context ctx, int itemLayoutResId,
            ArrayList<UserTagList> userTagList) {
        mContext = ctx;
        mItemLayoutResId = itemLayoutResId;
        mUserTagList = userTagList;
    }

    public ScrapUserTagsInScrapAdapter(Context ctx, int itemLayoutResId,
            ArrayList<UserTagList> userTagList, boolean[] tagStateList) {
        mContext = ctx;
        mItemLayoutResId = itemLayoutResId;
        mUserTagList = userTagList;
        mTagStateList = tagStateList;
        bIsSelectMode = true;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mUserTagList == null ? 0 : mUserTagList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; a position outside the list throws from ArrayList.get.
        return mUserTagList == null ? null : mUserTagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a new row is inflated and has its child views looked up; a recycled row already
        // carries its ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mItemLayoutResId, parent, false);

            holder = new ViewHolder();
            holder.tagNameText = (TextView) convertView
                    .findViewById(R.id.tv_tag_name);
            holder.tagIcon = (ImageView) convertView
                    .findViewById(R.id.iv_tag_icon);
            // In plain mode this field stays null.
            if (bIsSelectMode)
                holder.tagHListLayout = (LinearLayout) convertView
                        .findViewById(R.id.scrap_h_list_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tagNameText.setText(mUserTagList.get(position).user_tag_name);

        // The first four characters of the color are dropped and the rest names the drawable, so a
        // color "abcdred" would look up scrap_icon_big_red; the color must be non-null and at
        // least four characters long, as substring(4) throws otherwise.
        String userTagImage = mUserTagList.get(position).user_tag_color
                .substring(4);
        // getIdentifier returns 0 when no drawable of that name exists.
        int userTagColor = mContext.getResources().getIdentifier(
                "scrap_icon_big_" + userTagImage, "drawable",
                mContext.getPackageName());
        holder.tagIcon.setImageResource(userTagColor);

        return convertView;
    }

    public class ViewHolder {
        ImageView tagIcon;
        TextView tagNameText;
        LinearLayout tagHListLayout;
    }
}
