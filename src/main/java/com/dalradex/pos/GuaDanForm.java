/*
 * Shows the entries of GlobalVar._guadanItems as a full-screen list and hands the chosen entry's
 * number back to the calling activity. onCreate calls loadGuadanDatas, which places a
 * GuadanFragment in R.id.contentfragment. The fragment's onCreateView starts LoadGuadanTask, which
 * builds one row view per item into m_jxcList; onPostExecute then attaches JxcBaseAdapter to serve
 * those views. Tapping a row reads the bill number from the row's tag, looks the item up again and
 * calls finishSelectBill, which sets the result and closes the activity.
 */
package com.dalradex.pos;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.structs.GuaDanItem;
import com.dalradex.structs.HuiyuanItem;

import java.util.ArrayList;
import java.util.List;

public class GuaDanForm extends SwyFragmentActivity
{
    /**
     * Holds the fragment that loadGuadanDatas placed in the container.
     */
    private GuadanFragment cfragment;

    public static class GuadanFragment extends ListFragment {
        /**
         * Attaches an empty arguments bundle; the shown code reads no arguments from it.
         */
        static GuadanFragment newInstance() {
            GuadanFragment f = new GuadanFragment();
            Bundle args = new Bundle();
            f.setArguments(args);
            return f;
        }
        private LayoutInflater factory = null;
        /**
         * Prebuilt row views in the same order as GlobalVar._guadanItems, so an index here equals
         * the list position the adapter reports.
         */
        private List<View> m_jxcList = new ArrayList<View>();
        private JxcBaseAdapter adapter = null;
        /**
         * Builds every row off the main thread and attaches the adapter afterwards; doInBackground
         * returns only "okay", so the adapter branch in onPostExecute is the one taken.
         */
        private class LoadGuadanTask extends AsyncTask<String,Void,String> {
            protected void onPostExecute(String result) {
                if(result.compareTo("okay")==0)
                {
                    adapter = new JxcBaseAdapter();
                    setListAdapter(adapter);
                }
                Log.d("LoadGuadanTask","onPostExecute");

            }
            @Override
            protected String doInBackground(String... params) {
                String result = "okay";
                for(int i=0;i<GlobalVar._guadanItems.size();i++)
                {
                    GuaDanItem gditem = GlobalVar._guadanItems.get(i);
                    appendThisCItem(gditem);
                }
                return result;
            }
        }


        /**
         * Linear search on an exact number match; returns the first match, or null if no item has
         * that number, for example when the global list changed after the rows were built.
         */
        private GuaDanItem getGuadanItem(String number)
        {
            for(int i=0;i<GlobalVar._guadanItems.size();i++) {
                GuaDanItem item = GlobalVar._guadanItems.get(i);

                int compareResult = item.number.compareTo(number);
                if (compareResult == 0) {
                    return item;
                }
            }
            return null;
        }
        @Override
        public void onListItemClick (ListView l, View v, int position, long id)
        {
            // The tag is the bill number stored by appendThisCItem, which maps the tapped row back
            // to its item.
            String guadanNumber = v.getTag().toString();
            GuaDanItem gditem = getGuadanItem(guadanNumber);
            if(gditem!=null) {
                // The cast relies on the fragment being hosted by GuaDanForm, which is where
                // loadGuadanDatas places it.
                GuaDanForm mactivity = (GuaDanForm) getActivity();
                mactivity.finishSelectBill(gditem.number);
            }
            else
                super.onListItemClick(l,v,position,id);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
         }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            factory = LayoutInflater.from(getActivity());
            // Rows appear only once onPostExecute sets the adapter; until then the list view from
            // super.onCreateView has no adapter.
            LoadGuadanTask mTask = new LoadGuadanTask();
            mTask.execute();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        private void appendThisCItem(GuaDanItem item)
        {
            // Uses the factory assigned in onCreateView, so it must run after that; the five
            // columns hold number, time, formatted money, member name and info.
            View temp = factory.inflate(R.layout.five_value_aligen, null);
            temp.setTag(item.number);
            TextView tv = (TextView) temp.findViewById(R.id.tv_content1);
            tv.setText(item.number);

            tv = (TextView) temp.findViewById(R.id.tv_content2);
            tv.setText(item.time);
            tv = (TextView) temp.findViewById(R.id.tv_content3);
            tv.setText(GlobalVar.getSmartF(item.money));
            tv = (TextView) temp.findViewById(R.id.tv_content4);
            // Without a linked member the column is set to an empty string rather than left with
            // the layout's text.
            if(item.hyitem!=null)
                tv.setText(item.hyitem.getName());
            else
                tv.setText("");
            tv = (TextView) temp.findViewById(R.id.tv_content5);
            String info="";
            // Empty info leaves the column as an empty string.
            if(item.info.length()>0)
                info = item.info;
            tv.setText(info);

            m_jxcList.add(temp);
        }
        private class JxcBaseAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return m_jxcList.size();
            }

            @Override
            public View getItem(int position) {
                return m_jxcList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Returns the prebuilt row and ignores convertView, because each row already exists in
             * m_jxcList.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent)  {
                return m_jxcList.get(position);
            }
        }

    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guadan);
        setTitle("挂单列表");
        //创建交互返回箭头
        ActionBar mactionbar =getActionBar();
        int opts = mactionbar.getDisplayOptions();
        // XOR flips the DISPLAY_HOME_AS_UP bit of the current options and the mask limits the
        // change to that bit, so if the bit was 0 it becomes 1 and the up arrow shows.
        int changeBit = opts ^ ActionBar.DISPLAY_HOME_AS_UP;
        mactionbar.setDisplayOptions(changeBit,ActionBar.DISPLAY_HOME_AS_UP);

        loadGuadanDatas();

    }

    private void loadGuadanDatas()
    {
        cfragment = GuadanFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.contentfragment, cfragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int action_id = item.getItemId();
        // The up arrow closes the list without setting a result; the event still reaches super.
        if(action_id==android.R.id.home)
        {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void finishSelectBill(String guadannumber)
    {
            Intent mIntent = new Intent();
            mIntent.putExtra("number",guadannumber);
            // The caller receives result code 0x1003 with the bill number under the "number"
            // extra; finish then returns to it at once.
            GuaDanForm.this.setResult(0x1003, mIntent);
            GuaDanForm.this.finish();

    }
}
