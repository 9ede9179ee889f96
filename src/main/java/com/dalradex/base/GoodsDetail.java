/*
 * Shows a read-only detail page for one goods item named by the "gnumber" intent extra. It looks
 * the item up with PlatformFunc, loads its photo from the server in the background, and fills one
 * text view with labelled fields built in a StringBuilder.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.structs.GTypeItem;
import com.dalradex.structs.GoodsItem;
import com.dalradex.updownload.SyncDownloadBitmap;

public class GoodsDetail extends SwyActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsdetail);
		
		ActionBar actionBar = getActionBar();
    	// Passing the inverted current options with the HOME_AS_UP mask flips only that bit,
    	// turning the up button on.
    	actionBar.setDisplayOptions(~actionBar.getDisplayOptions(), ActionBar.DISPLAY_HOME_AS_UP);  //切换home按钮是否有效
    	
    	String gnumber = getIntent().getStringExtra("gnumber");
		// gItem is used without a null check, so the extra must name an existing goods item.
		GoodsItem gItem = PlatformFunc.getGoodsItem(gnumber);
		setTitle("商品详情 - " + gItem.name);
		
    	ImageView iv_goodsphoto = (ImageView)findViewById(R.id.iv_goodsphoto);
    	// The photo path combines the logged-in phone and the item number into
    	// p<phone>/<number>.png.
    	String photopath = "http://203.0.113.10:8050/photos/p" + GlobalVar.current_phone+"/"+gnumber+".png";
		new SyncDownloadBitmap(iv_goodsphoto, photopath).execute();
		
		TextView tv_value = (TextView)findViewById(R.id.tv_details);
		GTypeItem gtitem = PlatformFunc.getGTypeItem(gItem.gtnumber);
		// Goods with no matching category are labelled as the default category.
		String finalgname = gtitem == null ? "默认分类":gtitem.name;
		
    	StringBuilder builder = new StringBuilder();
    	builder.append("商品名称："+gItem.name+"\n");
    	builder.append("助记码："+gItem.helpcode+"\n");
    	builder.append("商品编号："+gItem.number+"\n");
    	builder.append("条形码："+gItem.barcode+"\n");
    	builder.append("商品分类："+finalgname+"\n");
    	builder.append("单位："+gItem.unit+"\n");
    	builder.append("规格："+gItem.format+"\n");
    	builder.append("\n");
    	
    	// Prices go through GlobalVar.getSmartF before display.
    	builder.append("零售价(元)："+GlobalVar.getSmartF(gItem.retailprice)+"\n");
    	builder.append("批发价(元)："+GlobalVar.getSmartF(gItem.tradeprice)+"\n");
    	builder.append("最低售价(元)："+GlobalVar.getSmartF(gItem.lowestprice)+"\n");
    	builder.append("\n");
    	
    	// The buying and cost block is added for administrators, and for other users when
    	// goods_costbuy is false.
    	if(GlobalVar._login_administrator){
    		builder.append("进货价："+GlobalVar.getSmartF(gItem.buying_price)+"\n");
    		builder.append("成本价："+GlobalVar.getSmartF(gItem.cost_price)+"\n");
    		builder.append("\n");
    	}else if(!GlobalVar._power.goods_costbuy){
    		builder.append("进货价："+GlobalVar.getSmartF(gItem.buying_price)+"\n");
    		builder.append("成本价："+GlobalVar.getSmartF(gItem.cost_price)+"\n");
    		builder.append("\n");
    	}
    	builder.append("当前库存："+gItem.stock+"\n");
    	builder.append("最低库存量："+gItem.loweststock+"\n");
    	builder.append("最高库存量："+gItem.higheststock+"\n");
    	
    	builder.append("\n");
    	// State 1 is shown as enabled, any other value as disabled.
    	builder.append("商品状态：").append((gItem.state==1) ? "启用":"停用").append("\n");
    	
    	builder.append("备注："+gItem.info+"\n");

		tv_value.setText(builder.toString());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home finishes the activity, and the call still reaches super.
		if(id == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
	}
}
