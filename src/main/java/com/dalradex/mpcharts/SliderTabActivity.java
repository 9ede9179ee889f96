/*
 * Sample screen that fills the SlideTabFragment from its layout with twelve fixed titles and one
 * text page per title. The fragment is found by id after setContentView. build then receives two
 * lists of equal length, so tab i maps to page i.
 */
package com.dalradex.mpcharts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.inventory.R;

import java.util.ArrayList;
import java.util.List;

public class SliderTabActivity extends SwyFragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidertabtest);

        SlideTabFragment stf = (SlideTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragslidertab);

        List<String> titles = new ArrayList<>();
        titles.add("头条"); titles.add("娱乐"); titles.add("体育"); titles.add("财经"); titles.add("热点"); titles.add("科技");
        titles.add("图片"); titles.add("汽车"); titles.add("时尚"); titles.add("AAA"); titles.add("BBB"); titles.add("CCC");

        List<Fragment> fragments = new ArrayList<Fragment>();
        for(int i=0; i<titles.size(); i++) {
            // Each page gets its own index, which it later shows in its text view.
            fragments.add(new Fragment_1(i));
        }

        stf.build(fragments, titles);
    }

    /**
     * Inflates the aboutme layout and writes the stored index into its tv_info text, so each tab's
     * page can be told apart.
     */
    public static class Fragment_1 extends Fragment {
        int _id;
        TextView textView;
        public Fragment_1() {
        }

        public Fragment_1(int id) {
            _id = id;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.aboutme, container, false);
            textView = view.findViewById(R.id.tv_info);
            textView.setText("这是Fragment-" + _id);
            return view;
        }
    }
}
