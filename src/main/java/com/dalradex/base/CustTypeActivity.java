/*
 * Lists the customer categories held in GlobalVar._ctypesItems and lets the user add, rename or
 * delete them through a server page. loadCustTypesDatas rebuilds the visible name list from that
 * shared list, so positions in namelist are also indexes into _ctypesItems. Each change runs as an
 * AsyncTask that shows a progress dialog and posts a form-encoded request carrying the current
 * phone and an operation code. On the UI thread it then edits _ctypesItems and reloads the list,
 * or shows a toast on failure.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.dalradex.alipush.SwyListActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.CTypeItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;

public class CustTypeActivity extends SwyListActivity {

	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Holds names only, in the same order as GlobalVar._ctypesItems. The adapter wraps this list
	 * directly, so clearing and refilling it, then calling notifyDataSetChanged, redraws the view.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("客户分类");
		ActionBar actionBar = getActionBar();
		// XOR against the current options, with DISPLAY_HOME_AS_UP as the mask, flips only that
		// one flag from whatever state it had.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		getListView().setTextFilterEnabled(true);

		loadCustTypesDatas();

		// 更新
		getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// With text filtering on, the clicked position may refer to a filtered
						// view. The clicked name is therefore mapped back to its index in
						// namelist, which also indexes _ctypesItems. When names repeat, the first
						// match is chosen.
						final int currentposition = namelist.indexOf(parent.getItemAtPosition(position));
						// 删除和修改
						AlertDialog mapAddDialog = new AlertDialog.Builder(
								CustTypeActivity.this)
								.setItems(
										R.array.show_delete_update3,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Choice 0 of the dialog's item array renames and
												// choice 1 deletes. Any other choice does nothing.
												if (which == 0) {
													updateOneItem(currentposition);
												} else if (1 == which) {
													deleteOneItem(currentposition);
												}
											}
										}).create();
						mapAddDialog.show();
					}
				});

	}

	// insert-customertype
	// update-customertype
	// delete-customertype

	private void updateOneItem(int position) {
		// The item is captured when the dialog opens, so the request later uses that item's
		// number.
		final CTypeItem gtitem = GlobalVar._ctypesItems.get(position);
		final EditText et = new EditText(this);
		et.setText(gtitem.name);
		new AlertDialog.Builder(this).setTitle("请输入分类名称").setView(et)
				.setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = et.getText().toString();
						// Input is cleaned before the empty check, so text that cleaning reduces
						// to nothing is not sent.
						input = GlobalVar.clearSpecialSymbols(input);
						if (!input.isEmpty()) {
							new UpdateTypeToServerTask(gtitem.number, input)
									.execute();
						}
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	
	private void deleteOneItem(int position) {
		final CTypeItem gtitem = GlobalVar._ctypesItems.get(position);
		AlertDialog del_dialog = new AlertDialog.Builder(CustTypeActivity.this)
				.setTitle(
						"你是否确定删除 [" + namelist.get(position) + "] 此分类?")
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new DelTypeServerTask(gtitem.number).execute();
							}
						}).setNegativeButton(R.string.cancel, null).create();
		del_dialog.show();
	}
	

	/**
	 * Must be called after every change to _ctypesItems, because the adapter only sees namelist.
	 */
	private void loadCustTypesDatas() {
		namelist.clear();
		for (int i = 0; i < GlobalVar._ctypesItems.size(); i++) {
			String pname = GlobalVar._ctypesItems.get(i).name;
			namelist.add(pname);
		}
		mAdapter.notifyDataSetChanged();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		// Only the first inflated menu item is retitled.
		menu.getItem(0).setTitle("添加分类");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes the screen. The break then falls through to the superclass call.
			finish();
			break;
		case R.id.addtion_item:
			final EditText et = new EditText(this);
			new AlertDialog.Builder(this).setTitle("请输入分类名称").setView(et)
					.setIcon(R.drawable.a_content_new2)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String input = et.getText().toString();
							input = GlobalVar.clearSpecialSymbols(input);
							if (!input.isEmpty()) {
								new InsertTypeToServerTask(input).execute();
							}
						}
					}).setNegativeButton("取消", null).setCancelable(false)
					.show();
			// Returning true consumes the click, so the superclass never sees the add item.
			return true;
		default:
		}
		return super.onOptionsItemSelected(item);
	}


	// 向服务器上传更新
	private class UpdateTypeToServerTask extends
			AsyncTask<String, Void, String> {
		private String _number = "";
		private String _name = "";

		public UpdateTypeToServerTask(String number, String name) {
			_number = number;
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(CustTypeActivity.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Only an exact "success" reply counts. The item is looked up again by number and
			// renamed in place, so the shared list keeps its order.
			if (result.compareTo("success") == 0) {
				CTypeItem gi = PlatformFunc
						.getCTypeItem(_number);
				gi.name = _name;
				loadCustTypesDatas();
			} else {
				Toast.makeText(CustTypeActivity.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... ss) {

			String posturl = "http://203.0.113.10:8050/tablet-customer-page.aspx";
			// Only the name is passed through GlobalVar.encodeUtf8; phone and number are appended
			// as they are.
			String talk = "code=update-customertype&phone="
					+ GlobalVar.current_phone + "&number=" + _number + "&name="
					+ GlobalVar.encodeUtf8(_name);
			return WebPostAndroidWorker.doInBackground(posturl, talk);
		}
	}

	
	
	// insert-customertype
	// 向服务器上传新分类
	private class InsertTypeToServerTask extends
			AsyncTask<String, Void, String> {
		private String _name = "";

		public InsertTypeToServerTask(String name) {
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(CustTypeActivity.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Any non-empty reply is taken as the new category's number. The item is appended with
			// parentid -1 and empty info, so it shows last in the list.
			if (result != null && !result.isEmpty()) {
				CTypeItem gi= new CTypeItem();
				gi.name = _name;
				gi.number = result;
				gi.parentid = -1;
				gi.info="";
				GlobalVar._ctypesItems.add(gi);
				loadCustTypesDatas();
			} else {
				Toast.makeText(CustTypeActivity.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... ss) {

			String posturl = "http://203.0.113.10:8050/tablet-customer-page.aspx";
			String talk = "code=insert-customertype&phone="
					+ GlobalVar.current_phone + "&name="
					+ GlobalVar.encodeUtf8(_name);
			return WebPostAndroidWorker.doInBackground(posturl, talk);
		}
	}

	

	// 分类删除 phone 分类编号
	private class DelTypeServerTask extends AsyncTask<String, Void, String> {
		private String _number = "";

		public DelTypeServerTask(String number) {
			_number = number;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(CustTypeActivity.this,
					"正在删除数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			// Replies are matched by substring. "success" removes the local item. "quote" means
			// customers still use the category, so it is kept and the user is told to delete those
			// customers first. A null or any other reply counts as a failure.
			if (result != null && result.contains("success")) {
				CTypeItem gi = PlatformFunc.getCTypeItem(_number);
				// If the number is no longer found locally, nothing is removed, but the list is
				// still reloaded.
				if (gi != null) {
					GlobalVar._ctypesItems.remove(gi);
				}
				loadCustTypesDatas();
			} else if (result != null && result.contains("quote")) {
				Toast.makeText(CustTypeActivity.this,
						"此分类有引用，请先删除其下的所有客户!",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(CustTypeActivity.this, "数据删除失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... ss) {

			String posturl = "http://203.0.113.10:8050/tablet-customer-page.aspx";
			// Delete sends no name; the category is identified only by its number.
			String talk = "code=delete-customertype&phone="
					+ GlobalVar.current_phone + "&number=" + _number;
			return WebPostAndroidWorker.doInBackground(posturl, talk);
		}
	}
	
}
