/*
 * Simple record: id defaulting to -1, plus name and info strings.
 */
package com.dalradex.structs;

public class ShouzhiItem {
	public int id = -1;
	public String name = "";
	public String info = "";
}
