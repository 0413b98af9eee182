/*
 * Backs an image picker grid whose first cell is a fixed extra cell and whose other cells show
 * local pictures with a check box. Positions are shifted by one: getCount adds one, getItem
 * returns null at position 0 and list element position minus one elsewhere. getItemViewType
 * reports two view types so the grid never hands a picture cell to the first cell or the reverse.
 * Cell sizes are derived from a third of the display width.
 */
package cn.ixnevio.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ixnevio.android.R;
import cn.ixnevio.android.boot.BuApplication;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.PicItemVo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class PicItemAdapter extends ArrayListAdapter<PicItemVo> {

	private LayoutInflater mInflater;
	private ImageLoader imgLoader = null;
	private DisplayImageOptions options;
	/**
	 * Must equal the number of distinct values getItemViewType returns; the grid keeps one recycle
	 * pool per type.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private int currentType;

	public PicItemAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		imgLoader = BuApplication.getInstance().getImgageLoad();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.small_bar)
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	// Position 0 is the extra first cell, so the list is shifted by one
	@Override
	public int getCount() {
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// For example position 3 returns mList.get(2), while position 0 returns null, so callers
		// must not treat position 0 as a PicItemVo.
		return position == 0 ? null : mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The id is the grid position, so id 0 is always the extra first cell.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stored in a field that each getView call overwrites, so it only reflects the cell being
		// bound right now.
		currentType = getItemViewType(position);
		if (currentType == FIRST_TYPE) {
			FirstViewHolder firstHoder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_pic_item_first,
						null);
				// Width is a third of the display width minus 5 dp converted to pixels, height 100
				// dp; on a 1080-pixel-wide display the width is 360 minus that 5 dp value.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						getDisplayWidth(mContext) / 3 - StringUtils.dip2px(mContext, 5), 
						StringUtils.dip2px(mContext, 100));
				convertView.setLayoutParams(params);
				firstHoder = new FirstViewHolder(convertView);
				convertView.setTag(firstHoder);
			} else	
				firstHoder = (FirstViewHolder) convertView.getTag();
			return convertView;
		} else {
			OtherViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.grid_pic_item, null);
				holder = new OtherViewHolder(convertView);
				// The cast requires the image's layout params to be RelativeLayout params; the
				// width is fixed once at inflation and recycled cells keep it.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.file_img
						.getLayoutParams();
				params.width = getDisplayWidth(mContext) / 3;
				holder.file_img.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (OtherViewHolder) convertView.getTag();
			}
			PicItemVo bean = (PicItemVo) getItem(position);
			// Checked state is set on every bind, so a recycled cell never keeps the previous
			// picture's state.
			holder.check.setChecked(bean.isChecked());
			imgLoader.displayImage("file://" + bean.getFilePath(),
					holder.file_img, options);
			return convertView;
		}
	}

	static class FirstViewHolder {
		ImageView file_img;

		public FirstViewHolder(View view) {
			file_img = (ImageView) view.findViewById(R.id.file_img);
		}
	}

	static class OtherViewHolder {
		ImageView file_img;
		CheckBox check;

		public OtherViewHolder(View view) {
			file_img = (ImageView) view.findViewById(R.id.file_img);
			check = (CheckBox) view.findViewById(R.id.file_check);
		}
	}

	/**
	 * Returns the full display width in pixels, the base for both cell widths above.
	 */
	private int getDisplayWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
}
