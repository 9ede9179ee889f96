/*
 * Lets the user pick one active goods item, filtered by a search key, and returns its number to
 * the caller. The activity hosts a GoodsFragment and replaces it with a fresh one on each search,
 * which restarts paging. The fragment scans GlobalVar._goodsItems in pages of up to 100 matches on
 * a background task and grows a list whose last row is a "load more" footer. Tapping a goods row
 * calls SelectThisGoods, which sets the result and finishes.
 */
package com.dalradex.business;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.structs.GoodsItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsSelecter extends SwyFragmentActivity
{
	private EditText etquerykey = null;
	/**
	 * Search key handed to each new fragment. It starts empty, and contains("") is true, so the
	 * first list shows every active item.
	 */
	private String _querykey = "";
	private GoodsFragment gfragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsselecter);
		setTitle("商品选择");
		ActionBar localActionBar = getActionBar();
		localActionBar.setDisplayOptions(localActionBar.getDisplayOptions() ^ 4, 4);
		
		etquerykey=this.findViewById(R.id.et_querykey);

		Button bt_search=findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_querykey=etquerykey.getText().toString();
				loadGTypesDatas();
			}
		});
		loadGTypesDatas();
	}

	private void loadGTypesDatas() {
		// Replacing the fragment discards the old page position and rows, so each search starts
		// scanning from index 0.
		gfragment = GoodsFragment.newInstance(_querykey);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.contentfragment, gfragment);
		transaction.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			hideKeyboard();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns result code 0x1001 with the chosen number under "goodsnumber".
	 */
	public void SelectThisGoods(String number) {
		hideKeyboard();
        Intent intent = new Intent();
        intent.putExtra("goodsnumber", number);
        setResult(0x1001, intent);
        finish();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				// Flag 2 is HIDE_NOT_ALWAYS.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
			}
		}
	}
	
    public static class GoodsFragment extends ListFragment
    {
		private LayoutInflater factory = null;
		private String querykey = "";
		/**
		 * Row views in display order. The last element is the "loadmore" footer until the scan
		 * reaches the end of the goods list.
		 */
		private List<View> m_jxcList 	= new ArrayList<View>();		
		private JxcBaseAdapter adapter = null;
		/**
		 * Index of the next goods item to examine. It persists across pages so each "load more"
		 * continues where the last scan stopped.
		 */
		private int loadposition = 0;
		/**
		 * Maximum number of matches taken per page.
		 */
		private int step = 100;
		private boolean loadcompleted = false;

		static GoodsFragment newInstance(String querykey) {
			GoodsFragment f = new GoodsFragment();
			Bundle args = new Bundle();
			args.putString("querykey", querykey);
			f.setArguments(args);
			return f;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            querykey = getArguments() != null ? getArguments().getString("querykey") : "";
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			factory = LayoutInflater.from(getActivity());
			// The footer has to exist before any item is added, because appendThisGItem inserts at
			// size - 1 to keep it last.
			appendLoadmoreItem();
			new LoadGoodsTask().execute();
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			
			// The footer's tag triggers another page unless the scan has finished. Any other tag
			// is a goods number and is returned to the activity.
			if (v.getTag().toString().compareTo("loadmore") == 0) {
				if(!loadcompleted) {
					new LoadGoodsTask().execute();
				}
			} else {
				((GoodsSelecter)getActivity()).SelectThisGoods(v.getTag().toString());
				super.onListItemClick(l, v, position, id);
			}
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
			 * Each row view is built once and kept in m_jxcList, so it is returned as is and
			 * convertView is ignored.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
		        return m_jxcList.get(position);
			}
		}
		
		private class LoadGoodsTask extends AsyncTask<String, Void, String> {
			private List<GoodsItem> _loaded = new ArrayList<GoodsItem>();
			private boolean _reachedend = false;

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(getActivity(), "正在加载...");
			}

			@Override
			protected void onPostExecute(String result) {
				// doInBackground always returns "okay", so this branch always runs.
				if (result.compareTo("okay") == 0) {
					for (GoodsItem gi : _loaded)
						appendThisGItem(gi);
					if (_reachedend) {
						loadcompleted = true;
						// Removes the footer once the scan is exhausted, so no further page can be
						// requested.
						m_jxcList.remove(m_jxcList.size() - 1);
					}
					// The adapter is attached on the first page and only notified on later pages.
					if (adapter == null) {
						adapter = new JxcBaseAdapter();
						setListAdapter(adapter);
						}
					else
						adapter.notifyDataSetChanged();
				}
				ProgressDialogUtil.dismiss();
				Log.d("LoadGoodsTask", "onPostExecute");
			}

			@Override
			protected String doInBackground(String... arg) {
				int step_count = 0;
				// Advances loadposition past every examined item, matching or not, and stops after
				// 100 matches. With 250 matches spread through the list, the pages hold 100, 100
				// and 50, and only the last sets the end flag. If the 100th match is the final
				// item, the end is reached on that same page.
				for (; loadposition < GlobalVar._goodsItems.size(); ) {
					GoodsItem gi = GlobalVar._goodsItems.get(loadposition++);
					if (gi.state ==1 && 
							(gi.name.contains(querykey) ||
									gi.barcode.contains(querykey) ||
									gi.helpcode.contains(querykey)) ) {
						_loaded.add(gi);
						step_count++;
						if (step_count == step) {
							break;
							}
						}
					}
					if (loadposition >= GlobalVar._goodsItems.size()) {
						_reachedend = true;
					}
				return "okay";
			}
		}

		private void appendThisGItem(GoodsItem gi) {
			View addview = factory.inflate(R.layout.three_value_aligen, null);
			addview.setTag(gi.number);
			TextView barcode = addview.findViewById(R.id.tv_content1);
			barcode.setText(gi.barcode);
			TextView fullname = addview.findViewById(R.id.tv_content2);
			fullname.setText(gi.name + ";" + gi.format);
			TextView stock = addview.findViewById(R.id.tv_content3);
			stock.setText(GlobalVar.getSmartF(gi.stock));
			if (1 != gi.state) {
				barcode.setTextColor(Color.RED);
				fullname.setTextColor(Color.RED);
				stock.setTextColor(Color.RED);
			}
			// Inserts before the footer so the footer stays the last row.
			m_jxcList.add(m_jxcList.size() - 1, addview);
		}
		
		private void appendLoadmoreItem() {
			View loadmorview = factory.inflate(R.layout.loadmore, null);
			loadmorview.setTag("loadmore");
			m_jxcList.add(loadmorview);
		}

    }
}
