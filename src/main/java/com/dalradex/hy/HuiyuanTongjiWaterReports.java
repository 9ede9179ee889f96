package com.dalradex.hy;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentTransaction;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;

import java.util.Calendar;
import java.util.Locale;

//会员流水明细：type 0-充值流水，1-消费流水，2-积分流水
public class HuiyuanTongjiWaterReports extends SwyFragmentActivity {

	private int _type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiyuanwaterreports);
        _type = getIntent().getIntExtra("type", 0);
        if (1 == _type) {
        	setTitle("消费流水明细");
        } else if (2 == _type) {
        	setTitle("积分流水明细");
        } else {
        	setTitle("充值流水明细");
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()^
        		ActionBar.DISPLAY_HOME_AS_UP,
        		ActionBar.DISPLAY_HOME_AS_UP);
        loadTodayOrYesterdayFragment(0);
    }

    private String formatZero(int input){
    	return input < 10 ? "0" + input : String.valueOf(input);
    }

    private String dayString(Calendar c){
    	return c.get(Calendar.YEAR) + "-" + formatZero(c.get(Calendar.MONTH) + 1)
    			+ "-" + formatZero(c.get(Calendar.DAY_OF_MONTH));
    }

    private void loadTodayOrYesterdayFragment(int flag){//0表示今天，1表示昨天。
		Calendar rightNowCalendar = Calendar.getInstance(Locale.CHINA);
		if(1 == flag){
			rightNowCalendar.add(Calendar.DATE, -1);
		}
		String day = dayString(rightNowCalendar);
		loadBettwenTimesFragment(day + " 00:00:00", day + " 23:59:59", 1 == flag ? "昨日" : "今日");
	}

	private void loadBettwenTimesFragment(String startString, String stopString, String comentText){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contentfragment,
				HuiyuanBettwenTimesFragment.newInstance(startString, stopString, comentText, _type));
		ft.commit();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	getMenuInflater().inflate(R.menu.reports_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()){
    	case android.R.id.home:
    		finish();
    		break;
    	case R.id.choosereports_item:
    		{
    		    View menuItemView = findViewById(R.id.choosereports_item);
    		    ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.PopupMenuStyle);
    		    PopupMenu popup = new PopupMenu(wrapper, menuItemView);
    		    MenuInflater inflater = popup.getMenuInflater();
    		    inflater.inflate(R.menu.reports_popup, popup.getMenu());
    		    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    		        public boolean onMenuItemClick(MenuItem item) {
    		        	Calendar c = Calendar.getInstance(Locale.CHINA);
    		        	String stopTimeString = dayString(c) + " 23:59:59";
    		        	int id = item.getItemId();
    		        	if(R.id.query_yesterday == id){
    		        		loadTodayOrYesterdayFragment(1);
    		        	}else if(R.id.query_today == id){
    		        		loadTodayOrYesterdayFragment(0);
    		        	}else if(R.id.query_thisweekday == id){
    		        		//周一为一周的第一天
    		        		c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
    		        		loadBettwenTimesFragment(dayString(c) + " 00:00:00", stopTimeString, "本周");
    		        	}else if(R.id.query_thismonth == id){
    		        		c.set(Calendar.DAY_OF_MONTH, 1);
    		        		loadBettwenTimesFragment(dayString(c) + " 00:00:00", stopTimeString, "本月");
    		        	}else if(R.id.query_thisthreemonth == id){
    		        		c.set(Calendar.DAY_OF_MONTH, 1);
    		        		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
    		        		loadBettwenTimesFragment(dayString(c) + " 00:00:00", stopTimeString, "本季度");
    		        	}else if(R.id.query_thisyear == id){
    		        		c.set(Calendar.DAY_OF_YEAR, 1);
    		        		loadBettwenTimesFragment(dayString(c) + " 00:00:00", stopTimeString, "本年度");
    		        	}else if(R.id.query_thismydates == id){
    		        		SelectDtUtil dtDlg = new SelectDtUtil();
    		        		dtDlg.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
    		        			@Override
    		        			public void onSelectedReturn(String start, String stop) {
    		        				loadBettwenTimesFragment(start, stop, "自定义日期");
    		        			}
    		        		});
    		        		dtDlg.PopUpDtTime(HuiyuanTongjiWaterReports.this);
    		        	}
    		        	return true;
    		        }
    		    });
    		    popup.show();
    		}
    		break;
    	}
		return super.onOptionsItemSelected(item);
	}
}
