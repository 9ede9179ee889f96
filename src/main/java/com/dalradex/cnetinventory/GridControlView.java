/*
 * Builds a titled grid of buttons, each an icon above a caption, inside this vertical
 * LinearLayout. initDataView inflates a title layout and splits the button arrays into full rows
 * of gridcols cells. Any leftover cells go into one last row, padded with weighted blank views.
 * createonceview builds each cell, and clicking an enabled cell passes its array index to the
 * listener set through setGridControlViewViewOnClickListener. When GlobalVar._login_administrator
 * is false, cells whose versions flag is false get the close icon, red text and no click handler.
 * The column count and icon size are read only while the grid is built, so set them before
 * initDataView.
 */
package com.dalradex.cnetinventory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalradex.inventory.R;

public class GridControlView extends LinearLayout {

	private Context context = null;
	/**
	 * Cells per row and the divisor in initDataView, so zero throws ArithmeticException there.
	 */
	private int gridcols = 5;
	/**
	 * Used for both width and height in Drawable.setBounds, so it is in pixels.
	 */
	private int iconwh = 48;
	private GridControlViewOnClickListener gridControlViewOnClickListener = null;

	public GridControlView(Context context) {
		this(context, null);
	}

	public GridControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOrientation(VERTICAL);
	}

	public void setGridColumns(int l) {
		this.gridcols = l;
	}

	public void setIconWidthHeight(int i) {
		this.iconwh = i;
	}

	/**
	 * Width 0 with weight 1, the same weights as a real cell, so a short last row keeps its cells
	 * under the columns above.
	 */
	private View getspaceview() {
		View v = new View(context);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, 1, 1);
		v.setLayoutParams(par);
		return v;
	}

	/**
	 * 创建一个网格子条目
	 * 
	 * @param vcaption
	 *            网格子条目的标题
	 * @param micon
	 *            网格子条目的图标
	 * @param vversion
	 *            网格子条目是否可用（非管理员且不可用时显示为禁用）
	 * @param vOpt
	 *            网格子条目的属性值
	 * @return 返回一个网格子条目
	 */
	private View createonceview(String vcaption, int micon, boolean vversion, int vOpt) {
		// Inflated without a parent, so layout params are set explicitly; zero width with weight 1
		// gives each cell an equal share of the row.
		View vemptyv = LayoutInflater.from(this.context).inflate(R.layout.my_grid_one_item, null);
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		vemptyv.setLayoutParams(par);

		TextView tv = vemptyv.findViewById(R.id.tv_gridoneitem);
		tv.setText(vcaption);

		// Administrators get every cell enabled with its own icon, whatever vversion says.
		if (!GlobalVar._login_administrator) {
			if (vversion) {
				Drawable drawable = ContextCompat.getDrawable(this.context, micon);
				drawable.setBounds(0, 0, this.iconwh, this.iconwh);
				tv.setCompoundDrawables(null, drawable, null, null);
				// The id is the cell's array index, which the click handler reads back through
				// v.getId().
				tv.setId(vOpt);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener field is read at click time, so a listener set after
						// initDataView still receives clicks.
						if (gridControlViewOnClickListener != null) {
							gridControlViewOnClickListener.onGridItemClickReturn(v.getId());
						}
					}
				});
			} else {
				// Disabled cells keep their id but get no click listener.
				Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.close);
				drawable.setBounds(0, 0, this.iconwh, this.iconwh);
				tv.setCompoundDrawables(null, drawable, null, null);
				tv.setId(vOpt);
				tv.setTextColor(Color.RED);
				tv.setEnabled(false);
			}
		} else {
			Drawable drawable = ContextCompat.getDrawable(this.context, micon);
			drawable.setBounds(0, 0, this.iconwh, this.iconwh);
			tv.setCompoundDrawables(null, drawable, null, null);
			tv.setId(vOpt);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (gridControlViewOnClickListener != null) {
						gridControlViewOnClickListener.onGridItemClickReturn(v.getId());
					}
				}
			});
		}

		return vemptyv;
	}

	/**
	 * 通过已定义的文字描述和图标加载网格
	 * 
	 * @param gridTitle
	 *            网格上方显示的标题
	 * @param buttons
	 *            按键的文字描述
	 * @param icons
	 *            按键的图标资源
	 * @param versions
	 *            按键是否可用
	 */
	public void initDataView(String gridTitle, String[] buttons, Integer[] icons, boolean[] versions) {
		// Clears any earlier grid, so each call replaces the content instead of appending.
		this.removeAllViews();

		// Example: 12 buttons with 5 columns give irows 2 and jremp 2. Cells 0–9 fill two full
		// rows, and cells 10–11 start a third row followed by three spacers. icons and versions
		// must be at least as long as buttons.
		int irows = buttons.length / this.gridcols; // 要铺的完整行数
		int jremp = buttons.length % this.gridcols; // 非整行的铺的个数
		View line = LayoutInflater.from(this.context).inflate(R.layout.my_grid, null);
		TextView tv = (TextView) line.findViewById(R.id.tv_gridonetitle);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.getPaint().setAntiAlias(true);
		tv.setText(gridTitle);

		LinearLayout llmain = (LinearLayout) line.findViewById(R.id.ll_gridlayout);

		int i = 0, j = 0;
		for (i = 0; i < irows; i++) { // 铺整行
			LinearLayout splitline = new LinearLayout(this.context);
			splitline.setOrientation(LinearLayout.HORIZONTAL);
			splitline.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			splitline.setPadding(0, 10, 0, 10);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			splitline.setLayoutParams(par);

			for (j = 0; j < this.gridcols; j++) {
				int index = i * this.gridcols + j;
				splitline.addView(createonceview(buttons[index], icons[index], versions[index], index));
			}
			llmain.addView(splitline);
		}
		if (jremp > 0) { // 铺非整行
			LinearLayout splitline = new LinearLayout(this.context);
			splitline.setOrientation(LinearLayout.HORIZONTAL);
			splitline.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			splitline.setLayoutParams(par);

			for (i = 0; i < jremp; i++) {
				int index = irows * this.gridcols + i;
				splitline.addView(createonceview(buttons[index], icons[index], versions[index], index));
			}
			// After the loop above, i equals jremp, so this adds gridcols minus jremp spacers.
			while (i < this.gridcols) {
				splitline.addView(this.getspaceview());
				i++;
			}

			llmain.addView(splitline);
		}

		// The inflated title-and-grid layout becomes this view's only child.
		addView(line);
	}

	public void setGridControlViewViewOnClickListener(GridControlViewOnClickListener listener){
        this.gridControlViewOnClickListener = listener;
    }

	public interface GridControlViewOnClickListener{
        void onGridItemClickReturn(int optid);
    }
}
