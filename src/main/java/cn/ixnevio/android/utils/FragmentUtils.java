/*
 * Puts one fragment in a container through a replace transaction, optionally adding it to the back
 * stack.
 */
package cn.ixnevio.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	/**
	 * 把 fragment 放进容器，fragment 为空时不做任何事
	 */
	public static void replace(FragmentManager manager, int containerId, Fragment fragment, boolean addToBackStack) {
		if (fragment == null) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction().replace(containerId, fragment);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		// commit schedules the transaction rather than running it at once.
		ft.commit();
	}
}
