/*
 * Static helpers over the shared lists in GlobalVar. They do linear lookups by number, barcode,
 * id, phone or unit name, and decode slash-delimited record strings into goods found in
 * GlobalVar._goodsItems. Other helpers format dates as "yyyy-MM-dd HH:mm:ss", name payment types
 * and copy public fields reflectively. Each lookup returns the first match; when nothing matches,
 * item lookups return null and name lookups return a default string. The decoders split records on
 * "//" and fields on "/", skip short entries and unknown goods, and let a NumberFormatException
 * from a bad number escape. updateNsbcDatsToGoods and decodePaytypeDatas change the shared global
 * items in place.
 */
package com.dalradex.cnetinventory;

import com.dalradex.structs.CTypeItem;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.CustomerItem;
import com.dalradex.structs.GTypeItem;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.PosItem;
import com.dalradex.structs.PosPayItem;
import com.dalradex.structs.STypeItem;
import com.dalradex.structs.SettleAccountItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.structs.UnitItem;
import com.dalradex.structs.WorkerItem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlatformFunc {

	public static GTypeItem getGTypeItem(String gtnumber) {
		GTypeItem ret = null;

		for (GTypeItem item : GlobalVar._gtypesItems) {
			// compareTo equal to zero is exact, case-sensitive equality; a null argument throws
			// NullPointerException.
			if (gtnumber.compareTo(item.number) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static GoodsItem getGoodsItem(String gnumber) {
		GoodsItem ret = null;

		for (GoodsItem item : GlobalVar._goodsItems) {
			if (gnumber.compareTo(item.number) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static GoodsItem getGoodsItemByBarcode(String gbarcode) {
		GoodsItem ret = null;

		for (GoodsItem item : GlobalVar._goodsItems) {
			if (gbarcode.compareTo(item.barcode) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static CTypeItem getCTypeItem(String number) {
		CTypeItem ret = null;

		for (CTypeItem item : GlobalVar._ctypesItems) {
			if (number.compareTo(item.number) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static CustomerItem getCustomerItem(String number) {
		CustomerItem ret = null;

		for (CustomerItem item : GlobalVar._customerItems) {
			if (number.compareTo(item.number) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static String getCustomerName(String number) {
		// An unknown number yields an empty string rather than null, so the result can be shown
		// directly.
		String ret = "";

		for (CustomerItem item : GlobalVar._customerItems) {
			if (number.compareTo(item.number) == 0) {
				ret = item.name;
				break;
			}
		}

		return ret;
	}

	public static STypeItem getSTypeItem(String number) {
		STypeItem ret = null;

		for (STypeItem item : GlobalVar._stypesItems) {
			if (number.compareTo(item.number) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static SupplierItem getSupplierItem(String number) {
		SupplierItem ret = null;

		for (SupplierItem item : GlobalVar._supplierItems) {
			if (number.compareTo(item.number) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static String getSupplierName(String number) {
		String ret = "";

		for (SupplierItem item : GlobalVar._supplierItems) {
			if (number.compareTo(item.number) == 0) {
				ret = item.name;
				break;
			}
		}

		return ret;
	}

	public static String getSettleAccountName(String id) {
		String ret = "";

		for (SettleAccountItem item : GlobalVar._settleaccountslist) {
			if (id.compareTo(item.id) == 0) {
				ret = item.name;
				break;
			}
		}

		return ret;
	}

	public static SettleAccountItem getSettleAccountItem(String id) {
		SettleAccountItem ret = null;

		for (SettleAccountItem item : GlobalVar._settleaccountslist) {
			if (id.compareTo(item.id) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static String getWorkerName(String phone) {
		// Unlike the other name lookups, an unmatched phone yields the placeholder "xxx".
		String ret = "xxx";

		for (WorkerItem item : GlobalVar._workerlist) {
			if (item.phone.compareTo(phone) == 0) {
				ret = item.name;
				break;
			}
		}

		return ret;
	}

	public static WorkerItem getWorkerItem(int workerid) {
		WorkerItem ret = null;

		for (WorkerItem item : GlobalVar._workerlist) {
			if (workerid == item.id) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public static UnitItem getUnitItem(String unitName) {
		UnitItem ret = null;

		for (UnitItem item : GlobalVar._unitItems) {
			if (item.name.compareTo(unitName) == 0) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	/**
	 * 
	 * @param goodsstr
	 *            各条目用//分隔，条目内用/分隔：gnumber/count/price/info[/cost_price]
	 * @return
	 */
	public static List<ChooseItem> decodeGoodsFromString(String goodsstr) {
		List<ChooseItem> ret = new ArrayList<>();

		// Example: "A01/2/3.5/x//B02/1/4/y/2.8" splits into two entries. The first has cost 0 and
		// the second cost 2.8, provided both numbers exist in _goodsItems.
		String gstr[] = goodsstr.split("//");
		for (int i = 0; i < gstr.length; i++) {
			String gd[] = gstr[i].split("/");
			// Entries with fewer than four fields are skipped silently, and fields after the fifth
			// are ignored.
			if (gd.length >= 4) {
				String number = gd[0];
				// A non-numeric count, price or cost throws NumberFormatException and aborts the
				// whole decode.
				float count = Float.parseFloat(gd[1]);
				float buy_price = Float.parseFloat(gd[2]);
				String profitinfo = gd[3];
				float cost_price = 0;
				if (gd.length > 4) { // 这里属于扩展字段
					cost_price = Float.parseFloat(gd[4]); // 成本价
				}
				// Entries whose number is not in _goodsItems are dropped, so the list can be
				// shorter than the input.
				GoodsItem gitem = PlatformFunc.getGoodsItem(number);
				if (gitem != null) {
					ChooseItem ch = new ChooseItem();
					ch.gooditem = gitem;
					ch.count = count;
					ch.price = buy_price;
					ch.info = profitinfo;
					ch.cost = cost_price;
					ret.add(ch);
				}
			}
		}
		return ret;
	}

	/**
	 * 创建一个 无码商品对象
	 * 
	 * @param retailprice
	 * @return
	 */
	public static GoodsItem getWumaGoodsItem(float retailprice) {
		GoodsItem ret = new GoodsItem();
		// The "-" number is the marker that decodeGoodsListFromPosBill checks to build these
		// items.
		ret.barcode = "-";
		ret.name = "无码商品";
		ret.number = "-";
		ret.retailprice = retailprice;
		// Both sale prices take the given price, while cost and buying price are zero.
		ret.tradeprice = retailprice;
		ret.gtnumber = "-";
		ret.unit = "-";
		ret.cost_price = 0;
		ret.buying_price = 0.0F;

		return ret;
	}

	public static List<PosItem> decodeGoodsListFromPosBill(String goodsstr) {
		List<PosItem> ret = new ArrayList<>();

		String gstr[] = goodsstr.split("//");
		for (int i = 0; i < gstr.length; i++) {
			String gd[] = gstr[i].split("/");
			if (gd.length >= 4) {
				String gnumber = gd[0];
				float count = Float.parseFloat(gd[1]);
				float price = Float.parseFloat(gd[2]);
				// Here the fourth field is parsed as a numeric rebate, whereas
				// decodeGoodsFromString keeps it as text.
				float prebate = Float.parseFloat(gd[3]);
				float cost_price = 0;
				if (gd.length > 4) {
					cost_price = Float.parseFloat(gd[4]);
				}
				GoodsItem gitem = null;
				// Such entries get a fresh item priced at the line price and are never looked up,
				// so they are always kept.
				if (gnumber.compareTo("-") == 0) { // 无码商品(就是商品编号是 "-")
					gitem = getWumaGoodsItem(price);
				} else {
					gitem = PlatformFunc.getGoodsItem(gnumber);
				}

				if (gitem != null) {
					PosItem ch = new PosItem();
					ch.gooditem = gitem;
					ch.count = count;
					ch.price = price;
					ch.rebate = prebate;
					ch.cost = cost_price;
					ret.add(ch);
				}
			}
		}

		return ret;
	}

	/**
	 * 把消息数据更新到商品里:number/stock/buying_price/cost_price
	 * 
	 * @param nsbcstr
	 */
	public static void updateNsbcDatsToGoods(String nsbcstr) {
		String gstr[] = nsbcstr.split("//");
		if (gstr.length > 0) {
			for (int i = 0; i < gstr.length; i++) {
				String gd[] = gstr[i].split("/");
				// The field order is number, stock, buying price, cost. Matches update the shared
				// GoodsItem objects, so every holder sees the new values.
				if (gd.length >= 4) {
					String number = gd[0];
					float stock = Float.parseFloat(gd[1]);
					float buying_price = Float.parseFloat(gd[2]);
					float cost_price = Float.parseFloat(gd[3]);

					GoodsItem gitem = getGoodsItem(number);
					if (gitem != null) {
						gitem.stock = stock;
						gitem.buying_price = buying_price;
						gitem.cost_price = cost_price;
					}
				}
			}
		}
	}

	/**
	 * 通过字符串转换成日期类型
	 * 
	 * @param datetime
	 *            日期字符串
	 * @return
	 */
	public static Date string2Date(String datetime) {
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date ret = null;
		try {
			// On a parse failure the stack trace is printed and null is returned.
			ret = fm.parse(datetime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 通过字符串转换成日历格式
	 * 
	 * @param datetime
	 *            日期字符串
	 * @return
	 */
	public static Calendar string2Calendar(String datetime) {
		Calendar ret = null;

		Date d = string2Date(datetime);
		// An unparseable string yields null here too, so callers must check before use.
		if (d != null) {
			Calendar pcal = Calendar.getInstance(Locale.CHINA);
			pcal.setTime(d);
			ret = pcal;
		}

		return ret;
	}

	/**
	 * 把日历格式转换成日期字符串
	 * 
	 * @param c
	 *            日历格式的值
	 * @return
	 */
	public static String getDateStr(Calendar c) {
		String ret = "";

		Date d = c.getTime();
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		ret = fm.format(d);

		return ret;
	}

	/**
	 * 把日历格式转换成日期字符串
	 * 
	 * @param c
	 *            日历格式的值
	 * @return
	 */
	public static String getDateOnly(Calendar c) {
		String ret = "";

		Date d = c.getTime();
		// Produces eight digits, year, month and day, with no separators.
		SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		ret = fm.format(d);

		return ret;
	}

	/**
	 * 把付款方式的各项开关配置文本串切记成各个付款方式，并写入全局变量中
	 * 
	 * @param paytypestr
	 */
	public static void decodePaytypeDatas(String paytypestr) {

		// An empty string changes nothing. Each record is id/alias/state, and records without
		// exactly three fields are skipped.
		if (paytypestr.length() > 0) {
			// 装载此pos的配置
			String pcstr[] = paytypestr.split("//");
			if (pcstr.length <= 0) {
				return;
			}

			for (int i = 0; i < pcstr.length; i++) {
				String pcattr[] = pcstr[i].split("/");
				if (pcattr.length != 3) {
					continue;
				}

				int id = Integer.parseInt(pcattr[0]);
				String alias = pcattr[1];
				int state = Integer.parseInt(pcattr[2]);

				// Only the first item with the same id is updated; ids not in the list are
				// ignored.
				for (PosPayItem item : GlobalVar._pospayItems) {
					if (id == item.id) {
						item.alias = alias;
						item.state = state;
						break;
					}
				}
			}
		}
	}

	/**
	 * 通过付款方式标识取得付款方式的名称
	 * 
	 * @param paytype
	 * @return
	 */
	public static String getPayName(int paytype) {
		if (paytype == 0) {
			return "现金支付";
		} else if (1 == paytype) {
			return "扫码支付";
		} else if (2 == paytype) {
			return "会员支付";
		} else if (11 == paytype) {
			return "扫码支付(微信)";
		} else if (12 == paytype) {
			return "扫码支付(支付宝)";
		} else if (paytype >= 30 && paytype <= 39) {
			if (GlobalVar._pospayItems.size() >= 10) {
				PosPayItem pi = GlobalVar._pospayItems.get(paytype - 30);
				return !"".equals(pi.alias) ? pi.alias : "扩展付款方式" + (paytype - 29);
			}
		}

		return "---";
	}

	/**
	 * Copies from's public fields into to's public fields of the same name (records of one kind of
	 * bill or partner into those of another); returns to.
	 */
	public static <T> T copyFields(Object from, T to) {
		// getFields lists public fields only, inherited ones included. A field missing on from, or
		// one whose set fails, is skipped by the catch and keeps its value in to.
		for (Field field : to.getClass().getFields()) {
			try {
				field.set(to, from.getClass().getField(field.getName()).get(from));
			} catch (Exception e) {
			}
		}
		return to;
	}
}
