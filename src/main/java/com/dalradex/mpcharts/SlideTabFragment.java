/*
 * Shows a horizontally scrolling row of radio-button tabs above a ViewPager and keeps the two in
 * step. A host calls build with matching lists of page fragments and titles. initTab rebuilds the
 * buttons, using each index as the button id, and PageFragmentAdapter replaces the pages. Checking
 * a button moves the pager to the page whose position equals that id. A page change checks the
 * matching button and scrolls the strip so the button sits in the middle. build relies on
 * onCreateView having run first, since it uses the views, inflater and adapter set there.
 */
package com.dalradex.mpcharts;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.dalradex.inventory.R;

import java.util.ArrayList;
import java.util.List;

public class SlideTabFragment extends Fragment implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    private RadioGroup rgChannel = null;
    private HorizontalScrollView hvChannel;
    private PageFragmentAdapter adapter = null;
    private LayoutInflater factory = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initTab can inflate tab buttons later, after the view exists.
        factory = inflater;
        View view = inflater.inflate(R.layout.tab_slider, null);
        rgChannel = view.findViewById(R.id.rgChannel);
        viewPager = view.findViewById(R.id.vpNewsList);
        hvChannel = view.findViewById(R.id.hvChannel);

        rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                viewPager.setCurrentItem(checkedId);
            }
        });
        // The adapter uses this fragment's child fragment manager, so page fragments are added
        // under this fragment rather than the activity.
        adapter = new PageFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        return view;
    }

    public class PageFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragList = new ArrayList<>();
        private FragmentManager fm = null;

        public PageFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo maps a position back into the list, e.g. position 13 with 12 pages gives
            // page 1.
            return (Fragment) fragList.get(position % fragList.size());
        }

        @Override
        public int getCount() {
            return fragList.size();
        }

        public void setFragments(List<Fragment> fragments) {
            // Old fragments are removed from the manager, and the removal is run at once.
            // FragmentPagerAdapter looks up an existing fragment per position by tag, so without
            // this it would reattach the previous page instead of calling getItem for the new one.
            if(fm.getFragments().size() > 0) {
                FragmentTransaction ft = fm.beginTransaction();

                for(Fragment f : fm.getFragments()) {
                    ft.remove(f);
                }

                ft.commit();
                fm.executePendingTransactions();
            }

            // The caller's list is held by reference, not copied.
            fragList = fragments;

            notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged, so a
         * swapped list takes effect.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Tabs are built before the pages, so button ids 0..n-1 already match page positions when the
     * fragments arrive. Titles and fragments are expected to have the same length and order.
     */
    public void build(List<Fragment> fragments, List<String> titles)
    {
        initTab(titles);
        adapter.setFragments(fragments);
    }

    private void initTab(List<String> titles)
    {
        rgChannel.removeAllViews();

        for (int i = 0; i < titles.size(); i++)
        {
            RadioButton rb = (RadioButton) factory.inflate(R.layout.tab_rb, null);
            // The id doubles as the page index read back in onCheckedChanged, so ids must stay
            // 0..n-1 in title order.
            rb.setId(i);
            rb.setText(titles.get(i));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rgChannel.addView(rb, params);
        }

        if(titles.size() > 0) {
            // clearCheck keeps check(0) from being skipped as already checked, so the listener
            // still fires and the pager goes to page 0.
            rgChannel.clearCheck();
            rgChannel.check(0);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Called from onPageSelected. Checking the button fires the radio listener, which asks for the
     * page that is already current, so no further page change or loop follows.
     */
    private void setTab(int idx)
    {
        RadioButton rb = (RadioButton) rgChannel.getChildAt(idx);
        rb.setChecked(true);

        int left = rb.getLeft();
        int width = rb.getMeasuredWidth();

        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;// 屏幕的宽度

        // Puts the button's centre at the screen centre. Worked: left 300, width 100, screen 1080
        // gives 300 + 50 - 540 = -190. The scroll view clamps this to its range, so early tabs
        // stay at the start and later ones are centred.
        left += width / 2 - screenWidth / 2;
        // 每次改变滚动的距离
        hvChannel.smoothScrollTo(left, 0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        setTab(position);
    }

}
