/*
 * Renders a mixed list of section labels (String), departments (DepartmentVo) and users (UserVo)
 * in one row layout, switching which parts are visible by each item's runtime type. Any item that
 * is neither a String nor a DepartmentVo is cast to UserVo, so other types throw. Clicks on
 * department rows, user rows and the SMS and call buttons all go to the single listener given to
 * setOnClickListener, with the bound item stored in the clicked view's tag so the listener can
 * tell what was clicked. isForward, fixed at construction, hides the SMS and call buttons.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.ui.widgets.CircularImage;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.DepartmentVo;
import cn.ixnevio.android.vo.UserVo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DeptMemberAdapter extends ArrayListAdapter<Object> {

	private LayoutInflater mInflater;
	private ImageLoader imgLoader = null;
	/**
	 * When true, the SMS and call buttons are made INVISIBLE rather than GONE, so they keep their
	 * space in the row.
	 */
	private boolean isForward = false;
	/**
	 * Read at bind time; rows bound before it is set keep whatever listener they had until they
	 * are bound again.
	 */
	private View.OnClickListener onClickListener = null;
	private DisplayImageOptions options;

	public DeptMemberAdapter(Activity context, boolean isForward) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.isForward = isForward;

		imgLoader = BuApplication.getInstance().getImgageLoad();
		// The default users avatar is shown while a user's avatar loads and when loading fails.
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
			convertView = mInflater.inflate(R.layout.list_item_depart, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object bean = getItem(position);
		// Because rows are recycled, every branch sets the visibility of both the label and the
		// content area so a row never shows leftovers from its previous type.
		if (bean instanceof String) {
			String tag = (String) bean;
			holder.tag.setVisibility(View.VISIBLE);
			holder.tag.setText(tag);
			holder.content_lay.setVisibility(View.GONE);
		} else if (bean instanceof DepartmentVo) {
			holder.content_lay.setVisibility(View.VISIBLE);
			DepartmentVo dept = (DepartmentVo) bean;
			// a recycled row may still be loading a user's avatar
			imgLoader.cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.ic_dept);
			holder.tv_name.setText(dept.getName());
			holder.arrow.setVisibility(View.VISIBLE);
			holder.tag.setVisibility(View.GONE);
			holder.img_sms.setVisibility(View.GONE);
			holder.img_tel.setVisibility(View.GONE);
			// Set even when no listener has been given; the listener finds the department in the
			// row's tag.
			holder.content_lay.setOnClickListener(onClickListener);
			holder.content_lay.setTag(dept);
		} else {
			UserVo user = (UserVo) bean;
			holder.tv_name.setText(user.getName());
			// With no avatar URL, gender "1" selects the man drawable and any other value the
			// women drawable; a null gender would throw here. The pending load is cancelled first
			// so it cannot replace the drawable later.
			if (StringUtils.isEmpety(user.getAvatar())) {
				imgLoader.cancelDisplayTask(holder.avatar);
				if(user.getGender().equals("1")){
					holder.avatar.setImageResource(R.drawable.chat_receive_man);
				}else{
					holder.avatar.setImageResource(R.drawable.chat_receive_women);	
				}
			} else {
				imgLoader.displayImage(user.getAvatar(), holder.avatar, options);
			}

			holder.tv_name.setText(user.getName());
			holder.arrow.setVisibility(View.GONE);
			holder.content_lay.setVisibility(View.VISIBLE);
			holder.tag.setVisibility(View.GONE);

			// The SMS and call buttons keep their own listeners and tags from earlier binds when
			// hidden; only their visibility changes here.
			if (isForward) {
				holder.img_sms.setVisibility(View.INVISIBLE);
				holder.img_tel.setVisibility(View.INVISIBLE);
			} else {
				holder.img_sms.setVisibility(View.VISIBLE);
				holder.img_tel.setVisibility(View.VISIBLE);
			}
			if (onClickListener != null) {
				// Each clickable view carries the user in its tag, which is how the shared
				// listener knows which user was acted on.
				holder.img_sms.setTag(user);
				holder.img_tel.setTag(user);

				holder.img_sms.setOnClickListener(onClickListener);
				holder.img_tel.setOnClickListener(onClickListener);

				holder.content_lay.setOnClickListener(onClickListener);
				holder.content_lay.setTag(user);

			}
		}
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Caches the row's child views, including the content area that wraps everything except the
	 * section label.
	 */
	static class ViewHolder {
		CircularImage avatar;
		ImageView arrow;
		TextView tv_name;
		TextView tag;
		View content_lay;
		ImageButton img_sms;
		ImageButton img_tel;

		public ViewHolder(View view) {
			avatar = (CircularImage) view.findViewById(R.id.avatar);
			arrow = (ImageView) view.findViewById(R.id.arrow);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tag = (TextView) view.findViewById(R.id.tag);
			content_lay = view.findViewById(R.id.content_lay);
			img_sms = (ImageButton) view.findViewById(R.id.img_sms);
			img_tel = (ImageButton) view.findViewById(R.id.img_tel);
		}

	}
}
