/*
 * Lists the POS pay methods held in GlobalVar._pospayItems and lets each one's alias and on/off
 * state be edited. loadPayTypesDatas turns every item into one display row, in list order, so a
 * tapped row's position is also that item's index. A tap opens updateOneItem's dialog, and
 * confirming it starts SavePayTypeToServerTask with an "id/alias/state" string. Only when the
 * server answers "success" is that same string decoded into GlobalVar and the rows rebuilt, so the
 * list never shows a change the server refused.
 */
package com.dalradex.manager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dalradex.alipush.SwyListActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.PosPayItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;

/**
 * 前台收银支付方式: the ten custom pay methods (ids 30-39), each with its alias and on/off state.
 */
public class PosPayTypeActivity extends SwyListActivity {

	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Backs mAdapter directly, so loadPayTypesDatas refills this same list object and notifies the
	 * adapter instead of replacing it.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("前台收银支付方式");
		ActionBar actionBar = getActionBar();
		// The mask limits the change to the home-as-up bit, and XOR sets that bit to the opposite
		// of its current value; a press on the arrow is handled in onOptionsItemSelected.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, namelist);
		setListAdapter(mAdapter);

		loadPayTypesDatas();

		getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						updateOneItem(position);
					}
				});
	}

	private void updateOneItem(int position) {
		// Correct only while namelist and _pospayItems share order and size, which
		// loadPayTypesDatas keeps by building one row per item in index order.
		final PosPayItem pitem = GlobalVar._pospayItems.get(position);
		View view = getLayoutInflater().inflate(R.layout.pospaytype_dialog, null);
		final EditText et = (EditText) view.findViewById(R.id.et_alias);
		et.setText(pitem.alias);
		final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_state);
		// State 1 means enabled; any other value shows unchecked, and saving writes back 1 or 0.
		cb.setChecked(1 == pitem.state);
		new AlertDialog.Builder(this).setTitle(pitem.name).setView(view)
				.setIcon(R.drawable.android_edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = GlobalVar.clearSpecialSymbols(et.getText().toString().trim());
						// The positive button closes the dialog either way, so a name left empty,
						// such as "   " after trimming, only shows the toast and the edits are
						// dropped.
						if (input.isEmpty()) {
							Toast.makeText(PosPayTypeActivity.this, "请输入支付方式名称",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// id/alias/state, as PlatformFunc.decodePaytypeDatas reads it
						new SavePayTypeToServerTask(pitem.id + "/" + input + "/"
								+ (cb.isChecked() ? 1 : 0)).execute();
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
	}

	private void loadPayTypesDatas() {
		namelist.clear();
		for (int i = 0; i < GlobalVar._pospayItems.size(); i++) {
			PosPayItem pitem = GlobalVar._pospayItems.get(i);
			// One row per item, for example alias 会员卡 with state 0 gives "<name>：会员卡 [停用]".
			namelist.add(pitem.name + "：" + pitem.alias + (1 == pitem.state ? " [启用]" : " [停用]"));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	// 向服务器上传支付方式设置
	private class SavePayTypeToServerTask extends AsyncTask<String, Void, String> {
		private String _paytypes = "";

		public SavePayTypeToServerTask(String paytypes) {
			// Kept on the task so onPostExecute decodes exactly the string that was sent; for
			// example, item 31 with alias 会员卡 left checked gives "31/会员卡/1".
			_paytypes = paytypes;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(PosPayTypeActivity.this,
					"正在保存数据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Any reply other than exactly "success" counts as failure and leaves GlobalVar and
			// the rows as they were.
			if (result.compareTo("success") == 0) {
				// Decode first, then reload, because the rows are rebuilt from
				// GlobalVar._pospayItems.
				PlatformFunc.decodePaytypeDatas(_paytypes);
				loadPayTypesDatas();
			} else {
				Toast.makeText(PosPayTypeActivity.this, "数据保存失败?",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... ss) {
			String posturl = "http://203.0.113.10:8050/tablet-dynamic-page.aspx";
			// execute() passes no arguments, so the body is built from _paytypes instead; that
			// string goes through GlobalVar.encodeUtf8 because it sits inside an &-separated form
			// body.
			String talk = "code=put-pos-paytypes&phone=" + GlobalVar.current_phone
					+ "&paytypes=" + GlobalVar.encodeUtf8(_paytypes);
			return WebPostAndroidWorker.doInBackground(posturl, talk);
		}
	}
}
