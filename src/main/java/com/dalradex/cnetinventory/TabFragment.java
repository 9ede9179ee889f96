/*
 * Fragment whose whole view is a centered TextView at size 25. It shows the "Title" argument, or
 * "微信" when there are no arguments or the bundle lacks that key.
 */
package com.dalradex.cnetinventory;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TabFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// 获取传递进来的数据
        String title = "微信";
        if (getArguments() != null) {
            title = getArguments().getString("Title", "微信");
        }
// 最简单的可以调用TextView来显示
        TextView tv = new TextView(getActivity());
        tv.setTextSize(25);
        tv.setGravity(Gravity.CENTER);
// 设置显示的内容
        tv.setText(title);
        return tv;
    }
}
