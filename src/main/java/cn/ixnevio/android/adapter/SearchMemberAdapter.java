/*
 * Shows a contact list grouped into sections with a pinned section header, binding each UserVo to
 * a row with name, department, avatar and message and call buttons. A MySectionIndexer, passed in
 * through setmIndexer, drives both the in-row group titles in getView and the floating header
 * through getPinnedHeaderState and configurePinnedHeader. The adapter also serves as the list's
 * scroll listener: onScroll asks a PinnedHeaderListView to reposition its header for the first
 * visible row. One shared click listener serves every row and finds the user through the clicked
 * view's tag.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.ui.widgets.CircularImage;
import cn.ixnevio.android.ui.widgets.pinned.MySectionIndexer;
import cn.ixnevio.android.ui.widgets.pinned.PinnedHeaderListView;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.UserVo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchMemberAdapter extends ArrayListAdapter<UserVo> implements
        PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
    /**
     * Caches the row's child views so a recycled row skips findViewById; the instance is stored as
     * the row's tag.
     */
    static class ViewHolder {
        TextView tvHeader;
        CircularImage avatar;
        TextView tv_name;
        TextView tv_position;
        ImageButton img_sms;
        ImageButton img_tel;
        TextView group_title;
        View content_lay;

        public ViewHolder(View view) {
            avatar = (CircularImage) view.findViewById(R.id.avatar);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_position = (TextView) view.findViewById(R.id.tv_position);
            img_sms = (ImageButton) view.findViewById(R.id.img_sms);
            img_tel = (ImageButton) view.findViewById(R.id.img_tel);
            group_title = (TextView) view.findViewById(R.id.group_title);
            content_lay = view.findViewById(R.id.content_lay);
        }
    }

    private LayoutInflater mInflater;
    private View.OnClickListener clickListener;
    private MySectionIndexer mIndexer;
    /**
     * A position at which getPinnedHeaderState reports the header as hidden; -1 means none, and
     * every call that gets past the hidden check resets it to -1.
     */
    private int mLocationPosition = -1;
    private ImageLoader imgLoader = null;
    /**
     * When true, the message and call buttons are hidden on every row.
     */
    private boolean isForward = false;

    private DisplayImageOptions options;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Runs on each scroll step; views other than PinnedHeaderListView are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set before the list binds any row, because getView and both header methods read it
     * without a check.
     */
    public void setmIndexer(MySectionIndexer mIndexer) {
        this.mIndexer = mIndexer;
    }

    /**
     * Avatars load through the application-wide ImageLoader. The options cache images in memory
     * and on disk, apply EXIF orientation, and show the default avatar while loading and on
     * failure. They decode bitmaps as RGB_565, which uses two bytes per pixel and has no alpha.
     */
    public SearchMemberAdapter(Activity context, boolean isForward) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.isForward = isForward;
        imgLoader = BuApplication.getInstance().getImgageLoad();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .showImageOnLoading(R.drawable.avatar_default_users)
                .showImageOnFail(R.drawable.avatar_default_users)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.list_item_constacts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserVo user = (UserVo) getItem(position);

        // With sections starting at rows 0 and 5, row 5 maps to section 1, whose first row is 5,
        // so the title shows. Row 6 also maps to section 1, but 5 differs from 6, so the title is
        // hidden.
        int section = mIndexer.getSectionForPosition(position);
        int pos = mIndexer.getPositionForSection(section);

        // first element of a section shows the section title
        if (pos == position) {
            holder.group_title.setVisibility(View.VISIBLE);

            holder.group_title.setText(user.getFirstChar());
        } else {
            // GONE rather than INVISIBLE, so rows that are not first in their section leave no gap
            // for the title; it must be reset because a recycled row may have shown one.
            holder.group_title.setVisibility(View.GONE);
        }

        holder.tv_name.setText(user.getName());

        if (StringUtils.isEmpety(user.getAvatar())) {
            // a recycled row may still be loading its former user's avatar
            imgLoader.cancelDisplayTask(holder.avatar);
            // Only the exact value "1" picks the male placeholder; any other gender string gets
            // the female one.
            if (user.getGender().equals("1")) {
                holder.avatar.setImageResource(R.drawable.chat_receive_man);
            } else {
                holder.avatar.setImageResource(R.drawable.chat_receive_women);
            }
        } else {
            imgLoader.displayImage(user.getAvatar(), holder.avatar, options);

        }

        // INVISIBLE keeps the buttons' space, so row layout matches in both modes; both branches
        // set visibility explicitly, so the result never depends on the inflated layout's
        // defaults.
        if (isForward) {
            holder.img_sms.setVisibility(View.INVISIBLE);
            holder.img_tel.setVisibility(View.INVISIBLE);
        } else {
            holder.img_sms.setVisibility(View.VISIBLE);
            holder.img_tel.setVisibility(View.VISIBLE);
        }

        holder.tv_position.setVisibility(View.VISIBLE);
        holder.tv_position.setText(user.getDepartmentNames());
        // Each clickable view carries the row's user as its tag, so the one listener can tell the
        // contact from the tag and the button from the view. While no listener is set, rows get
        // none; rows already bound pick up a later listener only when they are bound again.
        if (clickListener != null) {
            holder.img_sms.setTag(user);
            holder.img_sms.setOnClickListener(clickListener);

            holder.img_tel.setTag(user);
            holder.img_tel.setOnClickListener(clickListener);

            holder.content_lay.setTag(user);
            holder.content_lay.setOnClickListener(clickListener);
        }

        return convertView;
    }

    /**
     * Sections starting at 0, 5 and 9: position 4 is in section 0 and the next section starts at
     * 5, so 4 == 5 - 1 gives 2; position 3 gives 1; a negative position gives 0. When the indexer
     * returns -1 for the section after the last, rows in the last section get 1.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        int realPosition = position;
        // 0: gone, 1: visible, 2: pushed up by the next section
        if (realPosition < 0
                || (mLocationPosition != -1 && mLocationPosition == realPosition)) {
            return 0;
        }

        mLocationPosition = -1;
        int section = mIndexer.getSectionForPosition(realPosition);
        int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && realPosition == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    /**
     * Sets the header text to the title of the section holding position, taken from the indexer's
     * getSections array; the alpha argument is not applied.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int realPosition = position;
        int section = mIndexer.getSectionForPosition(realPosition);
        String title = (String) mIndexer.getSections()[section];
        ((TextView) header.findViewById(R.id.group_title)).setText(title);
    }

}
