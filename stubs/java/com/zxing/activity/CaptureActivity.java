// Stand-in for the app's zxing scanner screen CaptureActivity: there is no camera, so the code is
// typed into a text box. Extras read: "title" (heading) and "scanmulti" (keep scanning).
// Single scan: returns RESULT_OK with the code in extra "result" and finishes.
// Multi scan: each code is sent as broadcast "com.dalradex.inventory.msg.scansuccessful" with
// extra "result", and the screen stays open until "Done" or back.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    private static final String ACTION_SCAN_SUCCESSFUL = "com.dalradex.inventory.msg.scansuccessful";

    private boolean scanMulti;
    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanMulti = getIntent().getBooleanExtra("scanmulti", false);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView heading = new TextView(this);
        heading.setText((title != null ? title + "\n" : "")
                + "Camera stand-in: type the code and press OK.");
        layout.addView(heading);

        codeInput = new EditText(this);
        codeInput.setSingleLine(true);
        layout.addView(codeInput);

        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(codeInput.getText().toString().trim());
            }
        });
        layout.addView(ok);

        if (scanMulti) {
            Button done = new Button(this);
            done.setText("Done");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            layout.addView(done);
        }

        setContentView(layout);
    }

    private void deliver(String code) {
        if (code.isEmpty()) {
            return;
        }
        if (scanMulti) {
            Intent broadcast = new Intent(ACTION_SCAN_SUCCESSFUL);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("result", code);
            sendBroadcast(broadcast);
            codeInput.setText("");
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", code));
            finish();
        }
    }
}
