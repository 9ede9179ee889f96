// Stand-in for android-viewbadger's BadgeView: a small TextView that shows a count on top of
// another view. The app only stores and returns it (ToggerView.setBadge/getBadge).
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
