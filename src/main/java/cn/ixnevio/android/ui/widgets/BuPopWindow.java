/*
 * Shows a small drop-down menu of MenuVo entries as a PopupWindow. builderWindow places it near
 * the top-right of the window and builderUpWindow near the bottom-left. Both inflate the same list
 * layout, fill a DropListAdapter with the caller's list, and show the popup at once. A click
 * reports the chosen item's key and value. Clicks index into the very list passed in, so its
 * positions must match what the adapter shows.
 */
package cn.ixnevio.android.ui.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ixnevio.android.R;
import cn.ixnevio.android.adapter.DropListAdapter;
import cn.ixnevio.android.utils.StringUtils;
import cn.ixnevio.android.vo.MenuVo;

import java.util.ArrayList;

public class BuPopWindow {

    public static void builderWindow(Activity context, View vv, final ArrayList<MenuVo> list, boolean status, final OnViewClickListener listener) {
        final LinearLayout layout = new LinearLayout(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.include_drop_list, null);
        layout.addView(view, new LinearLayout.LayoutParams(-1, -2));
        final ListView mListview = (ListView) view.findViewById(R.id.drop_listview);
        DropListAdapter mAdapter = new DropListAdapter(context);
        mListview.setAdapter(mAdapter);
        mAdapter.setList(list);
        // Width is fixed at 130dp; height wraps the content (-2) when status is true, otherwise it
        // is a fixed 94dp.
        final PopupWindow popupWindow = new PopupWindow(layout, StringUtils.dip2px(context, 130), status ? -2 : StringUtils.dip2px(context, 94));
        // Focusable and outside-touchable together with a background drawable let an outside touch
        // or the back key dismiss the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_border_new));
        popupWindow.setAnimationStyle(R.style.Base_Anim_Dropdown);
        int[] mLocation = new int[2];
        vv.getLocationOnScreen(mLocation);
        int x = popupWindow.getWidth() / 2 - vv.getWidth() / 2;

        // TOP|RIGHT makes the offsets count from the window's top-right corner: 10dp in from the
        // right edge and 70dp down from the top, wherever vv sits. vv only supplies the window
        // token.
        popupWindow.showAtLocation(vv, Gravity.TOP | Gravity.RIGHT, StringUtils.dip2px(context, 10), StringUtils.dip2px(context, 70));

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the caller's list directly, so the list must hold the
                // adapter's items in the same order.
                MenuVo bean = list.get(position);
                if (listener != null) {
                    // With a null listener a click neither dismisses nor reports anything;
                    // otherwise the popup closes before the callback runs.
                    popupWindow.dismiss();
                    listener.onClick(bean.getKey(), bean.getValue());
                }
            }
        });
    }

    public static void builderUpWindow(Activity context, View vv, final ArrayList<MenuVo> list, boolean status, final OnViewClickListener listener) {
        final LinearLayout layout = new LinearLayout(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.include_drop_list, null);
        layout.addView(view, new LinearLayout.LayoutParams(-1, -2));
        final ListView mListview = (ListView) view.findViewById(R.id.drop_listview);
        DropListAdapter mAdapter = new DropListAdapter(context);
        mListview.setAdapter(mAdapter);
        mAdapter.setList(list);
        // A fixed 130dp by 130dp box whatever the item count; longer lists scroll inside it.
        final PopupWindow popupWindow = new PopupWindow(layout, StringUtils.dip2px(context, 130), StringUtils.dip2px(context, 130));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_border_new));
        popupWindow.setAnimationStyle(R.style.Base_Anim_Dropdown);
        int[] mLocation = new int[2];
        vv.getLocationOnScreen(mLocation);
        int x = popupWindow.getWidth() / 2 - vv.getWidth() / 2;

        // BOTTOM|LEFT puts the popup 10dp from the left edge and 70dp up from the bottom of the
        // window.
        popupWindow.showAtLocation(vv, Gravity.BOTTOM | Gravity.LEFT, StringUtils.dip2px(context, 10), StringUtils.dip2px(context, 70));

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuVo bean = list.get(position);
                if (listener != null) {
                    popupWindow.dismiss();
                    listener.onClick(bean.getKey(), bean.getValue());
                }
            }
        });
    }

    /**
     * Receives the selected MenuVo's key and value.
     */
    public interface OnViewClickListener {
        public void onClick(String key, String value);
    }
}
