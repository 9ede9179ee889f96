/*
 * Prints a table of rows, each an Object array, under an optional title and subtitle, followed by
 * the corporate name and the print time. Every cell is converted with toString and padded to 10
 * characters, so columns line up when cell values are short. When hadtablehead is true, the first
 * row is treated as a heading and extra text is appended after it.
 */
package com.dalradex.print;

import com.dalradex.cnetinventory.GlobalVar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PrintFuncTable extends PrintFunction
{
	private String title = "";
	private String subtitle = "";
	private List<Object[]> datas = null;	
	/**
	 * Controls whether extra text follows row 0, marking that row as a heading.
	 */
	private boolean hadtablehead = true;
	
	public PrintFuncTable( String title, String subtitle, List<Object[]> datas, boolean hadth )
	{
		this.title = title;
		this.subtitle = subtitle;
		this.datas = datas;
		hadtablehead = hadth;
	}
	
	@Override
	public boolean strartPrintContents_XY( OutputStream os )
	{
		if( null != os )
		{
			return printTable_XY( os );
		}

		return false;
	}
	
	private boolean printTable_XY( OutputStream os )
	{
		boolean retsucc = true;
		
		try
		{
			os.write( new byte[]{} );
			os.flush();
			
			//单据头：标题
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
				
				// The title is written only when it is non-empty; title must not be null.
				if( title.length() > 0 )
					os.write( ( title + "\n" ).getBytes( "" ) );
				os.flush();
			}
			
			{
				os.write( new byte[]{} );
				os.write( new byte[]{} );
				os.flush();
			}
			
			{
				StringBuffer billhead = new StringBuffer();
				
				// The subtitle gets a blank line before it and appears only when it is non-empty.
				if( subtitle.length() > 0 )
					billhead.append( "\n" + subtitle + "\n" );
				
				// datas must be non-null, and so must every cell, since toString is called on each
				// one; an empty list prints only the footer.
				for( int i=0; i < datas.size(); i++ )
				{
					StringBuffer temp = new StringBuffer();
					
					Object[] objs = datas.get( i );
					for( int j=0; j < objs.length; j++ )
					{
						String str = objs[j].toString();
						// Each cell is padded to 10 characters, so a row of 3 cells starts its
						// columns at positions 0, 10 and 20.
						temp.append( getEndSpaceString( str, 10 ) );
					}

					temp.append( "\n" );
					billhead.append( temp.toString() );
					
					if( 0 == i )
					{
						if( hadtablehead )
							billhead.append( "" );
					}
				}
								
				billhead.append( "" );
				
				billhead.append( GlobalVar.getCorporateName() + "\n" );
								
				billhead.append( "" + getCurrentDt() + "\n" );

				billhead.append( "\n\n\n" );
				
				os.write( billhead.toString().getBytes( "" ) );
				os.flush();
			}
		}
		catch( IOException e )
		{			
			e.printStackTrace();
			retsucc = false;
		}

		return retsucc;
	}
}
