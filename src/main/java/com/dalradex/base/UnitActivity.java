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
import com.dalradex.structs.UnitItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;

public class UnitActivity extends SwyListActivity {
	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("单位");
		ActionBar actionBar = this.getActionBar();
		int options = actionBar.getDisplayOptions();
		actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);
		getListView().setTextFilterEnabled(true);
		this.loadUnitsDatas();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int currentposition, long id) {
				AlertDialog dialog = new AlertDialog.Builder(
						UnitActivity.this).setItems(
						R.array.show_delete_update3,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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

	private void updateOneItem(int position) {
		final UnitItem uitem = GlobalVar._unitItems.get(position);
		final EditText et = new EditText(this);
		et.setText(uitem.name);
		new AlertDialog.Builder(this).setTitle("请输入单位名称").setView(et)
				.setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = et.getText().toString();
						name = GlobalVar.clearSpecialSymbols(name);
						if (name.isEmpty())
							return;
						new UpdateUnitToServerTask(uitem.name, name).execute();
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	private void deleteOneItem(int position) {
		final UnitItem uitem = GlobalVar._unitItems.get(position);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("你是否确定删除 [" + this.namelist.get(position) + "] 此单位?")
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new DelUnitServerTask(uitem.name).execute();
							}
						}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	private void loadUnitsDatas() {
		this.namelist.clear();
		for (int i = 0; i < GlobalVar._unitItems.size(); i++) {
			this.namelist.add(GlobalVar._unitItems.get(i).name);
		}
		mAdapter.notifyDataSetChanged();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.add_menu, menu);
		menu.getItem(0).setTitle("添加单位");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.addtion_item:
			final EditText et = new EditText(this);
			new AlertDialog.Builder(this).setTitle("请输入单位名称").setView(et)
					.setIcon(R.drawable.a_content_new2)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = et.getText().toString();
							name = GlobalVar.clearSpecialSymbols(name);
							if (name.isEmpty())
								return;
							new InsertUnitToServerTask(name).execute();
						}
					}).setNegativeButton("取消", null).setCancelable(false).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class InsertUnitToServerTask extends
			AsyncTask<String, Void, String> {
		private String _name = "";

		public InsertUnitToServerTask(String name) {
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(UnitActivity.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// units are keyed by name: the server answers success
			if (result != null && result.compareTo("success") == 0) {
				UnitItem item = new UnitItem();
				item.name = _name;
				GlobalVar._unitItems.add(item);
				loadUnitsDatas();
			} else {
				Toast.makeText(UnitActivity.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String post = "code=insert-unit";
			post += "&phone=" + GlobalVar.current_phone;
			post += "&name=" + GlobalVar.decodeUtf8(_name);
			post += "&info=";
			return WebPostAndroidWorker.doInBackground(
					WebPostAndroidWorker.weburl_unit_page, post);
		}
	}

	private class UpdateUnitToServerTask extends
			AsyncTask<String, Void, String> {
		private String _oldname = "";
		private String _name = "";

		public UpdateUnitToServerTask(String oldname, String name) {
			_oldname = oldname;
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(UnitActivity.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (result != null && result.compareTo("success") == 0) {
				UnitItem u = PlatformFunc.getUnitItem(_oldname);
				u.name = _name;
				loadUnitsDatas();
			} else {
				Toast.makeText(UnitActivity.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String post = "code=update-unit";
			post += "&phone=" + GlobalVar.current_phone;
			post += "&oldname=" + GlobalVar.decodeUtf8(_oldname);
			post += "&name=" + GlobalVar.decodeUtf8(_name);
			post += "&info=";
			return WebPostAndroidWorker.doInBackground(
					WebPostAndroidWorker.weburl_unit_page, post);
		}
	}

	private class DelUnitServerTask extends AsyncTask<String, Void, String> {
		private String _name = "";

		public DelUnitServerTask(String name) {
			_name = name;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(UnitActivity.this,
					"正在删除数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			if (result != null && result.contains("success")) {
				UnitItem u = PlatformFunc.getUnitItem(_name);
				if (u != null)
					GlobalVar._unitItems.remove(u);
				loadUnitsDatas();
			} else {
				Toast.makeText(UnitActivity.this, "数据删除失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String post = "code=delete-unit";
			post += "&phone=" + GlobalVar.current_phone;
			post += "&name=" + GlobalVar.decodeUtf8(_name);
			return WebPostAndroidWorker.doInBackground(
					WebPostAndroidWorker.weburl_unit_page, post);
		}
	}
}
