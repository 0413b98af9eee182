/*
 * Renders each AppVo as a grid cell with its name and an icon. getView reuses recycled cells
 * through a ViewHolder kept in the view's tag, then picks the icon by a fixed priority: union
 * entry, then add-third entry, then yunpan entry, then the app's own on or off image. Remote
 * images are loaded through the application-wide ImageLoader, using one set of display options
 * built once in the constructor.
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
import cn.ixnevio.android.utils.DataUtils;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.AppVo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppItemAdapter extends ArrayListAdapter<AppVo> {
	private LayoutInflater mInflater;
	/**
	 * Shared loader taken from the application object, so its caches are shared with the other
	 * adapters that use it.
	 */
	private ImageLoader imgLoader = null;
	private DisplayImageOptions options;

	public AppItemAdapter(Activity context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		imgLoader = BuApplication.getInstance().getImgageLoad();
		// Images are cached in memory and on disk and decoded as RGB_565, which takes half the
		// memory per pixel of ARGB_8888; the logo drawable stands in while loading, on failure and
		// for an empty URI.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.showImageOnLoading(R.drawable.ic_logo)
				.showImageOnFail(R.drawable.ic_logo)
                .showImageForEmptyUri(R.drawable.ic_logo)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh cell is inflated and gets its holder; a recycled cell reuses the holder
		// from its tag, so the view lookups run once per cell.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item_app, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppVo item = (AppVo) getItem(position);
        holder.tv_item.setText(item.getApp_name());

        // The order of these checks decides the icon: an item that is both union and add-third
        // shows the union icon.
        if (item.isUnion()){
            holder.img_item.setImageResource(R.drawable.main_app17);
        }
        else
        if (item.isAddThird()){
            holder.img_item.setImageResource(R.drawable.ic_app_add);
        }else if (item.isYunpan()){
            holder.img_item.setImageResource(R.drawable.ic_public_foloder);
        }
        else{
            // An on/off value of 0 selects the app's normal image and any other value selects its
            // off image; each side falls back to a bundled drawable when its URL is empty.
            if(item.getOnOff() == 0){
                if (!StringUtils.isEmpety(item.getApp_img_url())){
                    imgLoader.displayImage(item.getApp_img_url(), holder.img_item,options);
                }else{
                    // With no URL, the drawable is chosen by DataUtils from the app id and the
                    // bought flag.
                    holder.img_item.setImageResource(DataUtils.getImgResById(item.getApp_id(),item.isBuy()));
                }
            }else{
                if (!StringUtils.isEmpety(item.getApp_off_img_url())){
                    imgLoader.displayImage(item.getApp_off_img_url(), holder.img_item,options);
                }else{
                    holder.img_item.setImageResource(R.drawable.ic_app_off);
                }
            }
        }
		return convertView;
	}

	/**
	 * Holds the cell's two child views so getView does not search for them on every bind.
	 */
	static class ViewHolder {
        TextView tv_item;
        ImageView img_item;

		public ViewHolder(View view) {
			tv_item = (TextView) view.findViewById(R.id.item_tv);
            img_item = (ImageView) view.findViewById(R.id.item_icon);
		}
	}
}
