/*
 * Shows a fixed sample product label, made by encoding a 13-digit code as a barcode and drawing it
 * onto a 400x300 canvas between the name, price and format text, and lets the user print or save
 * that label. onCreate builds the label once into barBitmap, and both button handlers read that
 * same bitmap, so a failed encode closes the activity. Printing passes the bitmap and label size
 * to the local print queue held by GlobalVar.jabberserver. Saving writes a JPEG and asks the media
 * scanner to index it.
 */
package com.dalradex.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncBarcode;
import com.dalradex.utils.DevicePermissionUtil;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BarcodeActivity extends SwyActivity {
	
	private Bitmap barBitmap=null;
	
	private String _barcode="7000012345678";
	private String _name="舌尖上的中国";
	private String _price="80元/公斤";
	private String _format="100ml";
	/**
	 * Label canvas size in pixels. The print job gets the same two numbers so the printed label
	 * matches the drawn one.
	 */
	private int bothwidth=400;
	private int bothheight=300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.qr);

		// 触摸窗口外部时关闭
		setFinishOnTouchOutside(true);
		
		Bitmap tbar=null;
		try {
			// Encode failures are swallowed here, which leaves tbar null so the label is never
			// built.
			tbar= EncodingHandler.createBarcode(_barcode,250, 80);
		} catch (Exception e) {
		}
		
		if(tbar!=null){
			barBitmap=getTextAndBitmapBoth(tbar);
		}
		
		
		ImageView iv_qrimg=(ImageView)findViewById(R.id.iv_qrimg);
		if(barBitmap!=null){
			iv_qrimg.setImageBitmap(barBitmap);
		}else{
			// Without a label there is nothing to show or print, so the activity closes. The
			// listeners below are still attached because finish() does not return early.
			finish();
		}

		Button bt_printqrcode=(Button)findViewById(R.id.bt_printqrcode);
		bt_printqrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(barBitmap!=null){
					PrintFuncBarcode carcodefunc=new PrintFuncBarcode(barBitmap,bothwidth,bothheight,10,1);
					LocalPrintQunueBt lpqbt=GlobalVar.jabberserver.getLocalQunueBT();
					// When no queue exists the click does nothing and shows no message.
					if(lpqbt!=null){
						lpqbt.addToQunue(carcodefunc);
					}
				}
			}
		});

		Button bt_saveqrcode=(Button)findViewById(R.id.bt_saveqrcode);
		bt_saveqrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving goes ahead only when storage permission is already held. Otherwise this
				// click has no effect.
				if(DevicePermissionUtil.checkHadStoragePermission(BarcodeActivity.this)){
					gotoSaveBitmap();
				}	
			}
		});			
		
	}	
	
	/**
	 * Composes the label: the name is centred near the top, the barcode is centred below it, and
	 * the price and format lines sit under the barcode. All text is centred by its measured width.
	 */
	private Bitmap getTextAndBitmapBoth(Bitmap bmp){
		Bitmap tempBitmap = Bitmap.createBitmap(bothwidth,bothheight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tempBitmap);
		
		Paint pText = new Paint();  
		pText.setColor(0xFF424242);
		pText.setTextSize(37);   //不同设备需调整大小
		pText.setAntiAlias(true);
		
		// Fills the whole canvas with opaque cyan before anything is drawn on top.
		canvas.drawARGB(255,00,255,255);
		
		//产品名
		float twidth=pText.measureText(_name);  
		// The y value is the text baseline, not its top edge.
		canvas.drawText(_name, (bothwidth-twidth)/2, 70, pText);
		
		//Bitmap
		Rect src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());  
    	int dxa=(bothwidth-bmp.getWidth())/2;
		// The barcode is drawn at its own size, offset 100 px down. For a 250x80 barcode, dxa =
		// (400-250)/2 = 75, giving the rectangle 75,100 to 325,180.
		Rect dst = new Rect(dxa,100,dxa+bmp.getWidth(),bmp.getHeight()+100);  
        canvas.drawBitmap(bmp, src, dst, pText);  
        pText.setTextSize(24);
        pText.setColor(0xFF000000);
        
        //价格
        float twidth2=pText.measureText(_price);
        // The price baseline sits 50 px under the barcode's bottom edge, for example 100+80+50 =
        // 230.
        int yloc=bmp.getHeight()+100+50;
        canvas.drawText(_price, (bothwidth-twidth2)/2, yloc, pText);
		
        //用不用写格式
        float twidth3=pText.measureText(_format);
        // The format baseline is 10 px above the canvas bottom, at 290.
        canvas.drawText(_format, (bothwidth-twidth3)/2, bothheight-10, pText);		
        
        
        
        return tempBitmap;        
	}

	
	
	//保存图片
	private boolean saveImageToGallery(Context context, Bitmap bmp) {

		// Files go into a cnswy folder inside the app's disk cache directory, matching the folder
		// named in the success dialog.
		String basepath = GlobalVar.getDiskCacheDir(context) + File.separator
				+ "cnswy";

		File appDir = new File(basepath);
		if (!appDir.exists()) {
			// mkdir creates only the last folder, so the cache directory itself must already
			// exist.
			appDir.mkdir();
		}

		// Millisecond timestamp names keep repeated saves from overwriting each other.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			boolean m = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			Uri uri = Uri.fromFile(file);
			// The scan request is sent even if compress reported failure. Only the return value
			// reflects that outcome.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

			if (m)
				return true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}


	
	// 保存图片
	private void gotoSaveBitmap() {

		if (barBitmap != null) {
			// The dialog appears only on success; a failed save gives no feedback.
			if (saveImageToGallery(BarcodeActivity.this, barBitmap)) {
				AlertDialog ladialog = new AlertDialog.Builder(
						BarcodeActivity.this)
						.setMessage("图片已经保存到设备目录中的cnswy文件夹中了!")
						.setPositiveButton(R.string.okay, null)
						.create();
				ladialog.setCanceledOnTouchOutside(true);
				ladialog.show();
			}
		}
	}
	
}
