/*
 * Turns a bitmap into a one-bit image and sends it to a label printer as text commands, SIZE, GAP,
 * DENSITY, REFERENCE, BITMAP and PRINT, with the raw image bytes in between. The dark/light
 * threshold is the luminance of the average colour over the image. Pixels darker than that
 * threshold clear their bit in a buffer that starts with every bit set. The command header, image
 * bytes and PRINT command are sent once for each of printtimes. An IOException makes it return
 * false, so the queue keeps the job and reconnects.
 */
package com.dalradex.print;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**打印条码功能*/
@SuppressWarnings("all")
public class PrintFuncBarcode extends PrintFunction{
	/**
	 * pagewidth and pageheight are multiplied by 8 below to get the dot counts used to centre the
	 * image.
	 */
	private int pagewidth = 0;//页面宽
	private int pageheight = 0;//页面高
	private int space = 10;//两个页面之间的间距
	private int printtimes = 1;//打印的次数
	private Bitmap bitmap = null;                      
	
	public  PrintFuncBarcode(Bitmap bitmap,int maxwidth,int maxheight,int setspace,int setprinttimes){
		this.bitmap = bitmap;
		this.pagewidth = maxwidth;
		this.pageheight = maxheight;
		this.space = setspace;
		this.printtimes = setprinttimes;
	}
	
	public boolean strartPrintContents_XY(OutputStream printOutputStream) {
		if (printOutputStream!=null) {
			return printBarcode_XY(printOutputStream);
		}else {
			return false;
		}
	}
	
	/**
	 * 打印条码
	 */
	private boolean printBarcode_XY(OutputStream printOutputStream)
	{
		boolean brt = true;
		try 
		{
            int bmpWidth=bitmap.getWidth(); // 位图的宽
            int bmpHeight=bitmap.getHeight(); // 位图的高
            // The height is padded up to a multiple of 8, for example 50 becomes 50 + 8 − 2 = 56.
            // Width is padded the same way, for example 100 becomes 104.
            if(bitmap.getHeight()%8 != 0)
            {
            	bmpHeight =+ bmpHeight + 8 -  bitmap.getHeight()%8 ;
            }	
            if(bitmap.getWidth()%8 !=0)
            {
            	bmpWidth =+ bmpWidth + 8 - bitmap.getWidth()%8;
            }

            //data array
            byte[] bitMask = new byte[] {};
            // The buffer holds one bit per dot in rows of bmpWidth/8 bytes, for example 104 × 56
            // gives 728 bytes.
            byte[] bmpData = new byte[(bmpWidth * bmpHeight)/8];
            // Every bit starts set, and the threshold pass only clears bits, so padded columns and
            // rows stay set.
            Arrays.fill(bmpData, (byte)0xFF);
            
            double redAll = 0;
	        double greenAll = 0;
	        double blueAll = 0; 
	        // pointAll counts the padded dots, while the sums below cover only the real pixels.
	        double pointAll = bmpWidth * bmpHeight;        
	        double gray = 0;
	        for(int i = 0; i < bitmap.getWidth(); ++i)
	        {
	            for(int j = 0; j < bitmap.getHeight(); ++j) 
	            {
	                int coor = bitmap.getPixel(i,j);
	                int alpha1 = Color.alpha(coor);
	                int red1 = Color.red(coor);
	                int green1 = Color.green(coor);
	                int blue1 = Color.blue(coor);
	                redAll += red1;
	                greenAll += green1;
	                blueAll += blue1;
	            }	        	
	        }            
	        // Each channel average is truncated to a whole number before the threshold luminance
	        // is computed.
	        redAll = (int)(redAll /pointAll);
	        greenAll = (int)(greenAll /pointAll);
	        blueAll = (int)(blueAll /pointAll);
	        gray  = 0.299 * redAll + 0.587 * greenAll + 0.114 * blueAll;      
            // This pass walks the image row by row. Pixel (i, j) maps to byte (j*bmpWidth)/8 +
            // i/8, for example i = 20, j = 3, bmpWidth = 104 gives 39 + 2 = 41.
            for(int j = 0; j < bitmap.getHeight(); ++j) 
			{
				for(int i = 0; i < bitmap.getWidth(); ++i) 
				{
					int coor = bitmap.getPixel(i,j);
					int alpha1 = Color.alpha(coor);
					int red1 = Color.red(coor);
					int green1 = Color.green(coor);
					int blue1 = Color.blue(coor);
					gray = 0.299 * red1 + 0.587 * green1 + 0.114 * blue1;
					if (gray < (0.299 * redAll + 0.587 * greenAll + 0.114 * blueAll))
					{
						bmpData[(j * bmpWidth) / 8 + i / 8] &= bitMask[i % 8];
					}
				}
			}

            StringBuilder sb=new StringBuilder();
    		sb.append("");
    		//贴纸标签尺寸
    		sb.append("SIZE "+this.pagewidth+""+this.pageheight+"");		 	
    		//贴纸标签间隙
    		sb.append("GAP "+this.space+"");
    		//贴纸标签打印浓度
    		sb.append("DENSITY 5\r\n");    	
    		sb.append("REFERENCE 0,0\r\n");
    		//位图起始为实际并非为页边距
        	int px = ((this.pagewidth*8) - (bitmap.getWidth()))/2;//标签中间位置:位图宽/2
        	int py = ((this.pageheight*8) - (bitmap.getHeight()))/2;//标签中间位置:位图高/2
    		// The BITMAP command takes the width in bytes (bmpWidth/8) and the height in rows,
    		// matching the layout of bmpData.
    		sb.append("BITMAP "+((px>=0)?px:0)+","+((py>=0)?py:0)+","+String.valueOf(bmpWidth/8)+","+bmpHeight+",0,");
    	   	//向打印机输出
    		for(int h=0;h<this.printtimes;h++)
    		{
    			printOutputStream.write(sb.toString().getBytes(""));
    			printOutputStream.flush();
    			printOutputStream.write(bmpData);
    			printOutputStream.flush();
    			printOutputStream.write("PRINT 1\n".getBytes(""));
    			printOutputStream.flush();
    		}
		} 
		catch (IOException e)
		{
			// A false result makes the queue close the connection and keep this job for retry.
			brt = false;
			e.printStackTrace();
		}

		return brt;
	}
}
