/*
 * Lists the names of the goods types in GlobalVar._gtypesItems and lets the user add, rename or
 * delete a type through posts to a server page. A tap on a row opens a dialog whose first choice
 * renames and whose second choice deletes, and the add menu item asks for a new name. Each change
 * runs in an AsyncTask that posts a code field built from the action and the code string. When the
 * answer is accepted, the task updates GlobalVar._gtypesItems through inserted, renamed or
 * deleted, and then loadGoodsTypesDatas rebuilds namelist. The protected fields and hooks let a
 * subclass reuse this screen for a different list.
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
import com.dalradex.structs.GTypeItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;

public class GoodsTypeActivity extends SwyListActivity {
	protected ArrayAdapter<String> mAdapter = null;
	/**
	 * Names shown in the list, in the same order as GlobalVar._gtypesItems, so an index into
	 * namelist is also an index into that list for key().
	 */
	protected ArrayList<String> namelist = new ArrayList<String>();
	// what UnitActivity sets for its own list: the words, the page and the codes' ending
	protected String title = "商品分类", kind = "分类", code = "goodstype";
	protected String page = "http://203.0.113.10:8050/tablet-goods-page.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(title);
		ActionBar actionBar = this.getActionBar();
		int options = actionBar.getDisplayOptions();
		actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		getListView().setTextFilterEnabled(true);
		this.loadGoodsTypesDatas();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While the text filter is active the adapter position can differ from the
				// namelist index, so the item is looked up by name. With duplicate names, indexOf
				// returns the first, and the dialog acts on that entry.
				final int currentposition = namelist.indexOf(parent.getItemAtPosition(position));
				AlertDialog dialog = new AlertDialog.Builder(
						GoodsTypeActivity.this).setItems(
						R.array.show_delete_update3,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 of the dialog items renames and index 1 deletes; any
								// other index does nothing.
								if (which == 0)
									updateOneItem(currentposition);
								else if (1 == which)
									deleteOneItem(currentposition);
							}
						}).create();
				dialog.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void updateOneItem(int position) {
		// The key is taken before the dialog opens, so the request names the tapped item even if
		// the list is rebuilt meanwhile.
		final String key = key(position);
		final EditText et = new EditText(this);
		et.setText(this.namelist.get(position));
		new AlertDialog.Builder(this).setTitle("请输入" + kind + "名称").setView(et)
				.setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = et.getText().toString();
						// Special symbols are stripped before the emptiness check, so a name made
						// only of such symbols is dropped and no request is sent.
						name = GlobalVar.clearSpecialSymbols(name);
						if (name.isEmpty())
							return;
						new UpdateGTypeToServerTask(key, name)
								.execute();
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	private void deleteOneItem(int position) {
		final String key = key(position);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("你是否确定删除 [" + this.namelist.get(position) + "] 此" + kind + "?")
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new DelGTypeServerTask(key).execute();
							}
						}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	/**
	 * Rebuilt in full from GlobalVar after every accepted change, which keeps namelist aligned
	 * index for index with _gtypesItems.
	 */
	protected void loadGoodsTypesDatas() {
		this.namelist.clear();
		for (int i = 0; i < GlobalVar._gtypesItems.size(); i++) {
			GTypeItem t = GlobalVar._gtypesItems.get(i);
			String name = t.name;
			this.namelist.add(name);
		}
		mAdapter.notifyDataSetChanged();
	}

	/** The key a request names the item at position by: a type's number. */
	protected String key(int position) {
		return GlobalVar._gtypesItems.get(position).number;
	}

	/** The post field with the key of an update or delete. */
	protected String keyPost(String code, String key) {
		return "&number=" + key;
	}

	/** Adds the inserted item to the list; false when the answer tells a failure. */
	protected boolean inserted(String name, String result) {
		// The answer is taken as the number of the new type; a null or empty answer counts as a
		// failure and leaves the list unchanged.
		if (result == null || result.isEmpty())
			return false;
		GTypeItem item = new GTypeItem();
		item.name = name;
		item.number = result;
		item.parentid = -1;
		item.info = "";
		GlobalVar._gtypesItems.add(item);
		return true;
	}

	/**
	 * Looks the type up by its number in the global list and changes its name in place.
	 */
	protected void renamed(String key, String name) {
		GTypeItem t = PlatformFunc.getGTypeItem(key);
		t.name = name;
	}

	/**
	 * A number that is no longer found is ignored.
	 */
	protected void deleted(String key) {
		GTypeItem gti = PlatformFunc.getGTypeItem(key);
		if (gti != null)
			GlobalVar._gtypesItems.remove(gti);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.add_menu, menu);
		// Only the first item of the inflated menu is retitled with kind.
		menu.getItem(0).setTitle("添加" + kind);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.addtion_item:
			final EditText et = new EditText(this);
			new AlertDialog.Builder(this).setTitle("请输入" + kind + "名称").setView(et)
					.setIcon(R.drawable.a_content_new2)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = et.getText().toString();
							name = GlobalVar.clearSpecialSymbols(name);
							if (name.isEmpty())
								return;
							new InsertGTypeToServerTask(name).execute();
						}
					}).setNegativeButton("取消", null).setCancelable(false).show();
			// Returns true without calling super once the add dialog is shown; the home case goes
			// on to super after finish.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class InsertGTypeToServerTask extends
			AsyncTask<String, Void, String> {
		private String _name = "";

		public InsertGTypeToServerTask(String name) {
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(GoodsTypeActivity.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// the server answers with the number of the new type
			if (inserted(_name, result)) {
				loadGoodsTypesDatas();
			} else {
				Toast.makeText(GoodsTypeActivity.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String urlString = page;
			// With code set to goodstype, the body starts with code=insert-goodstype and then
			// carries the phone, the UTF-8 encoded name and an empty info field.
			String post = "code=insert-" + code;
			post += "&phone=" + GlobalVar.current_phone;
			post += "&name=" + GlobalVar.encodeUtf8(_name);
			post += "&info=";
			return WebPostAndroidWorker.doInBackground(urlString, post);
		}
	}

	private class UpdateGTypeToServerTask extends
			AsyncTask<String, Void, String> {
		private String _number = "";
		private String _name = "";

		public UpdateGTypeToServerTask(String number, String name) {
			_number = number;
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(GoodsTypeActivity.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Only an answer equal to success counts here, while the delete task accepts any
			// answer that contains success.
			if (result.compareTo("success") == 0) {
				renamed(_number, _name);
				loadGoodsTypesDatas();
			} else {
				Toast.makeText(GoodsTypeActivity.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String urlString = page;
			String post = "code=update-" + code;
			post += "&phone=" + GlobalVar.current_phone;
			// The key field comes from keyPost, so a subclass can name the item by a different
			// field.
			post += keyPost("update", _number);
			post += "&name=" + GlobalVar.encodeUtf8(_name);
			post += "&info=";
			return WebPostAndroidWorker.doInBackground(urlString, post);
		}
	}

	private class DelGTypeServerTask extends AsyncTask<String, Void, String> {
		private String _number = "";

		public DelGTypeServerTask(String number) {
			_number = number;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(GoodsTypeActivity.this,
					"正在删除数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// An answer containing quote means the type is still referenced by goods, and the user
			// is told to delete those goods first. Any other answer, including null, is shown as a
			// failure.
			if (result != null && result.contains("success")) {
				deleted(_number);
				loadGoodsTypesDatas();
			} else if (result != null && result.contains("quote")) {
				Toast.makeText(GoodsTypeActivity.this,
						"此分类有引用，请先删除其下的所有商品!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(GoodsTypeActivity.this, "数据删除失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String urlString = page;
			String post = "code=delete-" + code;
			post += "&phone=" + GlobalVar.current_phone;
			post += keyPost("delete", _number);
			return WebPostAndroidWorker.doInBackground(urlString, post);
		}
	}
}
