/*
 * Unit record: name, state code defaulting to 0, and info text.
 */
package com.dalradex.structs;

public class UnitItem {
	public String name = "";
	// 0 可用 非0
	public int state = 0;
	public String info = "";
}
