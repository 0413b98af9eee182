/*
 * Loads the user's app list in the background and splits it into pages of eight. Each page becomes
 * an AppSubFm in a ViewPager, and a row of dot indicators tracks the selected page. Loading starts
 * only when the network is connected; otherwise a toast is shown and the pager stays empty. Dots
 * are built in onPostExecute before the adapter is set, so page-change callbacks, which need
 * dotViews, can only fire once the dots exist.
 */
package cn.ixnevio.android.ui.fragment.app;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixnevio.android.R;
import cn.ixnevio.android.handler.parser.DiscoverParser;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.utils.CommonUtils;
import cn.ixnevio.android.utils.PreferencesUtil;
import cn.ixnevio.android.vo.AppVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppHomeFm extends BaseAbsFragment {

	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView[] dotViews;
	private View loadView;

	/**
	 * Backs the pager adapter; filled in onPostExecute before the adapter is attached.
	 */
	private List<AppSubFm> fragments = new ArrayList<AppSubFm>();
	private MyFragmentPageAdapter pageAdater = null;

	private PreferencesUtil pref = null;
	
	/**
	 * Keyed by 1-based page number; LinkedHashMap keeps insertion order, so iterating keys yields
	 * pages 1, 2, 3 in order.
	 */
	private Map<Integer, List<AppVo>> mapCache = new LinkedHashMap<Integer, List<AppVo>>();

	@Override
	public int getLayoutId() {
		return R.layout.fm_main_app_home;
	}

	@Override
	public void initView(View view) {
		super.initView(view);

		this.group = (ViewGroup) view.findViewById(R.id.viewGroup);
		this.viewPager = (ViewPager) view.findViewById(R.id.v_pager);
		this.loadView = view.findViewById(R.id.load_view);
	}

	@Override
	public void initData() {
		super.initData();

		// The adapter is created here but attached only after data arrives, so the pager shows
		// nothing until then.
		this.pageAdater = new MyFragmentPageAdapter(fragmentManager);

		this.pref = new PreferencesUtil(mActivity);
		
		if(CommonUtils.isNetWorkConnected(mContext)){
			new LoadDataAsync().execute();
		}else {
			this.showToast("网络连接异常");
		}
	}

	@Override
	public void initEvents() {
		super.initEvents();
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateBottomImg(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}

	/**
	 * 添加底部图片
	 */
	private void addBottomImg(int pages) {
		dotViews = new ImageView[pages];
		for (int i = 0; i < pages; i++) {
			ImageView imageView = new ImageView(mActivity);
			// Sizes and margins are raw pixels, not density-independent units.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(9, 9);
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);
			imageView.setPadding(40, 0, 40, 0);
			dotViews[i] = imageView;
			// The first dot starts focused to match the pager's initial page 0.
			if (i == 0) {
				dotViews[i].setBackgroundResource(R.drawable.dot_focused); // 默认第一页有焦点；
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot_nomal);
			}
			group.addView(dotViews[i]);
		}
	}

	/***
	 * 分页改变图片
	 * 
	 * @param position
	 *            viewPager当前页
	 */
	private void updateBottomImg(int position) {
		// Position is 0-based; dot i stands for the page stored under mapCache key i + 1.
		for (int i = 0; i < dotViews.length; i++) {
			if (position != i) {
				dotViews[i].setBackgroundResource(R.drawable.dot_nomal);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot_focused);
			}
		}
	}
	
	
	
	class LoadDataAsync extends AsyncTask<String, Void, List<AppVo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<AppVo> doInBackground(String... params) {
			
			DiscoverParser parser = new DiscoverParser();
			parser.setHandler(mHandler);
			parser.setExceptionListener(AppHomeFm.this);
			
			// Runs off the UI thread and fetches apps for the user id stored under "cus_user_id".
			return parser.getAllApps(pref.getString("cus_user_id"));
		}
		
		@Override
		protected void onPostExecute(List<AppVo> result) {
			loadView.setVisibility(View.INVISIBLE);
			
			if(result!=null && result.size()>0){
				
				// Ceiling division by 8: 17 apps give 16 / 8 + 1 = 3 pages, and 8 apps give 7 / 8
				// + 1 = 1.
				int pages = (result.size() - 1) / 8 + 1;//页数
				
				int index = 1;//页码
				
				for (int i = 0; i < result.size(); i++) {
					
					AppVo app = result.get(i);
					
					// The current page's list is fetched or created and extended; once it reaches
					// 8 the index moves on, so apps 1–8 go under key 1 and the 9th starts key 2.
					List<AppVo> vs = mapCache.get(index);
					if(vs==null){
						vs = new ArrayList<AppVo>();
					}
					
					vs.add(app);
					
					mapCache.put(index, vs);
					
					if(vs.size()==8){
						++index;
					}
				}
				
				addBottomImg(pages);
				
				// One AppSubFm per page, in key order; each page list is passed as Serializable.
				for (int item : mapCache.keySet()) {
					fragments.add((AppSubFm) AppSubFm.newInstance(
							(Serializable) mapCache.get(item)));
				}
				
				// Set last so getCount sees the filled fragment list.
				viewPager.setAdapter(pageAdater);
			}
		}
		
		
	}
	
	
	class MyFragmentPageAdapter extends FragmentPagerAdapter {
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
}
