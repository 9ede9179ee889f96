/*
 * Shows a cancelable dialog that displays one given text message, styled and laid out from the
 * app's toast resources.
 */
package com.dalradex.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalradex.inventory.R;

public class PermissionDialog extends Dialog
{
    public PermissionDialog(final Context context, final String text)
    {
        super(context, R.style.toast_dialog);

        // Must come before the lookup below, since findViewById only searches the content set
        // here.
        setContentView(R.layout.toast_layout);

        ((TextView) findViewById(R.id.message)).setText(text);

        setCancelable(true);
    }
}
