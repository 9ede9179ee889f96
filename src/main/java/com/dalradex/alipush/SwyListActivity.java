package com.dalradex.alipush;

import android.os.Bundle;
import android.app.ListActivity;

/**
 * Base of the app's screens of this kind: registers itself with {@link ActivityCollector} while it lives.
 */
public class SwyListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
