/*
 * Static tables for the home screen and the quick menus: the two pages of app entries, the icon
 * chosen for an app id, and the entries of two drop-down menus. Each call builds a new list, so
 * callers may change what they receive. The ids tested in getImgResById follow the same icon order
 * as getData, page one first.
 */
package cn.ixnevio.android.utils;

import cn.ixnevio.android.R;
import cn.ixnevio.android.vo.ItemVo;
import cn.ixnevio.android.vo.MenuVo;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {

	/**
	 * Menu keys; each one is passed to the MenuVo built for its entry so a click handler can tell
	 * the entries apart.
	 */
	public static final String KEY_GROUP_MESSAGE 	= "key_group_message";
	public static final String KEY_GROUP_SMS 		= "key_group_sms";
	public static final String KEY_SCAN 			= "key_scan";
	
	public static final String KEY_YUNPAN_CREATE	= "create";
	public static final String KEY_YUNPAN_UPLOAD	= "upload";
	public static final String KEY_YUNPAN_TRANSF	= "transf";

	/**
	 * 获取默认数据
	 * 
	 * @param curPage
	 * @return
	 */
	public static List<ItemVo> getData(int curPage) {
		List<ItemVo> list = new ArrayList<ItemVo>();
		// Only page 1 is special. Any other value, such as 0, 2 or -1, gives the second set of
		// eight entries.
		if (curPage == 1) {
			list.add(new ItemVo(R.drawable.main_app01, R.string.app_name_kspx));
			list.add(new ItemVo(R.drawable.main_app09, R.string.app_name_tpxj));
			list.add(new ItemVo(R.drawable.main_app05, R.string.app_name_bm));
			list.add(new ItemVo(R.drawable.main_app07, R.string.app_name_hygl));
			list.add(new ItemVo(R.drawable.main_app04, R.string.app_name_kqgl));
			list.add(new ItemVo(R.drawable.main_app08, R.string.app_name_dcwj));
			list.add(new ItemVo(R.drawable.main_app02, R.string.app_name_tsjb));
			list.add(new ItemVo(R.drawable.main_app03, R.string.app_name_lyb));
		} else {
			list.add(new ItemVo(R.drawable.main_app14, R.string.app_name_wwz));
			list.add(new ItemVo(R.drawable.main_app15, R.string.app_name_qzsp));
			list.add(new ItemVo(R.drawable.main_app16, R.string.app_name_gnlz));
			list.add(new ItemVo(R.drawable.main_app17, R.string.app_name_tysp));
			list.add(new ItemVo(R.drawable.main_app18, R.string.app_name_wybd));
			list.add(new ItemVo(R.drawable.main_app11, R.string.app_name_rwgl));
			list.add(new ItemVo(R.drawable.main_app12, R.string.app_name_ywxj));
			list.add(new ItemVo(R.drawable.main_app13, R.string.app_name_wqzs));
		}

		return list;
	}
	
	/**
	 * Maps an app id string to an icon, with a busy variant and an unused variant for each id. For
	 * example, "15" gives main_app01 when isBusy is true and main_app01_unused when it is false,
	 * and "27" gives main_app14 or its unused form. Any id not listed, such as "16", falls to
	 * ic_app_default. The comparison is exact, so " 15" also gets the default. A null appId throws
	 * NullPointerException, because equals is called on it.
	 */
	public static int getImgResById(String appId, boolean isBusy) {
		return appId.equals("15") ? 
					(isBusy ? R.drawable.main_app01 : R.drawable.main_app01_unused)
					: appId.equals("20") ? 
							(isBusy ? R.drawable.main_app09 : R.drawable.main_app09_unused)
							: appId.equals("22") ? 
									(isBusy ? R.drawable.main_app05 : R.drawable.main_app05_unused)
									: appId.equals("21") ? 
											(isBusy ? R.drawable.main_app07 : R.drawable.main_app07_unused)
											: appId.equals("25") ? 
													(isBusy ? R.drawable.main_app04 : R.drawable.main_app04_unused)
													: appId.equals("28") ? 
															(isBusy ? R.drawable.main_app08 : R.drawable.main_app08_unused)
															: appId.equals("29") ? 
																	(isBusy ? R.drawable.main_app02 : R.drawable.main_app02_unused)
																	: appId.equals("30") ? 
																			(isBusy ? R.drawable.main_app03 : R.drawable.main_app03_unused)
																			: appId.equals("27") ? 
																					(isBusy ? R.drawable.main_app14 : R.drawable.main_app14_unused)
																					: appId.equals("31") ? 
																							(isBusy ? R.drawable.main_app15 : R.drawable.main_app15_unused)
																							: appId.equals("32") ? 
																									(isBusy ? R.drawable.main_app16 : R.drawable.main_app16_unused)
																									: appId.equals("33") ? 
																											(isBusy ? R.drawable.main_app17 : R.drawable.main_app17_unused)
																											: appId.equals("34") ? 
																													(isBusy ? R.drawable.main_app18 : R.drawable.main_app18_unused)
																													: appId.equals("35") ? 
																															(isBusy ? R.drawable.main_app11 : R.drawable.main_app11_unused)
																															: appId.equals("36") ? 
																																	(isBusy ? R.drawable.main_app12 : R.drawable.main_app12_unused)
																																	: appId.equals("37") ? 
																																			(isBusy ? R.drawable.main_app13 : R.drawable.main_app13_unused)
																																			: R.drawable.ic_app_default;
	}

	/**
	 * 快速入口菜单
	 * 
	 * @return
	 */
	public static ArrayList<MenuVo> getDropMenus() {

		// Two entries in display order, chat first and then scan, each with a key, a label and an
		// icon.
		ArrayList<MenuVo> list = new ArrayList<MenuVo>();
		list.add(new MenuVo(KEY_GROUP_MESSAGE, "发起聊天", R.drawable.drop_group_meeeage));
		list.add(new MenuVo(KEY_SCAN, "扫一扫", R.drawable.drop_group_scan));
		return list;
	}
	
	/**
	 * 云盘快捷入口菜单
	 * 
	 * @return
	 */
	public static ArrayList<MenuVo> getDropYunpanMenus() {

		// Three entries keyed by the KEY_YUNPAN constants, in the order create, upload, transf.
		ArrayList<MenuVo> list = new ArrayList<MenuVo>();
		list.add(new MenuVo(KEY_YUNPAN_CREATE, "创建文件夹", R.drawable.ic_yunpan_create));
		list.add(new MenuVo(KEY_YUNPAN_UPLOAD, "上传文件", R.drawable.ic_yunpan_upload));
		list.add(new MenuVo(KEY_YUNPAN_TRANSF, "传输队列", R.drawable.ic_yunpan_transfer));
		return list;
	}
}
