/*
 * Shows group members in a grid in which a UserVo can also stand for an add cell or a remove cell.
 * getView chooses one of three looks by checking isAdd, then isRemove, then treating the item as a
 * real member with avatar, name, delete marker and owner badge. The owner badge depends on the
 * EMGroup given to setGroup; while none is set, no member shows it. Cells are recycled through a
 * ViewHolder kept in the view's tag.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.ui.widgets.CircularImage;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.UserVo;

import com.easemob.chat.EMGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupMemberAdapter extends ArrayListAdapter<UserVo> {

	private LayoutInflater mInflater;
	private ImageLoader imgLoader = null;
	private DisplayImageOptions options;
	/**
	 * Null until setGroup is called; used only to compare the group owner with each member's id.
	 */
	private EMGroup group = null;

	public GroupMemberAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);

		imgLoader = BuApplication.getInstance().getImgageLoad();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.avatar_default_users)
				.showImageOnFail(R.drawable.avatar_default_users)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_group_member,
					null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserVo user = (UserVo) getItem(position);

		// Action cells hide the name and the delete marker and use INVISIBLE for the badge so the
		// cell keeps its size.
		if (user.isAdd()) {
			holder.del_img.setVisibility(View.GONE);
			holder.tv_name.setVisibility(View.GONE);
			holder.img_hg.setVisibility(View.INVISIBLE);
			holder.avatar.setImageResource(R.drawable.ic_member_add);
		} else if (user.isRemove()) {
			holder.tv_name.setVisibility(View.GONE);
			holder.del_img.setVisibility(View.GONE);
			holder.img_hg.setVisibility(View.INVISIBLE);
			holder.avatar.setImageResource(R.drawable.ic_member_remove);
		} else {
			holder.tv_name.setVisibility(View.VISIBLE);
			holder.del_img.setVisibility(View.GONE);
			// With no avatar URL, gender "1" selects the man drawable and any other value the
			// women drawable; a null gender would throw.
			if (StringUtils.isEmpety(user.getAvatar())) {
				
				if(user.getGender().equals("1")){
					holder.avatar.setImageResource(R.drawable.chat_receive_man);
					holder.tv_name.setText(user.getName());
				}else{
					holder.avatar.setImageResource(R.drawable.chat_receive_women);
					holder.tv_name.setText(user.getName());
				}
				
			} else {
				imgLoader.displayImage(user.getAvatar(), holder.avatar, options);
				holder.tv_name.setText(user.getName());
			}
			// isExist decides the delete marker: visible when true, INVISIBLE otherwise so the
			// cell layout does not shift.
			if (user.isExist()) {
				holder.del_img.setVisibility(View.VISIBLE);
			} else {
				holder.del_img.setVisibility(View.INVISIBLE);
			}
			if (group == null) {
				holder.img_hg.setVisibility(View.INVISIBLE);
			} else {
				// The badge appears only on the member whose id equals the group owner; a null
				// owner from the group would throw here.
				if(group.getOwner().equals(user.getId())){
					holder.img_hg.setVisibility(View.VISIBLE);
				}else{
					holder.img_hg.setVisibility(View.INVISIBLE);
				}		
			}
		}
		return convertView;
	}

	/**
	 * Caches the avatar, name, delete marker and badge views of one cell.
	 */
	static class ViewHolder {
		CircularImage avatar;
		TextView tv_name;
		ImageView del_img;
		ImageView img_hg;

		public ViewHolder(View view) {
			avatar = (CircularImage) view.findViewById(R.id.avatar);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			del_img = (ImageView) view.findViewById(R.id.del_img);
			img_hg = (ImageView) view.findViewById(R.id.img_hg);
		}

	}

	/**
	 * Cells already bound are not updated by this call; they show the new owner badge only after
	 * they are bound again.
	 */
	public void setGroup(EMGroup group) {
		this.group = group;
	}
}
