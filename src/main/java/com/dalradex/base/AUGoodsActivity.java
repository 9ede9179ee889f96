/*
 * Shows a form for adding a goods record or editing an existing one, picked by the "addorupdate"
 * intent extra, and saves it to a server. onCreate builds the form from GlobalVar's type and unit
 * lists and, in edit mode, fills it from the cached item. Album, scanner and crop results come
 * back through onActivityResult into the form and photoBitmapPath. The done menu item runs
 * slotokay, which checks the fields, fills the shared _datas map and starts AUGoodsToServerTask.
 * That task uploads _datas with the optional photo, then on a good reply updates the cached goods
 * data and hands the goods number back to the caller through finishThisActivity.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.structs.GoodsItem;
import com.dalradex.updownload.SyncDownloadBitmap;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.BitmapUtils;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.ProgressDialogUtil;
import com.dalradex.utils.SimbolUtils;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AUGoodsActivity extends SwyActivity
{
	/**
	 * True for add mode, false for edit. It is read once in onCreate and then decides the request
	 * code, which parameters are sent, how the reply is judged and which result code is returned.
	 */
	private boolean addorupdate = true;
	/**
	 * Type number to preselect in the spinner, set only in add mode.
	 */
	private String _gtypenumber = "";
	/**
	 * Number of the goods being edited, set only in edit mode. It is sent as "number" and used to
	 * look up the cached item before and after saving.
	 */
	private String _updategoodsnumber = "";
	/**
	 * Request parameters rebuilt by slotokay on each save and read later on the background thread
	 * and in onPostExecute.
	 */
	private Map<String, String> _datas = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent_pass = getIntent();
		// A missing extra counts as add mode.
		addorupdate = intent_pass.getBooleanExtra("addorupdate", true);
		if(addorupdate) {
			_gtypenumber = intent_pass.getStringExtra("gtypenumber");
		} else {
			_updategoodsnumber = intent_pass.getStringExtra("goodsnumber");
		}
		
		setContentView(R.layout.au_goods);
		if(addorupdate) {
			this.setTitle("添加商品");
		} else {
			this.setTitle("修改商品");
		}
		
		ActionBar actionbar = getActionBar();
		// The XOR flips the current up-navigation bit, and the mask limits the change to that
		// single flag.
		actionbar.setDisplayOptions(actionbar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		
		Button bt_readombarcode = (Button)findViewById(R.id.bt_readombarcode);
		bt_readombarcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Generates a barcode instead of scanning one: a fixed "70000000" prefix followed
				// by GlobalVar.getRandomNumber().
				String barcode = "70000000" + GlobalVar.getRandomNumber();
				setBarcodeData(barcode);
			}
		});
		
		Button bt_scanlinecode = (Button)findViewById(R.id.bt_scanlinecode);
		bt_scanlinecode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCapture();
			}
		});
		
		// imageView must be assigned here, before readGoodsDetailsForUpdate and any
		// onActivityResult call, because both draw into it.
		imageView = (ImageView)findViewById(R.id.iv_gphoto);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startAlbum();
			}
		});
		
		// Position 0 is the "默认" (default) entry, so type i sits at position i+1. slotokay and
		// getGTypeIndex rely on this one-slot offset.
		String[] arr = new String[GlobalVar._gtypesItems.size()+1];
		arr[0] = "默认";
		for(int i=0; i<GlobalVar._gtypesItems.size(); i++) {
			arr[i+1] = GlobalVar._gtypesItems.get(i).name;
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AUGoodsActivity.this, android.R.layout.simple_spinner_item, arr);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spinner = (Spinner)findViewById(R.id.sp_gtype);
		spinner.setAdapter(adapter);
		int spindex = getGTypeIndex(_gtypenumber);
		if(spindex >= 0)
			spinner.setSelection(spindex);
		
		Button button_chooseunit = (Button)findViewById(R.id.bt_chooseunit);
		button_chooseunit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// With an empty unit list the button does nothing.
				if(GlobalVar._unitItems.size() > 0) {
					final String[] units = new String[GlobalVar._unitItems.size()];
					for(int i=0; i<GlobalVar._unitItems.size(); i++) {
						units[i] = GlobalVar._unitItems.get(i).name;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(AUGoodsActivity.this, R.style.customDialog);
					builder.setTitle("选择单位").setItems(units, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which indexes _unitItems directly because units was filled in the
							// same order.
							String unitname = GlobalVar._unitItems.get(which).name;
							setUnitData(unitname);
						}
					});
					builder.create().show();
				}
			}
		});
		
		// Edit mode hides the purchase price and opening stock rows, matching slotokay, which
		// sends those two values only on insert.
		if(!addorupdate) {
			findViewById(R.id.ll_gbuyprice).setVisibility(View.GONE);
			findViewById(R.id.ll_gstock).setVisibility(View.GONE);
			readGoodsDetailsForUpdate();
		}
	}
	
	/**
	 * Returns the spinner position for a type number. A match at list index i gives i+1, for
	 * example index 2 gives 3. No match gives 0, the default entry, so the result is never
	 * negative.
	 */
	private int getGTypeIndex(String gtnumber)
	{
		int index = 0;
		for(int i=0; i<GlobalVar._gtypesItems.size(); i++) {
			if(gtnumber.compareTo(GlobalVar._gtypesItems.get(i).number) == 0) {
				index = 1 + i;
				break;
			}
		}
		
		return index;
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.donecancel_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Result code 4097 marks an add and 4098 an edit, and the "goodsnumber" extra carries the
	 * server-assigned or edited number. Called only after the server accepted the save.
	 */
	private void finishThisActivity(String number)
	{
		hideKeyboard();
		
		Intent intent_pass = new Intent();
		intent_pass.putExtra("goodsnumber", number);
		if(addorupdate) {
			setResult(4097, intent_pass);
		} else {
			setResult(4098, intent_pass);
		}
		
		finish();
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		// Home and cancel close without setting a result, so the caller gets the default cancelled
		// result. Done does not finish here; the activity closes only after a successful server
		// reply.
		if (id == android.R.id.home || id == R.id.cancel_item) {
			hideKeyboard();
			finish();
		} else if (id == R.id.done_item) {
			slotokay();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Any parse failure, such as empty or non-numeric text, gives 0, so blank price and stock
	 * fields pass as 0. For example "" gives 0.0, "abc" gives 0.0 and "-1.5" gives -1.5, which the
	 * caller rejects.
	 */
	private float convertToFloat(String s)
	{
		float retval = 0.0f;
		try {
			retval = Float.parseFloat(s);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return retval;
	}
	
	/**
	 * Checks the form in display order and stops at the first bad field with a toast, leaving
	 * _datas untouched. If all checks pass, it rebuilds _datas and starts the upload. Only barcode
	 * and name are required after special symbols are stripped, and every number only has to be
	 * non-negative.
	 */
	private boolean slotokay()
	{
		String barcode_s = ((EditText)findViewById(R.id.edit_gbarcode)).getText().toString();
		barcode_s = GlobalVar.clearSpecialSymbols(barcode_s);
		if(barcode_s.length() <= 0) {
			Toast.makeText(AUGoodsActivity.this, "条形码无效", Toast.LENGTH_LONG).show();
			return false;
		}
		
		String goodsname = ((EditText)findViewById(R.id.edit_gname)).getText().toString();
		goodsname = GlobalVar.clearSpecialSymbols(goodsname);
		if(goodsname.length() <= 0) {
			Toast.makeText(AUGoodsActivity.this, "商品名称无效", Toast.LENGTH_LONG).show();
			return false;
		}
		// helpcode is derived from the cleaned name, not typed by the user.
		String helpcode_s = SimbolUtils.getFirstSpell(goodsname);
		
		String gtnumber_s = "";
		Spinner spinner = (Spinner)findViewById(R.id.sp_gtype);
		int spiindex = spinner.getSelectedItemPosition();
		// Undoes the one-slot offset. Position 3 maps to _gtypesItems.get(2), and position 0
		// (default) sends an empty type number.
		if(spiindex > 0) {
			gtnumber_s = GlobalVar._gtypesItems.get(spiindex-1).number;
		}
		
		String unit_s = ((EditText)findViewById(R.id.edit_gunit)).getText().toString();
		unit_s = GlobalVar.clearSpecialSymbols(unit_s);
		String format_s = ((EditText)findViewById(R.id.edit_gformat)).getText().toString();
		format_s = GlobalVar.clearSpecialSymbols(format_s);
		
		float f_retailprice = convertToFloat(((EditText)findViewById(R.id.edit_glingshoujia)).getText().toString());
		if(f_retailprice < 0.0f) {
			Toast.makeText(AUGoodsActivity.this, "零售价无效", Toast.LENGTH_LONG).show();
			return false;
		}
		float f_tradeprice = convertToFloat(((EditText)findViewById(R.id.edit_gpifajia)).getText().toString());
		if(f_tradeprice < 0.0f) {
			Toast.makeText(AUGoodsActivity.this, "批发价无效", Toast.LENGTH_LONG).show();
			return false;
		}
		float f_lowestprice = convertToFloat(((EditText)findViewById(R.id.edit_gminshoujia)).getText().toString());
		if(f_lowestprice < 0.0f) {
			Toast.makeText(AUGoodsActivity.this, "最低售价无效", Toast.LENGTH_LONG).show();
			return false;
		}
		
		float f_buyingprice = convertToFloat(((EditText)findViewById(R.id.edit_gjinghuojia)).getText().toString());
		if(f_buyingprice < 0.0f) {
			Toast.makeText(AUGoodsActivity.this, "进货价无效", Toast.LENGTH_LONG).show();
			return false;
		}
		
		float f_stock = convertToFloat(((EditText)findViewById(R.id.edit_gbeginkuchun)).getText().toString());
		if(f_stock < 0.0f) {
			Toast.makeText(AUGoodsActivity.this, "期初库存无效", Toast.LENGTH_LONG).show();
			return false;
		}
		float f_loweststock = convertToFloat(((EditText)findViewById(R.id.edit_gloweststock)).getText().toString());
		if(f_loweststock < 0.0f) {
			Toast.makeText(AUGoodsActivity.this, "最低库存无效", Toast.LENGTH_LONG).show();
			return false;
		}
		float f_higheststock = convertToFloat(((EditText)findViewById(R.id.edit_ghigheststock)).getText().toString());
		if(f_higheststock < 0.0f) {
			Toast.makeText(AUGoodsActivity.this, "最高库存无效", Toast.LENGTH_LONG).show();
			return false;
		}
		
		int ch_state = ((CheckBox)findViewById(R.id.cb_gstate)).isChecked() ? 1 : 0;
		String info_s = ((EditText)findViewById(R.id.edit_ginfo)).getText().toString();
		info_s = GlobalVar.clearSpecialSymbols(info_s);
		
		// Clearing first stops keys from a previous attempt lingering, such as "stock" or
		// "number".
		_datas.clear();
		if(addorupdate) {
			_datas.put("code", "insert-goods");
		} else {
			_datas.put("code", "update-goods");
			_datas.put("number", _updategoodsnumber);
		}
		
		_datas.put("phone", GlobalVar.current_phone);
		_datas.put("barcode", barcode_s);
		_datas.put("name", goodsname);
		_datas.put("helpcode", helpcode_s);
		_datas.put("unit", unit_s);
		_datas.put("format", format_s);
		// Numbers go out as strings through getF2; onPostExecute parses these same strings back
		// into floats.
		_datas.put("retailprice", GlobalVar.getF2(f_retailprice));
		_datas.put("tradeprice", GlobalVar.getF2(f_tradeprice));
		_datas.put("lowestprice", GlobalVar.getF2(f_lowestprice));
		_datas.put("loweststock", GlobalVar.getF2(f_loweststock));
		_datas.put("higheststock", GlobalVar.getF2(f_higheststock));
		// Opening stock and purchase price are sent only on insert. The buying price goes under
		// the key "price".
		if(addorupdate) {
			_datas.put("stock", GlobalVar.getF2(f_stock));
			_datas.put("price", GlobalVar.getF2(f_buyingprice));
		}
		_datas.put("gtnumber", gtnumber_s);
		_datas.put("state", String.valueOf(ch_state));
		_datas.put("info", info_s);
		
		// Runs asynchronously, so true means the save started, not that it succeeded.
		AUGoodsToServerTask aug = new AUGoodsToServerTask();
		aug.execute();
		
		return true;
	}
	
	/**
	 * Local path of the chosen photo, or null when none was picked, in which case no file is
	 * uploaded.
	 */
	private String photoBitmapPath = null;
	private ImageView imageView = null;
	/**
	 * Request codes that let onActivityResult tell the album, scanner and crop results apart.
	 */
	private static final int START_ALBUM_REQUESTCODE = 1;
	private static final int CAMERA_WITH_DATA = 2;
	private static final int CROP_RESULT_CODE = 3;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == START_ALBUM_REQUESTCODE) {
			if(resultCode == RESULT_OK) {
				if(data != null) {
					// The album result is a content URI, and BitmapUtils turns it into a file
					// path.
					String picturePath = BitmapUtils.pickedImagePath(this, data.getData());
					
					// The picked image is used only if compression returns a path. The compressed
					// file, not the original, is shown and later uploaded.
					String photoPath = picturePath == null ? null : BitmapUtils.compressLuban(this, picturePath);
					if(photoPath != null) {
						Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
						imageView.setImageBitmap(bitmap);	
						photoBitmapPath = photoPath;
					}
				}
			}
		}
		else if(requestCode == CAMERA_WITH_DATA) {
			// The scanner returns its decoded text in the "result" extra, and it replaces the
			// barcode field.
			if (resultCode == RESULT_OK)
				setBarcodeData(data.getExtras().getString("result"));
		}
		else if(requestCode == CROP_RESULT_CODE) {
			if(resultCode == RESULT_OK) {
				if(data != null) {
					// A crop result supplies a saved file path in "crop_image", and that file
					// becomes the photo to upload.
					String savepath = data.getStringExtra("crop_image");
					
					Bitmap bitmap = BitmapFactory.decodeFile(savepath);
					imageView.setImageBitmap(bitmap);
					photoBitmapPath = savepath;
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Selecting all text means the next typing replaces the filled-in value.
	 */
	private void setBarcodeData(String _barcode)
	{
		EditText edit = (EditText)findViewById(R.id.edit_gbarcode);
		edit.setText(_barcode);
		edit.setSelectAllOnFocus(true);
		edit.setSelection(0, edit.getText().length());
	}
	
	private void setUnitData(String unitname)
	{
		EditText editText = (EditText)findViewById(R.id.edit_gunit);
		editText.setText(unitname);
		editText.setSelectAllOnFocus(true);
		editText.setSelection(0, editText.getText().length());
	}
	
	/**
	 * Opens the album only when the storage permission check passes; otherwise nothing is launched
	 * from here.
	 */
	private void startAlbum() {
        if (DevicePermissionUtil.checkHadStoragePermission(this)) {
            gotoAlbum();
        }
    }
	
	/**
	 * Opens the scanner only when the camera permission check passes.
	 */
	private void startCapture() {
        if (DevicePermissionUtil.checkHadCameraPermission(this)) {
            gotoCapture();
        }
    }
	
	private void gotoCapture()
	{
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("title", "扫一扫商品条码");
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}
	
	private void gotoAlbum()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, START_ALBUM_REQUESTCODE);
	}
	
	/**
	 * Fills the form from the cached GoodsItem. If the item is not found, the form stays blank
	 * with the plain edit title. Purchase price and stock are not filled because their rows are
	 * hidden in edit mode.
	 */
	private void readGoodsDetailsForUpdate()
	{
		GoodsItem gitem = PlatformFunc.getGoodsItem(_updategoodsnumber);
		if(gitem == null) {
			return;
		}
		
		this.setTitle("修改商品 - " + gitem.number);
		
		EditText edit = (EditText)findViewById(R.id.edit_gbarcode);
		edit.setText(gitem.barcode);
		
		edit = (EditText)findViewById(R.id.edit_gname);
		edit.setText(gitem.name);
		
		Spinner spinner = (Spinner)findViewById(R.id.sp_gtype);
		int spindex = getGTypeIndex(gitem.gtnumber);
		if(spindex >= 0) {
			spinner.setSelection(spindex);
		}
		
		edit = (EditText)findViewById(R.id.edit_gunit);
		edit.setText(gitem.unit);
		
		edit = (EditText)findViewById(R.id.edit_gformat);
		edit.setText(gitem.format);
		
		edit = (EditText)findViewById(R.id.edit_glingshoujia);
		edit.setText(String.valueOf(gitem.retailprice));
		
		edit = (EditText)findViewById(R.id.edit_gpifajia);
		edit.setText(String.valueOf(gitem.tradeprice));
		
		edit = (EditText)findViewById(R.id.edit_gminshoujia);
		edit.setText(String.valueOf(gitem.lowestprice));
		
		edit = (EditText)findViewById(R.id.edit_gloweststock);
		edit.setText(String.valueOf(gitem.loweststock));
		
		edit = (EditText)findViewById(R.id.edit_ghigheststock);
		edit.setText(String.valueOf(gitem.higheststock));
		
		CheckBox ckb = (CheckBox)findViewById(R.id.cb_gstate);
		ckb.setChecked(gitem.state == 1 ? true : false);
		
		edit = (EditText)findViewById(R.id.edit_ginfo);
		edit.setText(gitem.info);
		
		// The photo URL is keyed by the current phone and the goods number. The download runs
		// asynchronously into imageView.
		String imgUrl = "http://203.0.113.10:8050/photos/p" + GlobalVar.current_phone + "/" + gitem.number + ".png";
		new SyncDownloadBitmap(imageView, imgUrl).execute();
	}
	
	/**
	 * Shows a progress dialog, posts _datas with the optional photo as a multipart upload, then
	 * reads the plain-text reply on the UI thread.
	 */
	private class AUGoodsToServerTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			ProgressDialogUtil.showProgressDialog(AUGoodsActivity.this, "正在保存数据...");
		}
		
		@Override
		protected void onPostExecute(final String gotit)
		{
			ProgressDialogUtil.dismiss();
			
			// An empty reply means the post failed or returned nothing, because doInBackground
			// returns "" on IOException.
			if(gotit.length() > 0) {
				if(addorupdate) {
					// In add mode, any reply containing "error" is a failure. Any other non-empty
					// reply is taken as the new goods number.
					if(gotit.contains("error")) {
						Toast.makeText(AUGoodsActivity.this, "保存失败?" + gotit, Toast.LENGTH_LONG).show();
					} else {
						GoodsItem newgitem = new GoodsItem();
						newgitem.barcode = _datas.get("barcode");
						newgitem.name = _datas.get("name");
						newgitem.helpcode = _datas.get("helpcode");
						newgitem.number = gotit;
						newgitem.unit = _datas.get("unit");
						newgitem.format = _datas.get("format");
						// If one parse throws, the fields after it in this block keep their
						// defaults, but the item is still added.
						try {
							newgitem.retailprice = Float.parseFloat(_datas.get("retailprice"));
							newgitem.tradeprice = Float.parseFloat(_datas.get("tradeprice"));
							newgitem.lowestprice = Float.parseFloat(_datas.get("lowestprice"));
							newgitem.loweststock = Float.parseFloat(_datas.get("loweststock"));
							newgitem.higheststock = Float.parseFloat(_datas.get("higheststock"));
							newgitem.stock = Float.parseFloat(_datas.get("stock"));
							// Both cost and buying price take the single "price" value sent at
							// insert.
							newgitem.cost_price = Float.parseFloat(_datas.get("price"));
							newgitem.buying_price = Float.parseFloat(_datas.get("price"));
							
							newgitem.state = Integer.parseInt(_datas.get("state"));
						} catch(Exception e) {e.printStackTrace();}
						
						newgitem.gtnumber = _datas.get("gtnumber");
						newgitem.info = _datas.get("info");
						
						// Appends to the global goods list so other screens see the new item
						// without reloading.
						GlobalVar._goodsItems.add(newgitem);
						
						finishThisActivity(gotit);
					}
				} else {
					// In edit mode only the exact reply "success" counts. The cached item is then
					// changed in place, leaving stock and prices not sent on update as they were.
					if(gotit.compareTo("success") == 0) {
						GoodsItem gitem = PlatformFunc.getGoodsItem(_updategoodsnumber);
						if(gitem != null) {
							gitem.barcode = _datas.get("barcode");
							gitem.name = _datas.get("name");
							gitem.helpcode = _datas.get("helpcode");
							gitem.unit = _datas.get("unit");
							gitem.format = _datas.get("format");
							try {
								gitem.retailprice = Float.parseFloat(_datas.get("retailprice"));
								gitem.tradeprice = Float.parseFloat(_datas.get("tradeprice"));
								gitem.lowestprice = Float.parseFloat(_datas.get("lowestprice"));
								gitem.loweststock = Float.parseFloat(_datas.get("loweststock"));
								gitem.higheststock = Float.parseFloat(_datas.get("higheststock"));
								gitem.state = Integer.parseInt(_datas.get("state"));
							} catch(Exception e) {e.printStackTrace();}
							
							gitem.gtnumber = _datas.get("gtnumber");
							gitem.info = _datas.get("info");
							
							// If the cached item has disappeared, no result is set and the
							// activity stays open with no message.
							finishThisActivity(_updategoodsnumber);
						}
					} else {
						Toast.makeText(AUGoodsActivity.this, "保存失败?" + gotit, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(AUGoodsActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String request_url = "http://203.0.113.10:8050/tablet-goods-page.aspx";
			Map<String, File> files = new HashMap<String, File>();
			// The photo is attached under the "file" part only when one was chosen in this
			// session.
			if(photoBitmapPath != null)
				files.put("file", new File(photoBitmapPath));
			
			String result_s = "";
			try {
				result_s = UploadFiles.post(request_url, _datas, files);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return result_s;
		}
	}
	
	/**
	 * Hides the soft keyboard only if the input method is active and a focused view has a window
	 * token, so the calls on getCurrentFocus are reached only when it is non-null.
	 */
	private void hideKeyboard()
	{
		InputMethodManager m_inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m_inputMethodManager.isActive() && null != this.getCurrentFocus() && null != this.getCurrentFocus().getWindowToken() ) {
			m_inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
