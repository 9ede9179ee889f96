/*
 * Shows the user's settlement accounts as a list and lets them add, edit or delete them. The
 * activity hosts one list fragment. Its load task asks the server for current balances and writes
 * them into the cached account items found through PlatformFunc, then builds one row view per
 * entry of GlobalVar._settleaccountslist. Tapping a row opens a dialog that either starts
 * AUSettleAccountActivity for editing or posts a delete request, and the add menu item starts the
 * same activity in add mode. Results that come back with an account id update the row list, which
 * is kept in step with the cached list.
 */
package com.dalradex.finance;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.SettleAccountItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettleAccountsForm extends SwyFragmentActivity {

	/**
	 * List fragment whose rows are built ahead of time and kept in m_jxcList; each row's tag holds
	 * the account id, which clicks, refreshes and deletes use to find the account.
	 */
	public static class SettleAccountFragment extends ListFragment
	{
		private LayoutInflater factory = null;
		/**
		 * Row views in display order; the adapter reads this list directly, so changes must happen
		 * on the main thread and be followed by notifyDataSetChanged.
		 */
		private List<View> m_jxcList = new ArrayList<View>();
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
			 * Returns the stored row itself and ignores convertView, since every row already
			 * exists in m_jxcList.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return m_jxcList.get(position);
			}
		}
		/**
		 * Stays null until the first load finishes, which is why later updates check it before
		 * notifying.
		 */
		private JxcBaseAdapter adapter = null;

		static SettleAccountFragment newInstance() {
			SettleAccountFragment f = new SettleAccountFragment();
			Bundle args = new Bundle();
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// The inflater is kept for appendThisCItem; loading starts here, the default
			// ListFragment view is returned, and rows appear once the task posts its result.
			factory = LayoutInflater.from(getActivity());

			LoadSettleAccountTask task = new LoadSettleAccountTask();
			task.execute();
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The tag set in appendThisCItem is the account id, used to look up the cached item.
			String jxcno = v.getTag().toString();
			final SettleAccountItem citem = PlatformFunc.getSettleAccountItem(jxcno);
			if (citem != null)
			{
				new AlertDialog.Builder(getActivity()).setTitle(citem.name)
						.setItems(R.array.show_delete_update3, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent;
								// Option 0 opens the edit screen for this id; option 1 asks for
								// delete confirmation, except for the account with id "sa001",
								// which only gets a notice.
								switch (which)
								{
									case 0:
										intent = new Intent(getActivity(), AUSettleAccountActivity.class);
										intent.putExtra("addorupdate", false);
										intent.putExtra("id", citem.id);
										startActivityForResult(intent, 0x1000);
										break;
									case 1:
										if (citem.id.compareTo("sa001") == 0)
										{
											//这个账号不能删除
											new AlertDialog.Builder(getActivity()).setTitle("[现金]账户不能删除！")
													.setNegativeButton(R.string.cancel, null).create().show();
											break;
										}
										new AlertDialog.Builder(getActivity()).setTitle("你是否确定删除 [" + citem.name + "] 此账户?").setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												DelSettleAccountFromServerTask delTask = new DelSettleAccountFromServerTask(citem.id);
												delTask.execute();
											}
										}).setNegativeButton(R.string.cancel, null).create().show();
										break;
								}
							}
						}).create().show();
			}
			else
			{
				super.onListItemClick(l, v, position, id);
			}
		}

		public void addNewSettleAccount()
		{
			Intent intent = new Intent(getActivity(), AUSettleAccountActivity.class);
			intent.putExtra("addorupdate", true);
			startActivityForResult(intent, 0x1000);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Both results come from AUSettleAccountActivity under request 0x1000: 0x1001 means an
			// account was added and gets a new row, 0x1002 means one changed and its row is
			// rewritten. The id extra must be in data and match a cached item, otherwise nothing
			// changes.
			if (requestCode == 0x1000 && resultCode == 0x1001)
			{
				String id = data.getStringExtra("id");
				SettleAccountItem citem = PlatformFunc.getSettleAccountItem(id);
				if (citem != null)
				{
					appendThisCItem(citem);
					if (adapter != null) adapter.notifyDataSetChanged();
				}
			}
			else if (requestCode == 0x1000 && resultCode == 0x1002)
			{
				String id = data.getStringExtra("id");
				SettleAccountItem citem = PlatformFunc.getSettleAccountItem(id);
				if (citem != null)
				{
					refreshThisCItem(citem);
					if (adapter != null) adapter.notifyDataSetChanged();
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

		private void appendThisCItem(SettleAccountItem citem)
		{
			// Builds one three-column row of name, money as text and info; accounts whose state is
			// not 1 turn red, others keep the layout's default color.
			View ccview = factory.inflate(R.layout.three_value_aligen, null);
			ccview.setTag(citem.id);

			TextView tv_content1 = (TextView) ccview.findViewById(R.id.tv_content1);
			tv_content1.setText(citem.name);

			TextView tv_content2 = (TextView) ccview.findViewById(R.id.tv_content2);
			tv_content2.setText(String.valueOf(citem.money));

			TextView tv_content3 = (TextView) ccview.findViewById(R.id.tv_content3);
			tv_content3.setText(citem.info);

			if (1 != citem.state)
			{
				tv_content1.setTextColor(0xFFFF0000);
				tv_content2.setTextColor(0xFFFF0000);
				tv_content3.setTextColor(0xFFFF0000);
			}

			m_jxcList.add(ccview);
		}

		private void refreshThisCItem(SettleAccountItem citem)
		{
			// Linear search by tag, updating only the first row whose id matches. Color is set
			// both ways here, white for state 1 and red otherwise, because an existing row may be
			// switching between the two.
			for (View ccview : m_jxcList)
			{
				String jxcno_v = ccview.getTag().toString();
				if (jxcno_v.compareTo(citem.id) != 0) continue;

				TextView tv_content1 = (TextView) ccview.findViewById(R.id.tv_content1);
				tv_content1.setText(citem.name);

				TextView tv_content2 = (TextView) ccview.findViewById(R.id.tv_content2);
				tv_content2.setText(String.valueOf(citem.money));

				TextView tv_content3 = (TextView) ccview.findViewById(R.id.tv_content3);
				tv_content3.setText(citem.info);

				int color = 0xFFFFFFFF;
				if (1 != citem.state) color = 0xFFFF0000;
				tv_content1.setTextColor(color);
				tv_content2.setTextColor(color);
				tv_content3.setTextColor(color);

				break;
			}
		}

		private class LoadSettleAccountTask extends AsyncTask<String, Void, String>
		{
			protected void onPostExecute(String result)
			{
				// doInBackground always returns "okay", so rows are built from the cached list
				// even when the balance query failed, showing whatever amounts the cache held
				// before.
				if (result.compareTo("okay") == 0)
				{
					for (int i = 0; i < GlobalVar._settleaccountslist.size(); ++i)
					{
						SettleAccountItem citem = GlobalVar._settleaccountslist.get(i);
						appendThisCItem(citem);
					}
					adapter = new JxcBaseAdapter();
					setListAdapter(adapter);
				}
				Log.d("LoadGoodsTask", "onPostExecute");
			}

			@Override
			protected String doInBackground(String... arg0)
			{
				// Posts the balance query, then copies each returned balance onto the cached item
				// with the same number, skipping numbers with no cached item; for example contents
				// [{"number":"sa001","money":12.5}] sets that item's money to 12.5f. Any network
				// or parse error lands in the empty catch.
				String respJson = WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-account-page.aspx",
						"code=query-account-moneys&phone=" + GlobalVar.current_phone);
				try
				{
					JSONObject obj = (JSONObject) new JSONTokener(respJson).nextValue();
					JSONArray contentsJso = obj.getJSONArray("contents");
					for (int i = 0; i < contentsJso.length(); ++i)
					{
						JSONObject ritem = (JSONObject) contentsJso.getJSONObject(i);
						String saccountno = ritem.getString("number");
						float val = (float) ritem.getDouble("money");
						SettleAccountItem citem = PlatformFunc.getSettleAccountItem(saccountno);
						if (citem != null) citem.money = val;
					}
				}
				catch (Exception ex)
				{
				}

				return "okay";
			}
		}

		/**
		 * Sends a delete request for one account id, showing a progress dialog while it runs.
		 */
		private class DelSettleAccountFromServerTask extends AsyncTask<Void, Void, String>
		{
			private String _id = "";

			public DelSettleAccountFromServerTask(String id)
			{
				_id = id;
			}

			protected void onPreExecute()
			{
				ProgressDialogUtil.showProgressDialog(getActivity(), "正在删除数据...");
			}

			@Override
			protected void onPostExecute(String result)
			{
				ProgressDialogUtil.dismiss();

				// A null or empty reply counts as a failed request. "success" removes the account
				// from the global cached list and its row from m_jxcList, then refreshes the list;
				// any other reply is shown as the account being referenced elsewhere. If success
				// arrives but the id is no longer cached, neither list changes and no message
				// appears.
				if (result == null || result.isEmpty())
				{
					if (getActivity() != null) Toast.makeText(getActivity(), "数据删除失败?", Toast.LENGTH_SHORT).show();
					return;
				}

				if (result.compareTo("success") == 0)
				{
					SettleAccountItem citem = PlatformFunc.getSettleAccountItem(_id);
					if (citem != null)
					{
						GlobalVar._settleaccountslist.remove(citem);

						View delone = null;
						for (View ccview : m_jxcList)
						{
							String jxcno_v = ccview.getTag().toString();
							if (jxcno_v.compareTo(_id) == 0)
							{
								delone = ccview;
								break;
							}
						}
						if (delone != null) m_jxcList.remove(delone);

						if (adapter != null) adapter.notifyDataSetChanged();
						return;
					}
				}
				else
				{
					if (getActivity() != null) Toast.makeText(getActivity(), "此数据有引用，不能删除!", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected String doInBackground(Void... voids)
			{
				return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-account-page.aspx",
					"code=delete-settle-account&phone=" + GlobalVar.current_phone + "&number=" + _id);
			}
		}
	}
	/**
	 * Kept so the add menu item can reach the fragment; set in loadSettleAccountDatas.
	 */
	private SettleAccountFragment cfragment = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settleaccount);
        setTitle("结算账户");

        ActionBar bar=getActionBar();
        // XOR flips the up-navigation bit in the current options, and the mask limits
        // setDisplayOptions to that one bit; with the bit previously off, the home button becomes
        // an up arrow.
        int option=bar.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP;
        bar.setDisplayOptions(option, ActionBar.DISPLAY_HOME_AS_UP);

        loadSettleAccountDatas();
    }

    private void loadSettleAccountDatas()
    {
        cfragment = SettleAccountFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Replacing rather than adding keeps at most one fragment in the container.
        fragmentTransaction.replace(R.id.contentfragment, cfragment);
        fragmentTransaction.commit();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        // The first item of add_menu is retitled after inflating.
        menu.getItem(0).setTitle("添加账户");

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item)   
    {  
        switch(item.getItemId())  
        {  
        case R.id.addtion_item:
        	//添加一行结算账户
        	if (cfragment != null) cfragment.addNewSettleAccount();
        	return true;
            // After finish() there is no return, so the home case goes on to the superclass
            // handler.
            case android.R.id.home:
                finish();
        }  
        return super.onOptionsItemSelected(item);  
    } 
}
