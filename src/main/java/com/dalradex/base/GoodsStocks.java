/*
 * Shows the stock list of the goods held in GlobalVar._goodsItems. The list is filtered by goods
 * type, by a search key and by an optional hide-zero-stock switch, and it is sorted by stock once
 * a sort button is chosen. Every change of type, key, switch or sort goes through loadGTypesDatas,
 * which builds a fresh GoodsFragment for the chosen type and key and recomputes the summary line
 * with tongjiKuchunTotal. The fragment reads the static _hidezerogoods and _sorttype while it
 * builds its list, so both must be set before loadGTypesDatas runs. Rows appear in pages of up to
 * 100 matches, and a click on the trailing load-more row fetches the next page.
 */
package com.dalradex.base;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.structs.GoodsItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsStocks extends SwyFragmentActivity {
	private EditText etquerykey = null;
	private RadioGroup radioGroup = null;

	/**
	 * Id of the checked type radio button, -1 until showGtypeItems checks id 0. Id 0 means all
	 * types, id 1 the default type, and id i+2 the type at index i of GlobalVar._gtypesItems.
	 */
	private int _currentitemindex = -1;
	/**
	 * Search key used on the next reload; it is copied from the edit box only when the search
	 * button is pressed, so typing alone changes nothing.
	 */
	private String _querykey = "";
	private GoodsFragment gfragment = null;

	/**
	 * Static so that GoodsFragment and its loader can read them; onCreate resets both, so each new
	 * screen starts unsorted with zero-stock goods shown.
	 */
	public static boolean _hidezerogoods = false;
	public static int _sorttype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_hidezerogoods = false;
		_sorttype = 0;
		setContentView(R.layout.goodsstocks);
		this.setTitle("商品库存");
		ActionBar actionBar = this.getActionBar();
		int options = actionBar.getDisplayOptions();
		actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);

		((CheckBox) findViewById(R.id.ck_hidezerostock))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						_hidezerogoods = isChecked;
						loadGTypesDatas();
					}

				});

		((RadioGroup) findViewById(R.id.rg_sort))
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the ascending button sets descending order.
						if (checkedId == R.id.rb_upsort)
							_sorttype = 1;
						else
							_sorttype = -1;
						loadGTypesDatas();
					}
				});

		TextView someinfo = (TextView) findViewById(R.id.tv_content1);
		someinfo.setTextColor(getResources().getColor(R.color.yellow));
		someinfo.setText("条码");
		someinfo = (TextView) findViewById(R.id.tv_content2);
		someinfo.setTextColor(getResources().getColor(R.color.yellow));
		someinfo.setText("商品名称及规格");
		someinfo = (TextView) findViewById(R.id.tv_content3);
		someinfo.setTextColor(getResources().getColor(R.color.yellow));
		someinfo.setText("库存量");

		radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The guard skips a reload when the same id is reported again. The clearCheck in
				// showGtypeItems reports -1, which equals the starting index, so only the later
				// check(0) triggers the first load.
				if (_currentitemindex != checkedId) {
					_currentitemindex = checkedId;
					loadGTypesDatas();
				}
			}
		});
		etquerykey = (EditText) findViewById(R.id.et_querykey);
		((Button) findViewById(R.id.bt_search))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						_querykey = etquerykey.getText().toString();
						loadGTypesDatas();
					}
				});
		// Building the type buttons and checking id 0 is what performs the first load of the list.
		this.showGtypeItems();
	}

	private void showGtypeItems() {
		this.radioGroup.removeAllViews();
		// Ids 0 and 1 are reserved for all types and the default type, so the types from GlobalVar
		// start at 2; loadGTypesDatas subtracts 2 to get back the list index.
		this.createoneradiobutton(0, "全部");
		this.createoneradiobutton(1, "默认");
		for (int i = 0; i < GlobalVar._gtypesItems.size(); i++) {
			this.createoneradiobutton(i + 2, GlobalVar._gtypesItems.get(i).name);
		}
		this.radioGroup.clearCheck();
		this.radioGroup.check(0);
	}

	private void createoneradiobutton(int id, String text) {
		RadioButton radioButton = (RadioButton) LayoutInflater.from(this)
				.inflate(R.layout.radiobutton, null);
		// The id is the caller's index, not a generated view id, so the group's checked id
		// directly gives the category.
		radioButton.setId(id);
		radioButton.setText(text);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton, params);
	}

	private void loadGTypesDatas() {
		Log.d("loadgtypesdatas", "now load : " + _currentitemindex);
		String _currentgtypenumber = "";
		// Example: checked id 3 selects GlobalVar._gtypesItems.get(1).number. Id 1 gives an empty
		// number, which the fragment matches against goods whose gtnumber is empty. Id 0 and the
		// starting -1 give the marker all, which skips the type test.
		if (_currentitemindex == 1)
			_currentgtypenumber = "";
		else if (_currentitemindex > 1)
			_currentgtypenumber = GlobalVar._gtypesItems
					.get(_currentitemindex - 2).number;
		else
			_currentgtypenumber = "all";
		// A new fragment replaces the old one on every reload, so paging state, loaded rows and
		// sort order start over instead of being updated in place.
		gfragment = GoodsFragment.newInstance(_currentgtypenumber, _querykey);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.contentfragment, gfragment);
		trans.commit();
		// The totals are computed here on the UI thread over the whole matching set, not just over
		// the rows the fragment has paged in so far.
		this.tongjiKuchunTotal(_currentgtypenumber, this._querykey);
	}

	/**
	 * List of goods rows for one type and search key, both read from the fragment arguments.
	 * m_jxcList holds prebuilt row views with a load-more footer kept last. Each LoadGoodsTask
	 * scans goodslist from loadposition and inserts up to step matches before the footer.
	 */
	public static class GoodsFragment extends ListFragment {
		private LayoutInflater factory = null;
		private String gtypenumber = "";
		private String querykey = "";
		private List<View> m_jxcList = new ArrayList<View>();
		private JxcBaseAdapter adapter = null;
		private int loadposition = 0;
		/**
		 * Maximum matches added per load; the scan stops once this many are found, leaving
		 * loadposition just after the last match.
		 */
		private int step = 100;
		/**
		 * Set once the scan has passed the end of goodslist; from then on clicks on the footer are
		 * ignored, and the footer itself is removed.
		 */
		private boolean loadcompleted = false;
		private List<GoodsItem> goodslist = new ArrayList<GoodsItem>();

		static GoodsFragment newInstance(String number, String qkey) {
			GoodsFragment f = new GoodsFragment();
			Bundle args = new Bundle();
			args.putString("gtypenumber", number);
			args.putString("querykey", qkey);
			f.setArguments(args);
			return f;
		}

		// check data and fill form,do not create ui inthis method
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			gtypenumber = getArguments() != null ? getArguments().getString(
					"gtypenumber") : "";
			querykey = getArguments() != null ? getArguments().getString(
					"querykey") : "";
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			factory = LayoutInflater.from(this.getActivity());
			// Copies the global goods list so that sorting here does not reorder
			// GlobalVar._goodsItems; a _sorttype of 0 keeps the global order.
			this.goodslist.addAll(GlobalVar._goodsItems);
			if (1 == GoodsStocks._sorttype)
				Collections.sort(this.goodslist, new UperComparator());
			else if (-1 == GoodsStocks._sorttype)
				Collections.sort(this.goodslist, new DownComparator());
			// The footer is added first so that appendThisGItem can always insert at size - 1,
			// just before it.
			this.appendLoadmoreItem();
			// The first page loads at once; setListAdapter is only called when that load finishes.
			new LoadGoodsTask().execute();
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Rows are told apart by their tag. The footer carries loadmore, and each goods row
			// carries its goods number, which is looked up again to open the detail screen.
			if (v.getTag().toString().compareTo("loadmore") == 0) {
				if (!this.loadcompleted) {
					new LoadGoodsTask().execute();
				}
			} else {
				GoodsItem gitem = PlatformFunc.getGoodsItem(v.getTag()
						.toString());
				if (null != gitem) {
					Intent intent = new Intent(getActivity(), GoodsDetail.class);
					intent.putExtra("gnumber", gitem.number);
					startActivity(intent);
				} else
					super.onListItemClick(l, v, position, id);
			}
		}

		private void appendThisGItem(GoodsItem gi) {
			View v = factory.inflate(R.layout.three_value_aligen, null);
			v.setTag(gi.number);
			TextView someinfo = (TextView) v.findViewById(R.id.tv_content1);
			someinfo.setText(gi.barcode);
			someinfo = (TextView) v.findViewById(R.id.tv_content2);
			someinfo.setText(gi.name + ";" + gi.format);
			someinfo = (TextView) v.findViewById(R.id.tv_content3);
			someinfo.setText(GlobalVar.getSmartF(gi.stock) + " "
					+ gi.unit);
			// Goods whose state is not 1 are shown with all three columns in red.
			if (1 != gi.state) {
				((TextView) v.findViewById(R.id.tv_content1))
						.setTextColor(Color.RED);
				((TextView) v.findViewById(R.id.tv_content2))
						.setTextColor(Color.RED);
				((TextView) v.findViewById(R.id.tv_content3))
						.setTextColor(Color.RED);
			}
			// Inserting at size - 1 keeps the footer last. With the footer and 2 goods rows
			// already present, the next row goes to index 2 and the footer moves to index 3.
			this.m_jxcList.add(m_jxcList.size() - 1, v);
		}

		// 这里是增加最后一行加载更多
		private void appendLoadmoreItem() {
			View view = factory.inflate(R.layout.loadmore, null);
			view.setTag("loadmore");
			m_jxcList.add(view);
		}

		private class LoadGoodsTask extends AsyncTask<String, Void, String> {
			/**
			 * Matches found by this run. They are filled on the background thread and only turned
			 * into views in onPostExecute on the UI thread.
			 */
			private List<GoodsItem> _loaded = new ArrayList<GoodsItem>();
			private boolean _reachedend = false;

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(GoodsFragment.this
						.getActivity(), "正在加载...");
			}

			@Override
			protected void onPostExecute(String result) {
				if (result.compareTo("okay") == 0) {
					for (GoodsItem p : _loaded)
						appendThisGItem(p);
					// Once the end is reached the footer is dropped, so the last page has no
					// load-more row.
					if (_reachedend) {
						loadcompleted = true;
						// 尾部的加载更多去除最后一个元素的
						m_jxcList.remove(m_jxcList.size() - 1);
					}
					// The adapter is created on the first completed load; later loads only notify
					// it, because it reads m_jxcList directly.
					if (adapter == null) {
						adapter = new JxcBaseAdapter();
						setListAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				ProgressDialogUtil.dismiss();
				Log.d("LoadGoodsTask", "onPostExecute");
			}

			@Override
			protected String doInBackground(String... params) {
				// 由于使用的是加载更多采用追加数据行方式，此处直接操作goodslist
				int nowloadedcount = 0;
				// The all marker skips the type test; otherwise only goods whose gtnumber equals
				// gtypenumber count. A zero-stock item is skipped only while hiding is on. An
				// empty query key matches every item, because contains of an empty string is true.
				if (gtypenumber.compareTo("all") == 0) {
					while (loadposition < goodslist.size()) {
						GoodsItem p = goodslist.get(loadposition++);
						if (_hidezerogoods && p.stock == 0f)
							continue;
						boolean cc1 = p.name.contains(querykey);
						boolean cc2 = p.barcode.contains(querykey);
						boolean cc3 = p.helpcode.contains(querykey);
						if (cc1 || cc2 || cc3) {
							_loaded.add(p);
							nowloadedcount++;
							if (nowloadedcount == step)
								break;
						}
					}
				} else {
					while (loadposition < goodslist.size()) {
						GoodsItem p = goodslist.get(loadposition++);
						int cc = gtypenumber.compareTo(p.gtnumber);
						if (0 == cc) {
							if (_hidezerogoods && p.stock == 0f)
								continue;
							boolean cc1 = p.name.contains(querykey);
							boolean cc2 = p.barcode.contains(querykey);
							boolean cc3 = p.helpcode.contains(querykey);
							if (cc1 || cc2 || cc3) {
								_loaded.add(p);
								nowloadedcount++;
								if (nowloadedcount == step)
									break;
							}
						}
					}
				}
				// The end flag also becomes true when the 100th match was the last item. If
				// unscanned items remain but none of them match, the next run adds nothing and
				// then sets the flag.
				if (loadposition >= goodslist.size()) {
					_reachedend = true;
				}
				// The result is always okay, so onPostExecute always appends whatever was found.
				return "okay";
			}
		}

		// 结果列表适配器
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// getView ignores convertView and returns the stored view for the position, so the
				// view of every row stays in memory.
				return m_jxcList.get(position);
			}
		}

		/**
		 * Orders by stock ascending, comparing the values as Double; DownComparator swaps the
		 * operands to get descending order.
		 */
		class UperComparator implements Comparator<GoodsItem> {
			@Override
			public int compare(GoodsItem lhs, GoodsItem rhs) {
				Double l = Double.valueOf(lhs.stock);
				Double r = Double.valueOf(rhs.stock);
				return l.compareTo(r);
			}
		}

		class DownComparator implements Comparator<GoodsItem> {
			@Override
			public int compare(GoodsItem lhs, GoodsItem rhs) {
				Double l = Double.valueOf(lhs.stock);
				Double r = Double.valueOf(rhs.stock);
				return r.compareTo(l);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Counts the matching goods and sums their stock and their stock times cost price. It applies
	 * the same type, hide-zero and query rules as the fragment loader, but over the unsorted
	 * global list. Example: with hiding on, goods of stock 3 at cost 2.5 and of stock 0 at cost 9
	 * give count 1, total stock 3 and amount 7.5.
	 */
	private void tongjiKuchunTotal(String gtypenumber, String querykey) {
		int totalcount = 0;
		float stockcount = 0f;
		float totalamount = 0f;
		int cc = gtypenumber.compareTo("all");
		if (cc == 0) {
			for (GoodsItem item : GlobalVar._goodsItems) {
				if (_hidezerogoods && item.stock == 0f)
					continue;
				boolean cc1 = item.name.contains(querykey);
				boolean cc2 = item.barcode.contains(querykey);
				boolean cc3 = item.helpcode.contains(querykey);
				if (!(cc1 || cc2 || cc3))
					continue;
				totalcount++;
				stockcount += item.stock;
				totalamount += item.stock * item.cost_price;
			}
		} else {
			for (GoodsItem item : GlobalVar._goodsItems) {
				if (gtypenumber.compareTo(item.gtnumber) != 0)
					continue;
				if (_hidezerogoods && item.stock == 0f)
					continue;
				boolean cc1 = item.name.contains(querykey);
				boolean cc2 = item.barcode.contains(querykey);
				boolean cc3 = item.helpcode.contains(querykey);
				if (!(cc1 || cc2 || cc3))
					continue;
				totalcount++;
				stockcount += item.stock;
				totalamount += item.stock * item.cost_price;
			}
		}

		TextView someinfo = (TextView) findViewById(R.id.tv_total);
		someinfo.setText("商品数量："
				+ GlobalVar.getSmartF(totalcount)
				+ "；库存总量："
				+ GlobalVar.getSmartF(stockcount)
				+ "；库存总金额："
				+ GlobalVar.getSmartF(totalamount));
	}
}
