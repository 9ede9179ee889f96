/*
 * Shows goods from the shared in-memory goods list, filtered by a goods-type tab and a search key,
 * and lets the user add, edit, delete, reprice, enable or disable them. The activity builds one
 * radio button per type, and each tab change or search replaces the content with a new
 * GoodsFragment carrying the type filter and key. The fragment scans GlobalVar._goodsItems in
 * background batches and keeps one prebuilt row view per shown item in m_jxcList, followed by a
 * "load more" row. Row actions post requests to the server. On success they update the shared
 * GoodsItem and then redraw its row in place.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.InputDataDialog;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.GoodsItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理商品;
 **/
public class GoodsManage extends SwyFragmentActivity {

	/**
	 * Fragment for one filter. Its paging cursor, row list and adapter are shared by the load
	 * task, the delete and update tasks, and the result handlers.
	 */
	public static class GoodsFragment extends ListFragment {
		/**
		 * Assigned in onCreateView. appendThisGItem and appendLoadmoreItem use it, so rows can
		 * only be built after onCreateView has run.
		 */
		private LayoutInflater factory = null;

		/**
		 * "all" disables the type filter. Any other value must equal an item's gtnumber, so ""
		 * matches only items whose gtnumber is also "".
		 */
		private String gtypenumber = "";
		private String querykey = "";

		/**
		 * Builds the fragment from its filter arguments. The activity uses this method so the
		 * filter is read back from the arguments in onCreate.
		 */
		static GoodsFragment newInstance(String gtnumber, String querykey) {
			GoodsFragment f = new GoodsFragment();
			Bundle args = new Bundle();
			args.putString("gtypenumber", gtnumber);
			args.putString("querykey", querykey);
			f.setArguments(args);
			return f;
		}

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
			// 创建并显示列表内容;
			factory = LayoutInflater.from(this.getActivity());
			// The load-more row goes in first. appendThisGItem then inserts items before it:
			// [loadmore] becomes [item, loadmore].
			appendLoadmoreItem();
			// Each time the view is created, loading continues from loadposition. The adapter is
			// attached only when the first batch finishes.
			new LoadGoodsTask().execute();
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Every row is tagged either with "loadmore" or with its goods number, so the tag
			// alone tells the two kinds apart.
			if (v.getTag().toString().compareTo("loadmore") == 0) {// 点击了加载更多;
				// After loading completes the load-more row has been removed. This check stops a
				// stale tap from starting another scan.
				if (!loadcompleted)
					new LoadGoodsTask().execute();
			} else {// 点击了某一项;
				// Looks the item up again by its number, so the menu acts on the current shared
				// GoodsItem rather than on the row's text.
				final GoodsItem gitem = PlatformFunc.getGoodsItem(v.getTag()
						.toString());
				if (gitem != null) {
					new AlertDialog.Builder(this.getActivity(),
							R.style.customDialog)
							.setTitle(gitem.name)
							.setItems(
									R.array.goodsmanage,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The index comes from the entries of
											// R.array.goodsmanage, so the case numbers must stay
											// in step with that array's order.
											switch (which) {
											default:
												break;
											case 0:
												// 修改;
											{
												// Opens the form in update mode. A successful edit
												// returns result code 0x1002 to onActivityResult
												// under request 0x1000.
												Intent aIntent = new Intent(
														GoodsFragment.this
																.getActivity(),
														AUGoodsActivity.class);
												aIntent.putExtra(
														"addorupdate", false);
												aIntent.putExtra("goodsnumber",
														gitem.number);
												startActivityForResult(aIntent,
														0x1000);
											}
												break;
											case 1:
												// 删除;
												new AlertDialog.Builder(
														GoodsFragment.this
																.getActivity())
														.setTitle(
																"你是否确定删除 ["
																		+ gitem.name
																		+ "] 此商品?")
														.setPositiveButton(
																R.string.delete,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// The delete request is sent only after the user
																		// confirms in this second dialog.
																		new DelGoodsFromServerTask(
																				gitem.number)
																				.execute();
																	}
																})
														.setNegativeButton(
																R.string.cancel,
																null).create()
														.show();
												break;
											case 2:
												// 零售价
												ShowChangeDataDlg(1,
														gitem.number,
														gitem.retailprice);
												break;
											case 3:
												// 批发价
												ShowChangeDataDlg(2,
														gitem.number,
														gitem.tradeprice);
												break;
											case 4:
												// 进货价
												if (!GlobalVar._login_administrator
														&& GlobalVar._power.goods_costbuy) {
													Toast.makeText(
															GoodsFragment.this
																	.getActivity(),
															"此员工无权限",
															Toast.LENGTH_LONG)
															.show();
													break;
												}
												ShowChangeDataDlg(3,
														gitem.number,
														gitem.buying_price);
												break;
											case 5:
												// 成本价
												if (!GlobalVar._login_administrator
														&& GlobalVar._power.goods_costbuy) {
													Toast.makeText(
															GoodsFragment.this
																	.getActivity(),
															"此员工无权限",
															Toast.LENGTH_LONG)
															.show();
													break;
												}
												ShowChangeDataDlg(4,
														gitem.number,
														gitem.cost_price);
												break;
											case 6:
												// 启用、停用;
											{
												// A state of 1 counts as enabled and any other value
												// as disabled, matching the red rows drawn by
												// appendThisGItem.
												String showststr = (1 == gitem.state) ? "是否停用此商品?"
														: "是否启用此商品?";
												new AlertDialog.Builder(
														GoodsFragment.this
																.getActivity(),
														AlertDialog.THEME_HOLO_LIGHT)
														.setTitle(
																"修改商品状态-"
																		+ gitem.name)
														.setMessage(
																showststr
																		+ "\n\n是否修改？")
														.setPositiveButton(
																R.string.btnstrok,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// The new state, 0 or 1, travels as the float
																		// payload with type 5 and is cast back to int when
																		// sent and stored.
																		new UpdateGoodsPriceStateTask(
																				5,
																				gitem.number,
																				(1 == gitem.state) ? 0
																						: 1)
																				.execute();
																	}
																})
														.setNegativeButton(
																R.string.cancel,
																null).create()
														.show();
											}
												break;
											case 7:
												// 进入查看详情界面;
											{
												// Opens the details screen for the item, keyed by
												// its goods number, without waiting for a result.
												Intent aIntent = new Intent(
														GoodsFragment.this
																.getActivity(),
														GoodsDetail.class);
												aIntent.putExtra("gnumber",
														gitem.number);
												startActivity(aIntent);
											}
												break;
											}
										}
									}).create().show();
				} else {
					super.onListItemClick(l, v, position, id);
				}
			}
		}

		/**
		 * Opens the form in add mode. When the list shows all types an empty type number is
		 * passed; otherwise the current tab's type number is passed.
		 */
		public void addNewGoods() {
			Intent aIntent = new Intent(getActivity(), AUGoodsActivity.class);
			aIntent.putExtra("addorupdate", true);
			if (gtypenumber.compareTo("all") == 0)
				aIntent.putExtra("gtypenumber", "");
			else
				aIntent.putExtra("gtypenumber", gtypenumber);
			startActivityForResult(aIntent, 0x1000);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 1、增加一个商品成功后,引发此函数并增加新商品信息到列表;
			// 2、修改一个商品成功后，引发列表刷新此商品信息;
			if (requestCode == 0x1000 && resultCode == 0x1001) {
				GoodsItem gitem = PlatformFunc.getGoodsItem(data
						.getStringExtra("goodsnumber"));
				if (gitem != null) {
					// 将其页面组件添加到当前列表中;
					boolean _shouldshow = false;
					// A new item is appended only if it matches the current type filter. The
					// search key is not checked here.
					if (gtypenumber.compareTo("all") == 0)
						_shouldshow = true;
					else if (gitem.gtnumber.compareTo(gtypenumber) == 0)
						_shouldshow = true;

					if (_shouldshow) {
						appendThisGItem(gitem);
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			} else if (requestCode == 0x1000 && resultCode == 0x1002) {
				GoodsItem gitem = PlatformFunc.getGoodsItem(data
						.getStringExtra("goodsnumber"));
				if (gitem != null) {
					refreshThisGItem(gitem);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			// Passed on so the base fragment also sees results it does not handle here.
			super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Builds one row from the item and inserts it at the end of the item rows.
		 */
		private void appendThisGItem(GoodsItem gitem) {
			View v1 = factory.inflate(R.layout.three_value_aligen, null);
			v1.setTag(gitem.number);
			TextView bar = ((TextView) v1.findViewById(R.id.tv_content1));
			bar.setText(gitem.barcode);
			TextView name = ((TextView) v1.findViewById(R.id.tv_content2));
			name.setText(gitem.name + ";" + gitem.format);
			TextView price = ((TextView) v1.findViewById(R.id.tv_content3));
			// Shows the retail and trade prices as raw float text, e.g. 12.5 and 10.0 become
			// "12.5/10.0".
			price.setText(gitem.retailprice + "/" + gitem.tradeprice);
			// Disabled items (state not 1) are drawn in red. Enabled rows keep the layout's
			// default colour.
			if (1 != gitem.state) {
				bar.setTextColor(Color.RED);
				name.setTextColor(Color.RED);
				price.setTextColor(Color.RED);
			}
			// While the load-more row exists it stays last. For example, with [a, b, loadmore] the
			// size is 3, so the new row goes in at index 2, giving [a, b, new, loadmore]. After
			// loading completes there is no such row and the item is appended.
			m_jxcList.add(loadcompleted ? m_jxcList.size() : m_jxcList.size() - 1, v1);
		}

		/**
		 * Updates only the first row whose tag equals the goods number. If the item is not loaded
		 * yet, nothing happens.
		 */
		private void refreshThisGItem(GoodsItem gitem) {
			for (View v : m_jxcList) {
				if (v.getTag().toString().compareTo(gitem.number) != 0)
					continue;
				TextView bar = ((TextView) v.findViewById(R.id.tv_content1));
				bar.setText(gitem.barcode);
				TextView name = ((TextView) v.findViewById(R.id.tv_content2));
				name.setText(gitem.name + ";" + gitem.format);
				TextView price = ((TextView) v.findViewById(R.id.tv_content3));
				price.setText(gitem.retailprice + "/" + gitem.tradeprice);

				// The colour is reset every time, so a row turns white again when its item is
				// re-enabled.
				int _alivecolor = Color.WHITE;
				if (1 != gitem.state)
					_alivecolor = Color.RED;
				bar.setTextColor(_alivecolor);
				name.setTextColor(_alivecolor);
				price.setTextColor(_alivecolor);
				break;
			}
		}

		/**
		 * Adds the tagged row that onListItemClick treats as the request for the next batch.
		 */
		private void appendLoadmoreItem() {
			View v1 = factory.inflate(R.layout.loadmore, null);
			v1.setTag("loadmore");
			m_jxcList.add(v1);
		}

		/**
		 * Serves the prebuilt row views as they are and ignores convertView, so every shown row
		 * stays in memory in m_jxcList.
		 */
		private class JxcBaseAdapter extends BaseAdapter {
			public int getCount() {
				return m_jxcList.size();
			}

			public View getItem(int position) {
				return m_jxcList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return m_jxcList.get(position);
			}
		}

		/**
		 * Loads the next batch of matches on a worker thread and adds their rows on the UI thread.
		 */
		private class LoadGoodsTask extends AsyncTask<String, Void, String> {
			private List<GoodsItem> _loaded = new ArrayList<GoodsItem>();
			private boolean _reachedend = false;

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(
						GoodsFragment.this.getActivity(), "正在加载...");
			}

			@Override
			protected void onPostExecute(String result) {
				// doInBackground always returns "okay", so this branch always runs.
				if (result.compareTo("okay") == 0) {
					for (GoodsItem gitem : _loaded)
						appendThisGItem(gitem);
					// Removes the last entry, which is the load-more row because appendThisGItem
					// always inserts before it.
					if (_reachedend) {
						loadcompleted = true;
						m_jxcList.remove(m_jxcList.size() - 1);
					}
					// The first batch creates and attaches the adapter. Later batches only refresh
					// it.
					if (adapter == null) {
						adapter = new JxcBaseAdapter();
						setListAdapter(adapter);
					} else
						adapter.notifyDataSetChanged();
				}
				ProgressDialogUtil.dismiss();
				Log.d("LoadGoodsTask", "onPostExecute");
			}

			@Override
			protected String doInBackground(String... arg0) {
				// Moves loadposition past every item it examines, match or not, and stops after
				// step matches. With 250 items, if the 100th match is at index 180, loadposition
				// ends at 181.
				int _loadcount = 0;
				if (gtypenumber.compareTo("all") == 0) {
					while (loadposition < GlobalVar._goodsItems.size()) {
						GoodsItem gitem = GlobalVar._goodsItems
								.get(loadposition++);
						// An item matches if its name, barcode or help code contains the key. An
						// empty key matches every item, since contains("") is true.
						if (gitem.name.contains(querykey)
								|| gitem.barcode.contains(querykey)
								|| gitem.helpcode.contains(querykey)) {
							_loaded.add(gitem);
							_loadcount++;
						}
						if (_loadcount == step)
							break;
					}
				} else {
					while (loadposition < GlobalVar._goodsItems.size()) {
						GoodsItem gitem = GlobalVar._goodsItems
								.get(loadposition++);
						if (gtypenumber.compareTo(gitem.gtnumber) == 0) {
							if (gitem.name.contains(querykey)
									|| gitem.barcode.contains(querykey)
									|| gitem.helpcode.contains(querykey)) {
								_loaded.add(gitem);
								_loadcount++;
							}
						}
						if (_loadcount == step)
							break;
					}
				}

				// The end is flagged only when the cursor reaches the end of the list. If a batch
				// stops early and no matches remain, the next tap loads nothing and then removes
				// the load-more row.
				if (loadposition >= GlobalVar._goodsItems.size()) {
					_reachedend = true;
				}
				return "okay";
			}
		}

		/**
		 * Asks the server to delete one goods item. On success it removes the item from the shared
		 * list and from the rows.
		 */
		private class DelGoodsFromServerTask extends
				AsyncTask<Void, Void, String> {
			private String _gnumber = "";

			public DelGoodsFromServerTask(String gnumber) {
				this._gnumber = gnumber;
			}

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(
						GoodsFragment.this.getActivity(), "正在删除数据...");
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				// A null or empty reply counts as a failed request. Any non-empty reply other than
				// "success" is shown as the item being referenced elsewhere.
				if (result != null && !result.isEmpty()) {
					if (result.compareTo("success") == 0) {
						GoodsItem gitem = PlatformFunc
								.getGoodsItem(this._gnumber);
						if (gitem != null) {
							// Moves the cursor back when the removed item lay before it. For
							// example, with loadposition 100 and the item at index 40 removed, the
							// cursor becomes 99 and the item that was at index 100 is not skipped.
							int _idx = GlobalVar._goodsItems.indexOf(gitem);
							if (_idx >= 0 && _idx < loadposition)
								loadposition--;
							GlobalVar._goodsItems.remove(gitem);
							// 同步显示界面;
							for (View v : m_jxcList) {
								if (v.getTag().toString()
										.compareTo(_gnumber) == 0) {
									// The loop breaks right after removing the row, so the
									// for-each never continues over the changed list.
									m_jxcList.remove(v);
									break;
								}
							}
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					} else if (GoodsFragment.this.getActivity() != null) {
						Toast.makeText(GoodsFragment.this.getActivity(),
								"此数据有引用，不能删除!", Toast.LENGTH_LONG).show();
					}
				} else if (GoodsFragment.this.getActivity() != null) {
					Toast.makeText(GoodsFragment.this.getActivity(), "数据删除失败?",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String doInBackground(Void... arg0) {
				// The request is a form-encoded body: the action code, the current phone and the
				// goods number.
				String postData = "code=delete-goods&phone="
						+ GlobalVar.current_phone + "&number=" + this._gnumber;
				return WebPostAndroidWorker.doInBackground(
						"http://203.0.113.10:8050/tablet-goods-page.aspx",
						postData);
			}
		}

		/**
		 * 修改零售价、批发价、进货价、成本价、状态;
		 **/
		private class UpdateGoodsPriceStateTask extends
				AsyncTask<Void, Void, String> {
			/**
			 * Type 1 is retail price, 2 trade price, 3 purchase price, 4 cost price and 5 state.
			 * The same codes drive both the request and the local update.
			 */
			private int _type = 0;
			private String _gnumber = "";
			/**
			 * Holds either a price or, for type 5, the state as 0 or 1.
			 */
			private float _newdata = 0;

			public UpdateGoodsPriceStateTask(int type, String gnumber,
					float newdata) {
				this._type = type;
				this._gnumber = gnumber;
				this._newdata = newdata;
			}

			@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(
						GoodsFragment.this.getActivity(), "正在请求...");
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				// Any reply that contains "success" counts as success.
				if (result != null && result.contains("success")) {
					GoodsItem gitem = PlatformFunc
							.getGoodsItem(this._gnumber);
					// Changes the shared GoodsItem itself, so GlobalVar._goodsItems holds the new
					// value without reloading.
					if (1 == this._type)// 零售
						gitem.retailprice = this._newdata;
					if (2 == this._type)// 批发
						gitem.tradeprice = this._newdata;
					if (3 == this._type)// 进货
						gitem.buying_price = this._newdata;
					if (4 == this._type)// 成本
						gitem.cost_price = this._newdata;
					if (5 == this._type)// 状态
						gitem.state = (int) this._newdata;
					refreshThisGItem(gitem);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(GoodsFragment.this.getActivity(), "请求失败?",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected String doInBackground(Void... arg0) {
				// Phone and number are always sent. The type then appends the action code and the
				// matching field name with its new value.
				String postData = "phone=" + GlobalVar.current_phone
						+ "&number=" + _gnumber;
				if (1 == this._type)// 零售价
					postData += "&code=update-goods-retailprice&retailprice="
							+ this._newdata;
				if (2 == this._type)// 批发价
					postData += "&code=update-goods-tradeprice&tradeprice="
							+ this._newdata;
				if (3 == this._type)// 进货价
					postData += "&code=update-goods-buyingprice&buyingprice="
							+ this._newdata;
				if (4 == this._type)// 成本
					postData += "&code=update-goods-costprice&costprice="
							+ this._newdata;
				if (5 == this._type)// 状态更改
					postData += "&code=update-goods-state&state="
							+ (int) this._newdata;

				return WebPostAndroidWorker.doInBackground(
						"http://203.0.113.10:8050/tablet-goods-page.aspx",
						postData);
			}
		}

		/**
		 * Created by the first LoadGoodsTask. Code that runs before that checks it for null.
		 */
		private JxcBaseAdapter adapter = null;
		/**
		 * Row views in display order, with the load-more row last until every item has been
		 * scanned.
		 */
		private List<View> m_jxcList = new ArrayList<View>();
		/**
		 * Index into GlobalVar._goodsItems of the next item not yet examined. The delete task
		 * lowers it when an earlier item is removed.
		 */
		private int loadposition = 0;
		/**
		 * Maximum number of matches added per batch.
		 */
		private int step = 100;
		/**
		 * Set once the scan reaches the end of the list. From then on appendThisGItem appends rows
		 * at the end.
		 */
		private boolean loadcompleted = false;

		/**
		 * Asks for a new price for type 1 to 4. The dialog is prefilled with the old value,
		 * formatted by GlobalVar.getSmartF, and a valid entry starts UpdateGoodsPriceStateTask.
		 */
		private void ShowChangeDataDlg(final int type, final String gnumber,
				final float olddata) {
			String title = "";
			if (4 == type)
				title = "输入新的成本价";
			else if (3 == type)
				title = "输入新的进货价";
			else if (2 == type)
				title = "输入新的批发价";
			else if (1 == type)
				title = "输入新的零售价";

			InputDataDialog dialog = new InputDataDialog();
			dialog.setInputOkListener(new InputDataDialog.OnInputOkListener() {
				@Override
				public void onInputData(String text) {
					// Empty input is ignored. Negative values are refused with a toast, while zero
					// is accepted.
					if (text.length() > 0) {
						float _newdata = Float.parseFloat(text);
						if (_newdata >= 0) {
							new UpdateGoodsPriceStateTask(type, gnumber,
									_newdata).execute();
						} else
							Toast.makeText(GoodsFragment.this.getActivity(),
									"输入数据必须大于等于0", Toast.LENGTH_LONG).show();
					}
				}
			});
			dialog.Begin(getActivity(), title, 1,
					GlobalVar.getSmartF(olddata));
		}
	}

	/**
	 * Sets up the header row, the type tabs and the search button. Building the tabs at the end
	 * triggers the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.goodsmanage);
		this.setTitle("商品管理");
		// The XOR flips the DISPLAY_HOME_AS_UP bit and the mask limits the change to that bit, so
		// an action bar without the up arrow gets it.
		getActionBar().setDisplayOptions(
				getActionBar().getDisplayOptions()
						^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);

		// The header reuses the row layout's three column ids, so the titles line up with the
		// barcode, name and price columns.
		TextView hname = ((TextView) this.findViewById(R.id.tv_content1));
		hname.setTextColor(this.getResources().getColor(R.color.yellow));
		hname.setText("条码");
		hname = ((TextView) this.findViewById(R.id.tv_content2));
		hname.setTextColor(this.getResources().getColor(R.color.yellow));
		hname.setText("商品名称及规格");
		hname = ((TextView) this.findViewById(R.id.tv_content3));
		hname.setTextColor(this.getResources().getColor(R.color.yellow));
		hname.setText("零售价/批发价");

		// 添加项目列表
		radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Radio ids equal the tab index. Reloading only on a real change avoids
						// replacing the fragment when the same id is reported again.
						if (_currentitemindex != checkedId) {
							_currentitemindex = checkedId;
							loadGTypesDatas();// 装载商品信息;
						}
					}
				});
		etquerykey = ((EditText) this.findViewById(R.id.et_querykey));
		Button btnqureykey = ((Button) this.findViewById(R.id.bt_search));
		btnqureykey.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search applies to the tab that is currently selected.
				_querykey = etquerykey.getText().toString();
				loadGTypesDatas();// 装载商品信息;
			}
		});
		showGtypeItems();
	}

	// 装载已有的项目
	private void showGtypeItems() {
		// 创建标签
		radioGroup.removeAllViews();

		// Id 0 is every type, id 1 is the empty type number, and id i+2 is the i-th entry of
		// GlobalVar._gtypesItems. loadGTypesDatas maps the ids back the same way.
		createoneradiobutton(0, "全部");
		createoneradiobutton(1, "默认");
		for (int i = 0; i < GlobalVar._gtypesItems.size(); i++) {
			createoneradiobutton(i + 2, GlobalVar._gtypesItems.get(i).name);
		}
		// Because _currentitemindex starts at -1, check(0) fires the listener and loads the "all"
		// tab the first time.
		radioGroup.clearCheck();
		radioGroup.check(0);
	}

	private void createoneradiobutton(int index, String text) {
		RadioButton radioButton = (RadioButton) LayoutInflater.from(this)
				.inflate(R.layout.radiobutton, null);
		radioButton.setId(index);
		radioButton.setText(text);
		// 设置RadioButton布局参数
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		// 将RadioButton组件加入RadioGroup容器中
		radioGroup.addView(radioButton, lp);
	}

	/**
	 * Turns the selected tab into a type filter: index 0 gives "all", 1 gives "", and n ≥ 2 gives
	 * the number of type n-2.
	 */
	private void loadGTypesDatas() {
		Log.d("loadgtypesdatas", "now load : " + _currentitemindex);

		String _gnumber = "";
		if (_currentitemindex == 1)
			_gnumber = "";
		else if (_currentitemindex > 1)
			_gnumber = GlobalVar._gtypesItems.get(_currentitemindex - 2).number;
		else
			_gnumber = "all";
		// A new fragment each time resets the paging cursor and the rows. The reference is kept so
		// the add menu reaches the fragment being shown.
		gfragment = GoodsFragment.newInstance(_gnumber, _querykey);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contentfragment, gfragment);
		ft.commit();
	}

	// 显示“添加”按钮;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		menu.getItem(0).setTitle("添加新商品");
		return super.onCreateOptionsMenu(menu);
	}

	private GoodsFragment gfragment = null;

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		// Adding is handed to the current fragment so it can pass its type number and receive the
		// result. Returning true consumes the event.
		case R.id.addtion_item: {
			if (gfragment != null)
				gfragment.addNewGoods();
		}
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private EditText etquerykey = null;
	// Radio按钮组
	private RadioGroup radioGroup = null;

	/**
	 * -1 matches no tab id, so the first tab check always counts as a change.
	 */
	private int _currentitemindex = -1;

	/**
	 * The search key given to each new fragment. It is updated only when the search button is
	 * pressed.
	 */
	private String _querykey = "";
}
