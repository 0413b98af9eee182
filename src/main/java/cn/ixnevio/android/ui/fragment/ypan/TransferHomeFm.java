/*
 * Hosts the upload, download and completed lists as three pages of a ViewPager, with a tab header
 * for each page above it. The first page shown comes from the EXTRA_POSITION argument. A tab click
 * moves the pager, and each page change, whether from a click or a swipe, calls switchPageSelect
 * to highlight the matching header. The headers, the click cases and fmList all share the index
 * order 0 upload, 1 download, 2 completed.
 */
package cn.ixnevio.android.ui.fragment.ypan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.ixnevio.android.R;
import cn.ixnevio.android.ui.fragment.base.BaseAbsFragment;
import cn.ixnevio.android.ui.widgets.TitleBar;

import java.util.ArrayList;

public class TransferHomeFm extends BaseAbsFragment {

    public static final String TAG = "TransferHomeFm";

    /**
     * Argument key for the starting page index, where 0 is upload, 1 is download and 2 is
     * completed.
     */
    public static final String EXTRA_POSITION = "position";

    private View line_upload, line_download, line_trans;

    private View lay_first, lay_second, lay_third;

    private TextView txt_upload, txt_downlaod, txt_complete;

    private ViewPager mPager;

    private HomeAdapter mAdapter;

    /**
     * Page fragments in pager order. HomeAdapter reads its count and its pages from this list.
     */
    private ArrayList<Fragment> fmList = new ArrayList<Fragment>();

    /**
     * Set only from the arguments in initData; later page changes do not update it.
     */
    private int curPos = 0;

    private TitleBar mTitleBar;

    @Override
    public int getLayoutId() {
        return R.layout.fm_transf;
    }

    public static Fragment newInstance(int position) {
        TransferHomeFm f = new TransferHomeFm();
        Bundle bundle = new Bundle();
        bundle.putInt(TransferHomeFm.EXTRA_POSITION, position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        mTitleBar = (TitleBar) v.findViewById(R.id.title_bar);
        line_upload = (View) v.findViewById(R.id.line_upload);
        line_download = (View) v.findViewById(R.id.line_download);
        line_trans = (View) v.findViewById(R.id.line_trans);

        lay_first = (View) v.findViewById(R.id.lay_first);
        lay_second = (View) v.findViewById(R.id.lay_second);
        lay_third = (View) v.findViewById(R.id.lay_third);

        txt_upload = (TextView) v.findViewById(R.id.txt_upload);
        txt_downlaod = (TextView) v.findViewById(R.id.txt_downlaod);
        txt_complete = (TextView) v.findViewById(R.id.txt_complete);

        mPager = (ViewPager) v.findViewById(R.id.vPager);

    }

    @Override
    public void initData() {
        super.initData();
        mTitleBar.showBack();
        mTitleBar.setBackTitle("传输列表");
        // A missing value defaults to page 0. For a value outside 0 to 2, switchPageSelect leaves
        // the headers unchanged.
        curPos = getArguments().getInt(EXTRA_POSITION, 0);
        // The order here defines the page indices used by handlerViewOnClick and switchPageSelect.
        // Reordering needs both updated.
        // A rebuilt view comes here again with the list kept.
        fmList.clear();
        fmList.add(TransUploadFm.newInstance());
        fmList.add(TransDownloadFm.newInstance());
        fmList.add(TransCompleteFm.newInstance());

        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new HomeAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(curPos);
        // Needed because the page change listener is attached only later, in initEvents. Also,
        // staying on page 0 would not report a page selection at all.
        switchPageSelect(curPos);
    }

    @Override
    public void initEvents() {
        super.initEvents();
        lay_first.setOnClickListener(this);
        lay_second.setOnClickListener(this);
        lay_third.setOnClickListener(this);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void handlerViewOnClick(View v) {
        super.handlerViewOnClick(v);
        switch (v.getId()) {
            case R.id.lay_first:
                // When the page actually changes, onPageSelected updates the headers. Tapping the
                // tab that is already selected changes nothing.
                mPager.setCurrentItem(0);
                break;
            case R.id.lay_second:
                mPager.setCurrentItem(1);
                break;
            case R.id.lay_third:
                mPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Shows the underline of the selected tab and hides the other two underlines. The selected
     * tab's text gets colour yun_pan_f48e21 and the others get yun_pan_404143. Any index other
     * than 0 to 2 changes nothing.
     */
    private void switchPageSelect(int index) {
        switch (index) {
            case 0:
                line_upload.setVisibility(View.VISIBLE);
                line_download.setVisibility(View.INVISIBLE);
                line_trans.setVisibility(View.INVISIBLE);
                txt_upload.setTextColor(getResources().getColor(R.color.yun_pan_f48e21));
                txt_downlaod.setTextColor(getResources().getColor(R.color.yun_pan_404143));
                txt_complete.setTextColor(getResources().getColor(R.color.yun_pan_404143));
                break;
            case 1:
                line_upload.setVisibility(View.INVISIBLE);
                line_download.setVisibility(View.VISIBLE);
                line_trans.setVisibility(View.INVISIBLE);
                txt_upload.setTextColor(getResources().getColor(R.color.yun_pan_404143));
                txt_downlaod.setTextColor(getResources().getColor(R.color.yun_pan_f48e21));
                txt_complete.setTextColor(getResources().getColor(R.color.yun_pan_404143));
                break;
            case 2:
                line_upload.setVisibility(View.INVISIBLE);
                line_download.setVisibility(View.INVISIBLE);
                line_trans.setVisibility(View.VISIBLE);
                txt_upload.setTextColor(getResources().getColor(R.color.yun_pan_404143));
                txt_downlaod.setTextColor(getResources().getColor(R.color.yun_pan_404143));
                txt_complete.setTextColor(getResources().getColor(R.color.yun_pan_f48e21));
                break;
        }
    }

    /**
     * getItem returns the instances stored in fmList rather than creating new ones, so each page
     * keeps the fragment object built in initData.
     */
    class HomeAdapter extends FragmentStatePagerAdapter {

        public HomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fmList.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fmList.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default result, under which notifyDataSetChanged does not rebuild the
            // existing pages.
            return super.getItemPosition(object);
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and tab clicks both end here, so the headers always follow the page the pager
            // is showing.
            switchPageSelect(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
