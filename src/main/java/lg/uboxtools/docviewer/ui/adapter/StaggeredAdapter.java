/*
 * Builds tag cards for a grid: either a placeholder cell for creating a tag, or a card with a
 * thumbnail loaded by Picasso, the tag name, its scrap count and a color swatch. Each getView call
 * inflates a fresh cell, picks a layout variant for one exact display size and scales the text for
 * a few density and height pairs. Taps, long presses and menu taps all go to the CustomListener
 * given to setNewTagListener, which must be set before the user touches a cell, because each
 * handler calls it directly. removeItem changes the caller's list in place and redraws.
 */
package lg.uboxtools.docviewer.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lg.uboxtools.R;
import lg.uboxtools.docviewer.server.response.UserTagListResponse.UserTagList;
import lg.uboxtools.docviewer.ui.dialog.Listener.CustomListener;
import lg.uboxtools.docviewer.util.Tools;

public class StaggeredAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so removeItem changes it for the caller too.
     */
    private ArrayList<UserTagList> mUserTagList;
    private Context mContext;
    /**
     * Null until setNewTagListener is called.
     */
    private CustomListener mCustomListener;

    public StaggeredAdapter(Context context, int textViewResourceId,
            ArrayList<UserTagList> objects) {
        mContext = context;
        mUserTagList = objects;
    }

    public void setNewTagListener(CustomListener listener) {
        mCustomListener = listener;
    }

    @Override
    public int getCount() {
        return mUserTagList == null ? 0 : mUserTagList.size();
    }

    @Override
    public UserTagList getItem(int position) {
        return mUserTagList == null ? null : mUserTagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Later items move down one index; notifyDataSetChanged makes the list call getView again, so
     * the click handlers pick up the new positions.
     */
    public void removeItem(int position) {
        mUserTagList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The 1280x960 variant is used only when height is exactly 1280, width exactly 960 and dpi
        // exactly 320; every other device gets the default layout.
        int taglistItem = R.layout.docviewer_scrap_tag_list_item;
        if (Tools.getDisplayHeight(mContext) == 1280
                && Tools.getDisplayWidth(mContext) == 960
                && Tools.getDpi(mContext) == 320) {
            taglistItem = R.layout.docviewer_scrap_tag_list_item_1280x960;
        }
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call and convertView is never reused; with a null root,
        // the layout parameters on the XML root element are not applied.
        View view = inflater.inflate(taglistItem, null);

        ViewHolder holder = new ViewHolder();

        holder.newTagLayot = (RelativeLayout) view
                .findViewById(R.id.newTag_layout);
        holder.showMoreMenu = (LinearLayout) view
                .findViewById(R.id.showMoreMenu);
        holder.showMoreMenuBtn = (LinearLayout) view
                .findViewById(R.id.showMoreMenuBtn);
        holder.tagImage = (ImageView) view.findViewById(R.id.tagImage);

        holder.notagImage = (LinearLayout) view.findViewById(R.id.notagImage);
        holder.iTemInfo = (RelativeLayout) view.findViewById(R.id.itemInfo);
        holder.tempImage = (ImageView) view.findViewById(R.id.tempImage);
        holder.topBgImage = (ImageView) view
                .findViewById(R.id.tagImage_top_image);
        holder.tagName = (TextView) view.findViewById(R.id.tagName);
        // These starting sizes matter only for the placeholder cell, since a tag card sets both
        // sizes again below.
        holder.tagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        holder.scrapCount = (TextView) view.findViewById(R.id.scrapCount);
        holder.scrapCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        holder.tagColor = (View) view.findViewById(R.id.tagColor);
        view.setTag(holder);

        // Reads back the holder just stored, so viewHolder and holder are the same object.
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        // A thumbnail URL equal to the literal "newTag" marks the placeholder cell, which hides
        // the image and the info area.
        if ("newTag".equals(mUserTagList.get(position).tumb_url)) {
            viewHolder.newTagLayot.setVisibility(View.VISIBLE);
            viewHolder.tagImage.setVisibility(View.GONE);
            viewHolder.iTemInfo.setVisibility(View.GONE);
        } else {
            viewHolder.newTagLayot.setVisibility(View.GONE);
            viewHolder.tagImage.setVisibility(View.VISIBLE);
            viewHolder.iTemInfo.setVisibility(View.VISIBLE);

            // A non-empty URL is loaded and resized to 800x900 pixels; a null or empty URL shows
            // the no-image view and hides the top background.
            if (mUserTagList.get(position).tumb_url != null
                    && mUserTagList.get(position).tumb_url.length() > 0) {
                viewHolder.notagImage.setVisibility(View.GONE);
                viewHolder.tagImage.setVisibility(View.VISIBLE);
                viewHolder.topBgImage.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(mUserTagList.get(position).tumb_url)
                        .resize(800, 900).into(viewHolder.tagImage);
            } else {
                viewHolder.notagImage.setVisibility(View.VISIBLE);
                viewHolder.tagImage.setVisibility(View.GONE);
                viewHolder.topBgImage.setVisibility(View.GONE);
            }

            // Defaults for most displays; the case below multiplies both by 1.5, giving 18 to 27
            // and 12.5 to 18.75.
            float nameTextSize = 18;
            float countTextSize = 12.5f;
            // Larger text for specific density and display height combinations
            if ((Tools.getDpi(mContext) == 160 && Tools
                    .getDisplayHeight(mContext) == 1024)
                    || (Tools.getDpi(mContext) == 320 && Tools
                            .getDisplayHeight(mContext) >= 1834)
                    || (Tools.getDpi(mContext) == 213 && Tools
                            .getDisplayHeight(mContext) >= 1280)) {
                nameTextSize = 27;
                countTextSize = 18.75f;
            }
            viewHolder.tagName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    nameTextSize);
            viewHolder.tagName.setText(getItem(position).user_tag_name);
            viewHolder.scrapCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    countTextSize);
            viewHolder.scrapCount.setText("스크랩 " + getItem(position).tag_count);
            // Stays 0 when the color is null or at most four characters long; otherwise the text
            // after the first four characters names the drawable, as in the list adapter above,
            // and getIdentifier also returns 0 when no drawable matches.
            int userTagColor = 0;
            String tag_color = getItem(position).user_tag_color;
            if (!(tag_color == null || tag_color.length() <= 4)) {
                String userTagImage = tag_color.substring(4);
                userTagColor = mContext.getResources().getIdentifier(
                        "scrap_icon_big_" + userTagImage, "drawable",
                        mContext.getPackageName());

            }
            // A resource id of 0 removes the swatch's background.
            viewHolder.tagColor.setBackgroundResource(userTagColor);
        }

        // Both menu views pass the tapped view and a null point, which sets them apart from the
        // long press below that passes coordinates.
        viewHolder.showMoreMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The position is captured when the cell is bound, so it is only current until the
                // list changes and is redrawn.
                mCustomListener.onSelectListItem(position, (View) arg0, null);

            }
        });

        viewHolder.showMoreMenuBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                mCustomListener.onSelectListItem(position, (View) arg0, null);

            }
        });

        // A plain tap on the image overlay uses the two-argument callback with true.
        viewHolder.tempImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCustomListener.onSelectListItem(position, true);
            }
        });

        // Long press passes the bottom-right corner of the visible view area
        holder.tempImage.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View view) {
                Rect rObj = new Rect();
                // The rect is filled in window coordinates, and its right and bottom edges become
                // the x and y passed on.
                view.getGlobalVisibleRect(rObj);
                int position2[] = { 0, 0 };

                position2[0] = rObj.right;
                position2[1] = rObj.bottom;
                mCustomListener.onSelectListItem(position, view, position2);

                // Returning true consumes the long press, so no click is sent after it.
                return true;
            }
        });

        return view;
    }

    /**
     * Filled fresh for each cell because cells are never recycled; it only groups the view
     * lookups.
     */
    static class ViewHolder {
        RelativeLayout newTagLayot;
        LinearLayout showMoreMenu;
        LinearLayout showMoreMenuBtn;
        LinearLayout notagImage;
        ImageView tagImage;
        ImageView tempImage;
        ImageView topBgImage;
        TextView tagName;
        TextView scrapCount;
        View tagColor;
        RelativeLayout iTemInfo;
    }
}
