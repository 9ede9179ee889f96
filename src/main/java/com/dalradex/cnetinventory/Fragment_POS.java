/*
 * Builds a four-row list of POS reports and opens the matching report screen when a row is tapped.
 * onCreateView inflates one icon-and-text row for each entry of names1 into m_jxcList, then
 * returns ListFragment's own list view. onViewCreated attaches JxcBaseAdapter, which hands those
 * prebuilt rows back by position. getItemId returns the position, so onListItemClick branches on
 * ids 0 to 3, and those branches must stay in step with the order of names1 and icons1.
 * onDestroyView empties m_jxcList so the next onCreateView starts from zero rows.
 */
package com.dalradex.cnetinventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dalradex.inventory.R;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormDay;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormMonth;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormYear;
import com.dalradex.mpcharts.POSSaleTongjiForm;
import com.dalradex.mpcharts.POSWorkerShouyinForm;
import com.dalradex.mpcharts.POSWorkerYejiForm;

import java.util.ArrayList;
import java.util.List;

public class Fragment_POS extends ListFragment {

    /**
     * Parallel to icons1: entry i gives the text of row i, and i is the id onListItemClick
     * receives. Reordering one array without the other arrays and the click branches puts the
     * wrong icon or screen on a row.
     */
    String[] names1 = {"POS销售报表", "POS经营状况", "POS业绩报表","POS收银报表"};
    Integer[] icons1 = {R.drawable.posreport, R.drawable.poszhuangkuan, R.drawable.yejibaobiao,R.drawable.posmoney};

    /**
     * Created in onViewCreated; it stays null until the view exists.
     */
    private JxcBaseAdapter mAdapter = null;
    /**
     * Rows owned by this fragment: filled in onCreateView, read by the adapter and emptied in
     * onDestroyView.
     */
    private List<View> m_jxcList = new ArrayList<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Appends to m_jxcList rather than replacing it, so the list must be empty here.
        // onDestroyView ensures that before the view is recreated; otherwise a second pass would
        // show eight rows.
        for (int i = 0; i < names1.length; i++) {
            // Inflated with no parent because the ListView attaches the row later, when the
            // adapter returns it.
            View view = inflater.inflate(R.layout.twice_image_text, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.tv_twiceimage);
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), icons1[i]);
            imageView.setImageBitmap(bmp);


            TextView textView = (TextView) view.findViewById(R.id.tv_twicetxt);
            textView.setText(names1[i]);

            m_jxcList.add(view);
        }


        // The returned view is the default list; the rows built above appear only after the
        // adapter is set in onViewCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = new JxcBaseAdapter();
        // Set after onCreateView has filled m_jxcList, so getCount already reports four rows.
        setListAdapter(mAdapter);
        getListView().setTextFilterEnabled(true);
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onDestroyView() {
        m_jxcList.clear();
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // id is the row position from getItemId. For example, tapping the third row gives 2 and
        // opens the worker performance form.
        if (0L == id) {
            Intent intent = new Intent(getActivity(), POSSaleTongjiForm.class);
            startActivity(intent);
        } else if (1L == id) {
            // Row 1 opens no screen directly; it shows a choice list from a string-array resource,
            // and the picked index then selects the form.
            new AlertDialog.Builder(getActivity()).setTitle("选择报表").setItems(
                    R.array.reports_pos_jinyingzhuangkuang_type, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which 0, 1 and 2 map to the day, month and year forms; any other
                            // index starts nothing.
                            switch (which) {
                                case 0:
                                    Intent intent0 = new Intent(getActivity(), POSJinYinZhuangKuangFormDay.class);
                                    startActivity(intent0);
                                    break;
                                case 1:
                                    Intent intent1 = new Intent(getActivity(), POSJinYinZhuangKuangFormMonth.class);
                                    startActivity(intent1);
                                    break;
                                case 2:
                                    Intent intent2 = new Intent(getActivity(), POSJinYinZhuangKuangFormYear.class);
                                    startActivity(intent2);
                                    break;
                            }
                        }
                    }).create().show();
        } else if (2L == id) {
            Intent intent = new Intent(getActivity(), POSWorkerYejiForm.class);
            startActivity(intent);
        } else if(3L == id){
            Intent intent = new Intent(getActivity(), POSWorkerShouyinForm.class);
            startActivity(intent);
        }
    }

    /**
     * Serves the rows from m_jxcList as they are, so each position always returns the same View
     * object.
     */
    private class JxcBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_jxcList.size();
        }

        @Override
        public View getItem(int position) {
            return get_view(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which is what onListItemClick compares against.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and rows are never recycled; each call hands back one of the
            // four prebuilt views.
            return get_view(position);
        }

        private View get_view(int position) {
            return m_jxcList.get(position);
        }
    }


}
