/*
 * Shows a message in a dialog-style activity that closes on its okay button. When the intent's
 * autoclose flag is true, it also closes itself after three seconds while counting down on screen.
 * A daemon Timer fires once a second on a background thread and posts a message to a Handler, and
 * only that Handler changes the countdown label. onDestroy cancels the timer so no ticks outlive
 * the activity.
 */
package com.dalradex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends SwyActivity {
	private TextView tvseconder=null;
	/**
	 * Seconds left. It is set to 3 in beginDaojishi and lowered by one each time the handler
	 * displays it.
	 */
	private int countminute=0;
	/**
	 * true makes the timer thread a daemon, so it does not keep the process alive.
	 */
	private Timer timer = new Timer(true);
	private Handler mHandler = new Handler()
	{
	    public void handleMessage(Message msg)
		{
	        switch (msg.what) {
	        // The only message handled; beginDaojishi's task sends this same code.
	        case 10081:
		    		tvseconder.setText(String.valueOf(countminute--));
	                break;
	            }
	     }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.toastdlg);
	    // Outside touches do not close this activity; the okay button or the auto-close timeout
	    // does.
	    setFinishOnTouchOutside(false);
	    
	    Intent intent = getIntent();
	    String content=intent.getStringExtra("content");
	    boolean autoclose=intent.getBooleanExtra("autoclose", false);
	    TextView tv_contents=(TextView)findViewById(R.id.tv_toastcontent);
	    tv_contents.setText(content);
	    
	    tvseconder=(TextView)findViewById(R.id.tv_toastsecond);

	    Button bt_okayButton=(Button)findViewById(R.id.bt_toastdlg_okay);
	    bt_okayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	    if(autoclose){
	        // The 3000 ms close delay matches the count of 3 started in beginDaojishi.
	        Handler delayhandler=new Handler();
	        delayhandler.postDelayed(new Runnable(){
	    	    @Override
	    		public void run() {
	    	    	finish();
	    	    }
	        }, 3000);
	        
	        beginDaojishi();
	    }
	}

    protected void onDestroy() {  
        super.onDestroy();  
        timer.cancel();  
    }
   
    private void beginDaojishi(){
    	countminute=3;
        // A first delay of 0 shows the starting count at once, then a repeat every 1000 ms.
        timer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 10081;
                mHandler.sendMessage(message);
                // Stops the repeats once the count has reached zero or below; calling cancel from
                // inside a running task is allowed by Timer.
                if(countminute<=0)
                	timer.cancel();
            }
        }, 0, 1000);
    }
}
