/*
 * Lays out two three-column grids of report shortcuts, one for general reports and one for POS
 * reports, and starts the report screen for a tapped cell. For each grid, the titles, the icons
 * and the GlobalVar._power flags are parallel arrays passed to initDataView in the same order, and
 * the click listener receives the cell index in that order. Cells 3 to 5 in both grids are the
 * status reports. For those cells, the index minus 3 goes straight into a listener's onClick to
 * choose the day, month or year form, without showing any dialog.
 */
package com.dalradex.cnetinventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalradex.inventory.R;
import com.dalradex.mpcharts.BuyTongjiForm;
import com.dalradex.mpcharts.JinYinZhuangKuangFormDay;
import com.dalradex.mpcharts.JinYinZhuangKuangFormMonth;
import com.dalradex.mpcharts.JinYinZhuangKuangFormYear;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormDay;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormMonth;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormYear;
import com.dalradex.mpcharts.POSSaleTongjiForm;
import com.dalradex.mpcharts.POSWorkerShouyinForm;
import com.dalradex.mpcharts.POSWorkerYejiForm;
import com.dalradex.mpcharts.ProfitForm;
import com.dalradex.mpcharts.SaleTongjiForm;
import com.dalradex.mpcharts.WorkerYejiForm;

public class Fragment_Report extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the root is returned at the end for the fragment container to
        // attach.
        View view = inflater.inflate(R.layout.framge_report, null);

        final GridControlView gv1 = (GridControlView) view.findViewById(R.id.gridControlView1);
        gv1.setGridColumns(3);
        // Index i of titles, of icons and of the flag array below all describe the same cell, and
        // the listener's Position uses that same index.
        String[] titles = {"销售报表", "进货报表", "业绩报表", "经营状况-日报", "经营状况-月报", "经营状况-年报"};
        Integer[] icons = new Integer[]{R.drawable.salereport, R.drawable.buyreport, R.drawable.yejireport,
                R.drawable.jinyingzhuangkuan, R.drawable.jinyingzhuangkuan, R.drawable.jinyingzhuangkuan};
        // Each flag is read from GlobalVar._power when this view is built. The three status cells
        // share the one jinyingzhuangkuang flag.
        gv1.initDataView("报表管理", titles, icons, new boolean[]{GlobalVar._power.salereport, GlobalVar._power.buyreport,
                GlobalVar._power.yejireport, GlobalVar._power.jinyingzhuangkuang, GlobalVar._power.jinyingzhuangkuang, GlobalVar._power.jinyingzhuangkuang});

        gv1.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            @Override
            public void onGridItemClickReturn(int Position) {

                // Position indexes titles, so 0 ("销售报表") opens SaleTongjiForm and 1 ("进货报表") opens
                // BuyTongjiForm.
                if (0 == Position) {
                    Intent intent = new Intent(getActivity(), SaleTongjiForm.class);
                    startActivity(intent);
                } else if (1 == Position) {
                    Intent intent = new Intent(getActivity(), BuyTongjiForm.class);
                    startActivity(intent);
                } else if (3 <= Position && Position <= 5) {
                    // The status cells pick day, month or year; choices 0 to 2 follow the order of
                    // their titles.
                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which arrives as Position - 3, so cell 4 ("经营状况-月报") gives 1
                                    // and opens the month form. The dialog argument is null
                                    // because no dialog exists, and this body never reads it.
                                    switch (which) {
                                        case 0:
                                            Intent intent0 = new Intent(getActivity(), JinYinZhuangKuangFormDay.class);
                                            startActivity(intent0);
                                            break;
                                        case 1:
                                            Intent intent1 = new Intent(getActivity(), JinYinZhuangKuangFormMonth.class);
                                            startActivity(intent1);
                                            break;
                                        case 2:
                                            Intent intent2 = new Intent(getActivity(), JinYinZhuangKuangFormYear.class);
                                            startActivity(intent2);
                                            break;
                                    }
                                }
                            }.onClick(null, Position - 3);
                } else if (3 == Position) {
                    Intent intent = new Intent(getActivity(), ProfitForm.class);
                    startActivity(intent);
                } else if (2 == Position) {
                    // Cell 2 ("业绩报表") is the worker performance report.
                    Intent intent = new Intent(getActivity(), WorkerYejiForm.class);
                    startActivity(intent);
                }
            }
        });

        // The second grid follows the same scheme with POS titles, icons and pos_ flags, but with
        // its own cell order: 0 sales, 1 performance, 2 cash register, 3 to 5 status.
        final GridControlView gv2 = (GridControlView) view.findViewById(R.id.gridControlView2);
        gv2.setGridColumns(3);
        String[] titles_pos = {"POS销售报表", "POS业绩报表", "POS收银报表", "POS经营状况-日报", "POS经营状况-月报", "POS经营状况-年报"};
        Integer[] icons_pos = new Integer[]{R.drawable.posreport, R.drawable.yejibaobiao,R.drawable.posmoney,
                R.drawable.poszhuangkuan, R.drawable.poszhuangkuan, R.drawable.poszhuangkuan};
        // The three POS status cells share pos_jinyingzhuangkuang, so they always carry the same
        // flag value.
        gv2.initDataView("POS报表", titles_pos, icons_pos, new boolean[]{GlobalVar._power.pos_salereport, GlobalVar._power.pos_yejireport,
                GlobalVar._power.pos_shouyingreport, GlobalVar._power.pos_jinyingzhuangkuang, GlobalVar._power.pos_jinyingzhuangkuang, GlobalVar._power.pos_jinyingzhuangkuang});

        gv2.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            @Override
            public void onGridItemClickReturn(int Position) {

                // Position indexes titles_pos, so 0 ("POS销售报表") opens POSSaleTongjiForm.
                if (0 == Position) {
                    Intent intent = new Intent(getActivity(), POSSaleTongjiForm.class);
                    startActivity(intent);
                } else if (3 <= Position && Position <= 5) {
                    // The status cells map to choices 0 to 2 below, in the order of
                    // titles_pos.
                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same offset rule as the first grid: cell 5 ("POS经营状况-年报")
                                    // gives which 2 and opens the POS year form. The range check
                                    // above keeps which within 0 to 2.
                                    switch (which) {
                                        case 0:
                                            Intent intent0 = new Intent(getActivity(), POSJinYinZhuangKuangFormDay.class);
                                            startActivity(intent0);
                                            break;
                                        case 1:
                                            Intent intent1 = new Intent(getActivity(), POSJinYinZhuangKuangFormMonth.class);
                                            startActivity(intent1);
                                            break;
                                        case 2:
                                            Intent intent2 = new Intent(getActivity(), POSJinYinZhuangKuangFormYear.class);
                                            startActivity(intent2);
                                            break;
                                    }
                                }
                            }.onClick(null, Position - 3);
                } else if (1 == Position) {
                    Intent intent = new Intent(getActivity(), POSWorkerYejiForm.class);
                    startActivity(intent);
                } else if(2 == Position){
                    Intent intent = new Intent(getActivity(), POSWorkerShouyinForm.class);
                    startActivity(intent);
                }
            }
        });

        // Both listeners are attached before the view is returned, so the grids respond as soon as
        // they are shown.
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only defers to the base class; this fragment keeps no fields of its own to release.
        super.onDestroyView();
    }
}
