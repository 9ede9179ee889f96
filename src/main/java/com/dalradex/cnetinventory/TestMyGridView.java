/*
 * Demo screen that fills a GridControlView with seven cells and toasts the position the control
 * reports on a click. Icons, names and enabled flags are parallel arrays: entry i of each
 * describes cell i, so all three must keep the same length.
 */
package com.dalradex.cnetinventory;

import android.os.Bundle;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;

public class TestMyGridView extends SwyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atestgridview);
        GridControlView gridControlView = (GridControlView)findViewById(R.id.gridControlView);
        Integer[] images   = new Integer[]{
                R.drawable.browser_32px ,       R.drawable.alipay_72px ,
                R.drawable.help_72px ,          R.drawable.find_72px,
                R.drawable.card_72px ,          R.drawable.password_72px, R.drawable.wx,
        };

        String[] names    =  new String[]{
                "AAAA","BBBB","CCCC","DDDD","EEEE",
                "中华民国","太极鲲"};
        // Cells 2, 3 and 5 (counting from zero) are passed as false.
        boolean[]  isenabled ={
                true,true,false,false,true,false,true,
        };
        gridControlView.initDataView("我的时代名称", names, images, isenabled);
        gridControlView.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            @Override
            public void onGridItemClickReturn(int p) {
                // p is whatever the control passes to onGridItemClickReturn, shown unchanged.
                Toast.makeText(TestMyGridView.this, "id:"+p, Toast.LENGTH_SHORT).show();
            }
        });
    }
} //class
