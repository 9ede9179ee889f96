package com.dalradex.alipush;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens of this kind: registers itself with {@link ActivityCollector} while it lives.
 */
public class SwyFragmentActivity extends FragmentActivity {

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
