/*
 * Fetches report and lookup data from a remote web service and decodes the JSON replies into lists
 * the caller supplies. Each public get method builds a form-style parameter string from a request
 * code and the current phone number in GlobalVar. It sends that string with
 * WebPostAndroidWorker.doInBackground, then reads one or more named arrays from the reply. Records
 * are appended to the given lists, which are not cleared first. Any exception during parsing is
 * swallowed and gives a false result, and records added before the failure stay in the lists.
 */
package com.dalradex.query;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.HyWaterRItem;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.PdianBillItem;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.ReceviableBillItem;
import com.dalradex.structs.SaleBillItem;
import com.dalradex.structs.ShouZhiWater;
import com.dalradex.structs.ShouzhiItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicQuery {

	/////////////////////////////////////////////////////////////////////////////////
	// 销售统计报表
	/////////////////////////////////////////////////////////////////////////////////
	public static boolean getSaleTongjiReport(String start,String stop,List<SaleBillItem> salebills, List<SaleBillItem> salebacks)
	{
		// Fills salebills and salebacks from a single request. Both lists come from the same
		// reply, so a failure in either part returns false even if the other list was already
		// filled.
		String back;
		String url100 = "http://203.0.113.10:8050/tablet-query-page.aspx";
		// GlobalVar.current_phone is read at call time, so it must be set before any query runs.
		String phone = GlobalVar.current_phone;
		// Parameter values are concatenated as given, without URL encoding, so start and stop must
		// be text the server accepts verbatim.
		String params = "code=query-sale-back-bills-by-dt&phone=" + phone + 
						"&startdt=" + start + "&stopdt=" + stop;
		// The whole reply text is parsed. If it is not valid JSON, nextValue throws and the method
		// returns false.
		back = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(back);
			// The cast throws a ClassCastException, caught below, when the reply is a JSON array
			// or a bare value instead of an object.
			JSONObject retobj = (JSONObject) jsonParser.nextValue();
			// isNull is true for a missing key as well as for a JSON null. An absent section
			// therefore leaves its list untouched and still counts as success.
			if (!retobj.isNull("salebills")) {
				JSONArray firArray = retobj.getJSONArray("salebills");
				decodeSaleBillsFromJson(firArray, salebills);
			}
			if (!retobj.isNull("salebacks")) {
				JSONArray firArray = retobj.getJSONArray("salebacks");
				decodeSaleBacksFromJson(firArray, salebacks);
			}
			return true;
		} catch(Exception ex)
		{}
		// Reached only when parsing threw. The exception is discarded, so callers cannot tell
		// which step failed.
		return false;
	} 
	
	/**
	 * Copies each array element into a new SaleBillItem, in array order. Every listed key must be
	 * present: getInt, getDouble and getString throw a JSONException on a missing key, which stops
	 * the loop with earlier items already added.
	 */
	public static void decodeSaleBillsFromJson(JSONArray firArray, List<SaleBillItem> salebills) throws Exception
	{
		for (int i = 0; i < firArray.length(); i++) {
			JSONObject secObj = firArray.getJSONObject(i);
			SaleBillItem sbitem = new SaleBillItem();
			sbitem.id = secObj.getInt("id");
			sbitem.number = secObj.getString("number");
			sbitem.customernumber = secObj.getString("customernumber");
			sbitem.saletype = secObj.getInt("saletype");
			sbitem.goodslist = secObj.getString("goodslist");
			// Decimal amounts are read as double and narrowed to float, so each keeps only about
			// seven significant digits.
			sbitem.goodscount = (float)secObj.getDouble("goodscount");
			sbitem.goodsmoney = (float)secObj.getDouble("goodsmoney");
			sbitem.rebate = secObj.getInt("rebate");
			sbitem.youhui = (float)secObj.getDouble("youhui");
			sbitem.money = (float)secObj.getDouble("money");
			sbitem.paymoney = (float)secObj.getDouble("paymoney");
			sbitem.thisqianmoney = (float)secObj.getDouble("thisqianmoney");
			sbitem.paytype = secObj.getInt("paytype");
			sbitem.settleaccountid = secObj.getString("settleaccountid");
			sbitem.dt = secObj.getString("dt");
			sbitem.businessman = secObj.getString("businessman");
			sbitem.workerid = secObj.getString("workerid");
			sbitem.state = secObj.getInt("state");
			sbitem.info = secObj.getString("info");
			salebills.add(sbitem);
        }
	}
	
	/**
	 * Decodes sale-return records with exactly the same keys and field mapping as
	 * decodeSaleBillsFromJson, appending them to salebacks.
	 */
	public static void decodeSaleBacksFromJson(JSONArray firArray, List<SaleBillItem> salebacks) throws Exception
	{
		for (int i = 0; i < firArray.length(); i++) {
			JSONObject secObj = firArray.getJSONObject(i);
			SaleBillItem sbitem = new SaleBillItem();
			sbitem.id = secObj.getInt("id");
			sbitem.number = secObj.getString("number");
			sbitem.customernumber = secObj.getString("customernumber");
			sbitem.saletype = secObj.getInt("saletype");
			sbitem.goodslist = secObj.getString("goodslist");
			sbitem.goodscount = (float)secObj.getDouble("goodscount");
			sbitem.goodsmoney = (float)secObj.getDouble("goodsmoney");
			sbitem.rebate = secObj.getInt("rebate");
			sbitem.youhui = (float)secObj.getDouble("youhui");
			sbitem.money = (float)secObj.getDouble("money");
			sbitem.paymoney = (float)secObj.getDouble("paymoney");
			sbitem.thisqianmoney = (float)secObj.getDouble("thisqianmoney");
			sbitem.paytype = secObj.getInt("paytype");
			sbitem.settleaccountid = secObj.getString("settleaccountid");
			sbitem.dt = secObj.getString("dt");
			sbitem.businessman = secObj.getString("businessman");
			sbitem.workerid = secObj.getString("workerid");
			sbitem.state = secObj.getInt("state");
			sbitem.info = secObj.getString("info");
			salebacks.add(sbitem);
        }
	}

	//////////////////////////////////////////////////////////////////////////////////
	// 进货统计报表
	//////////////////////////////////////////////////////////////////////////////////
	public static boolean getBuyTongjiReport(String start,String stop,List<BuyBillItem> buybills, List<BuyBillItem> buybacks)
	{
		// Mirrors getSaleTongjiReport for purchases: one request fills buybills and buybacks from
		// the arrays of the same names in the reply.
		String back;
		String url100 = "http://203.0.113.10:8050/tablet-query-page.aspx";
		String phone = GlobalVar.current_phone;
		String params = "code=query-buy-back-bills-by-dt&phone=" + phone
						 + "&startdt=" + start + "&stopdt=" + stop;
		back = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(back);
			JSONObject retobj = (JSONObject) jsonParser.nextValue();
			if (!retobj.isNull("buybills")) {
				JSONArray firArray = retobj.getJSONArray("buybills");
				decodeBuyBillsFromJson(firArray, buybills);
			}
			if (!retobj.isNull("buybacks")) {
				JSONArray firArray = retobj.getJSONArray("buybacks");
				decodeBuyBackssFromJson(firArray, buybacks);
			}
			return true;
		} catch(Exception ex)
		{}
		return false;
	} 
	
	/**
	 * Each element becomes a BuyBillItem. Unlike sale records, these carry a supplier number and
	 * have no customer number, sale type or rebate.
	 */
	public static void decodeBuyBillsFromJson(JSONArray firArray, List<BuyBillItem> buybills) throws Exception
	{
		for (int i = 0; i < firArray.length(); i++) {
			JSONObject secObj = firArray.getJSONObject(i);
			BuyBillItem bbitem = new BuyBillItem();
			bbitem.id = secObj.getInt("id");
			bbitem.number = secObj.getString("number");
			bbitem.suppliernumber = secObj.getString("suppliernumber");
			bbitem.goodslist = secObj.getString("goodslist");
			bbitem.goodscount = (float)secObj.getDouble("goodscount");
			bbitem.goodsmoney = (float)secObj.getDouble("goodsmoney");
			bbitem.youhui = (float)secObj.getDouble("youhui");
			bbitem.money = (float)secObj.getDouble("money");
			bbitem.paymoney = (float)secObj.getDouble("paymoney");
			bbitem.thisqianmoney = (float)secObj.getDouble("thisqianmoney");
			bbitem.paytype = secObj.getInt("paytype");
			bbitem.settleaccountid = secObj.getString("settleaccountid");
			bbitem.dt = secObj.getString("dt");
			bbitem.businessman = secObj.getString("businessman");
			bbitem.workerid = secObj.getString("workerid");
			bbitem.state = secObj.getInt("state");
			bbitem.info = secObj.getString("info");
			buybills.add(bbitem);
        }
	}
	
	/**
	 * Uses the same key set and mapping as decodeBuyBillsFromJson, but feeds buybacks instead.
	 */
	public static void decodeBuyBackssFromJson(JSONArray firArray, List<BuyBillItem> buybacks) throws Exception
	{
		for (int i = 0; i < firArray.length(); i++) {
			JSONObject secObj = firArray.getJSONObject(i);
			BuyBillItem bbitem = new BuyBillItem();
			bbitem.id = secObj.getInt("id");
			bbitem.number = secObj.getString("number");
			bbitem.suppliernumber = secObj.getString("suppliernumber");
			bbitem.goodslist = secObj.getString("goodslist");
			bbitem.goodscount = (float)secObj.getDouble("goodscount");
			bbitem.goodsmoney = (float)secObj.getDouble("goodsmoney");
			bbitem.youhui = (float)secObj.getDouble("youhui");
			bbitem.money = (float)secObj.getDouble("money");
			bbitem.paymoney = (float)secObj.getDouble("paymoney");
			bbitem.thisqianmoney = (float)secObj.getDouble("thisqianmoney");
			bbitem.paytype = secObj.getInt("paytype");
			bbitem.settleaccountid = secObj.getString("settleaccountid");
			bbitem.dt = secObj.getString("dt");
			bbitem.businessman = secObj.getString("businessman");
			bbitem.workerid = secObj.getString("workerid");
			bbitem.state = secObj.getInt("state");
			bbitem.info = secObj.getString("info");
			buybacks.add(bbitem);
        }
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	// 应付报表
	//////////////////////////////////////////////////////////////////////////////////
	public static boolean getPaymentReport(String start,String stop, String search,boolean isall,List<PaymentBillItem> paymentList)
	{
		// Reads paymentbills for a date range from a different page than the sale and purchase
		// reports. The search text and the isall flag are sent along with the dates.
		String back;
		String url100 = "http://203.0.113.10:8050/tablet-recepay-page.aspx";
		String phone = GlobalVar.current_phone;
		String params = "code=query-payment-bills-by-dt&phone=" + phone
						 + "&startdt=" + start + "&stopdt=" + stop + "&search=" + search
						 + "&blankout=" + isall;
		back = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(back);
			JSONObject retobj = (JSONObject) jsonParser.nextValue();
			// getJSONArray throws when paymentbills is missing or null. Here an absent section
			// returns false instead of an empty success.
			JSONArray firArray = retobj.getJSONArray("paymentbills");
			for (int i = 0; i < firArray.length(); i++) {
				JSONObject secObj = firArray.getJSONObject(i);
				PaymentBillItem pbitem = new PaymentBillItem();
				pbitem.id = secObj.getInt("id");
				pbitem.number = secObj.getString("number");
				pbitem.suppliernumber = secObj.getString("suppliernumber");
				pbitem.paymoney = (float)secObj.getDouble("paymoney");
				pbitem.youhui = (float)secObj.getDouble("youhui");
				pbitem.paytype = secObj.getInt("paytype");
				pbitem.settleaccountid = secObj.getString("settleaccountid");
				pbitem.dt = secObj.getString("dt");
				pbitem.businessman = secObj.getString("businessman");
				pbitem.workerid = secObj.getString("workerid");
				pbitem.state = secObj.getInt("state");
				pbitem.info = secObj.getString("info");
				// Records are appended in array order. With an empty array the list is unchanged
				// and the result is true.
				paymentList.add(pbitem);
	        }
			return true;
		} catch(Exception ex)
		{}
		return false;
	} 

	//////////////////////////////////////////////////////////////////////////////////
	// 应收报表
	//////////////////////////////////////////////////////////////////////////////////
	public static boolean getReceviableReport(String start,String stop,String search,boolean isall,List<ReceviableBillItem> receList)
	{
		// Counterpart of getPaymentReport on the same page with the same parameters. Records come
		// from receivablebills and carry a customer number instead of a supplier number.
		String back;
		String url100 = "http://203.0.113.10:8050/tablet-recepay-page.aspx";
		String phone = GlobalVar.current_phone;
		String params = "code=query-receivable-bills-by-dt&phone=" + phone
						 + "&startdt=" + start + "&stopdt=" + stop + "&search=" + search
						 + "&blankout=" + isall;
		back = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(back);
			JSONObject retobj = (JSONObject) jsonParser.nextValue();
			// As in getPaymentReport, a missing receivablebills array makes the whole call return
			// false.
			JSONArray firArray = retobj.getJSONArray("receivablebills");
			for (int i = 0; i < firArray.length(); i++) {
				JSONObject secObj = firArray.getJSONObject(i);
				ReceviableBillItem rbitem = new ReceviableBillItem();
				rbitem.id = secObj.getInt("id");
				rbitem.number = secObj.getString("number");
				rbitem.customernumber = secObj.getString("customernumber");
				rbitem.paymoney = (float)secObj.getDouble("paymoney");
				rbitem.youhui = (float)secObj.getDouble("youhui");
				rbitem.paytype = secObj.getInt("paytype");
				rbitem.settleaccountid = secObj.getString("settleaccountid");
				rbitem.dt = secObj.getString("dt");
				rbitem.businessman = secObj.getString("businessman");
				rbitem.workerid = secObj.getString("workerid");
				rbitem.state = secObj.getInt("state");
				rbitem.info = secObj.getString("info");
				receList.add(rbitem);
	        }
			return true;
		} catch(Exception ex)
		{}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// 收支方案
	//////////////////////////////////////////////////////////////////////////////////////
	public static boolean getInOutProjects(List<ShouzhiItem> inprjs, List<ShouzhiItem> outprjs)
	{
		// Takes no dates and loads two lists from one reply: the ins array feeds inprjs and the
		// outs array feeds outprjs.
		String url100 = "http://203.0.113.10:8050/tablet-notepad-page.aspx";
		String phone = GlobalVar.current_phone;
		String params = "code=query-in-out-types&phone=" + phone;
		String back;
		back = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(back);
        	JSONObject retobj = (JSONObject) jsonParser.nextValue();
        	{
				JSONArray firArray = retobj.getJSONArray("ins");
				for (int i = 0; i < firArray.length(); i++) {
					JSONObject secObj = firArray.getJSONObject(i);
					ShouzhiItem prjitem = new ShouzhiItem();
					prjitem.id = secObj.getInt("id");
					prjitem.name = secObj.getString("name");
					prjitem.info = secObj.getString("info"); 
					inprjs.add(prjitem);
                }
 
				// ins is decoded first, so if outs is missing the method returns false after
				// inprjs has already been filled.
				JSONArray secArray = retobj.getJSONArray("outs");
				for (int i = 0; i < secArray.length(); i++) {
					JSONObject secObj = secArray.getJSONObject(i);
					ShouzhiItem prjitem = new ShouzhiItem();
					prjitem.id = secObj.getInt("id");
					prjitem.name = secObj.getString("name");
					prjitem.info = secObj.getString("info"); 
					outprjs.add(prjitem);
                }
				return true;
			}
		}catch(Exception ex)
		{}
		return false;
	}

	//////////////////////////////////////////////////////////////////////////////
	// 收支流水
	//////////////////////////////////////////////////////////////////////////////
	public static boolean getShouZhiWatersByDt(String startdt, String stopdt, List<ShouZhiWater> waters)
	{
		// Reads the waters array for a date range into ShouZhiWater objects.
		String back;
		String url100 = "http://203.0.113.10:8050/tablet-notepad-page.aspx";
		String phone = GlobalVar.current_phone;
		String params = "code=query-notepad-waters-bydt&phone=" + phone
						+ "&startdt=" + startdt + "&stopdt=" + stopdt;
		back = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(back);
        	JSONObject retobj = (JSONObject) jsonParser.nextValue();
        	JSONArray firArray = retobj.getJSONArray("waters");
        	for (int i = 0; i < firArray.length(); i++) {
				JSONObject secObj = firArray.getJSONObject(i);
				// Every field is read into a local before the object is built. A missing key
				// therefore throws before anything is added for that element.
				int id = secObj.getInt("id");
				int type = secObj.getInt("type");
				float money = (float) secObj.getDouble("money");
				String waterdt = secObj.getString("waterdt");
				int project = secObj.getInt("project");
				String workerid = secObj.getString("workerid");
				String settleaccountid = secObj.getString("settleaccountid");
				String info = secObj.getString("info");

				ShouZhiWater waterobj = new ShouZhiWater();
				waterobj.id = id;
				waterobj.type = type;
				waterobj.money = money;
				waterobj.waterdt = waterdt;
				waterobj.project = project;
				waterobj.workerid = workerid;
				waterobj.settleaccountid = settleaccountid;
				waterobj.info = info;
				waters.add(waterobj);
            }
        	// An empty waters array still counts as success, and the list is only appended to.
        	return true;
		}catch(Exception ex)
		{}
        return false;
    }

	///////////////////////////////////////////////////////////////////////////////
	// 盘点报表
	///////////////////////////////////////////////////////////////////////////////
	public static boolean getPandianReportByDt(String startdt,String stopdt, boolean isall, List<PdianBillItem> pdbills)
	{
	   // Reads pandianbills for a date range. The isall flag is sent as blankout, just as in the
	   // payables and receivables queries.
	   String back;
	   String url100 = "http://203.0.113.10:8050/tablet-pandian-page.aspx";
	   String phone = GlobalVar.current_phone;
	   String params = "code=query-pandian-bills-by-dt&phone=" + phone
					 + "&startdt=" + startdt + "&stopdt=" + stopdt
					 + "&blankout=" + isall;
	   back = WebPostAndroidWorker.doInBackground(url100,params);
	   try {
		   JSONTokener jsonParser = new JSONTokener(back);
		   JSONObject retObj = (JSONObject) jsonParser.nextValue();
		   // A missing pandianbills key throws and returns false. Records parsed before a bad
		   // element stay in pdbills.
		   JSONArray arrbills = retObj.getJSONArray("pandianbills");
		   for (int i = 0; i < arrbills.length(); i++) {
        	    JSONObject secObj = arrbills.getJSONObject(i);
        	    PdianBillItem pditem = new PdianBillItem();
        	    pditem.id = secObj.getInt("id");
        	    pditem.number = secObj.getString("number");
        	    pditem.goodslist = secObj.getString("goodslist");
        	    pditem.goodscount = (float)secObj.getDouble("goodscount");
        	    pditem.pandiancount = (float)secObj.getDouble("pandiancount");
        	    pditem.dt = secObj.getString("dt");
        	    pditem.workerid = secObj.getString("workerid");
        	    pditem.state = secObj.getInt("state");
        	    pditem.info = secObj.getString("info");
        	    pdbills.add(pditem);
           }
		   return true;
	   }catch(Exception ex)
	   {}
	   return false;
	}

	///////////////////////////////////////////////////////////////////////////////
	// POS销售统计报表
	///////////////////////////////////////////////////////////////////////////////
	public static boolean getPOSSaleTongjiReport(String start,String stop,List<PosBillItem> posbills)
	{
		// Unlike the other report methods, this one passes array elements to
		// decodePOSSaleBillsFromJson one at a time instead of handing over the whole array.
		String back;
		String url100 = "http://203.0.113.10:8050/tablet-pos-page.aspx";
		String phone = GlobalVar.current_phone;
		String params = "code=query-pos-bills-by-dt&phone=" + phone + 
						"&startdt=" + start + "&stopdt=" + stop;
		back = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(back);
			JSONObject retobj = (JSONObject) jsonParser.nextValue();
			// A missing or null posbills key skips decoding and still returns true, with posbills
			// unchanged.
			if (!retobj.isNull("posbills")) {
				JSONArray firArray = retobj.getJSONArray("posbills");
				for (int i = 0; i < firArray.length(); i++) {
  			        JSONObject secObj = firArray.getJSONObject(i);
  			        decodePOSSaleBillsFromJson(secObj, posbills);   			
	            }
			}
			return true;
		} catch(Exception ex)
		{}
		return false;
	} 
	
	/**
	 * Decodes a single JSON object, not an array, and appends one PosBillItem. Callers loop over
	 * the array themselves.
	 */
	public static void decodePOSSaleBillsFromJson(JSONObject secObj, List<PosBillItem> posbills) throws Exception
	{
   	    PosBillItem posbill = new PosBillItem();
        posbill.id = secObj.getInt("id");
        // Several JSON keys map to differently named fields: number goes to billnumber, money to
        // paymoney and score to jifen.
        posbill.billnumber = secObj.getString("number");
        posbill.goodslist = secObj.getString("goodslist");
        posbill.youhui = (float)secObj.getDouble("youhui");
        posbill.paymoney = (float)secObj.getDouble("money");
        posbill.paytype = secObj.getInt("paytype");
        posbill.dt = secObj.getString("dt");
        posbill.huiyuan = secObj.getString("huiyuan");
        posbill.hymagic = secObj.getString("hymagic");
        posbill.jifen = secObj.getInt("score");
        posbill.businessman = secObj.getString("businessman");
        posbill.workerid = secObj.getString("workerid");
        posbill.settleaccountid = secObj.getString("settleaccountid");
        posbill.state = secObj.getInt("state");
        posbill.model = secObj.getInt("model");
        posbill.info = secObj.getString("info");
        posbills.add(posbill);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// 会员流水报表
	///////////////////////////////////////////////////////////////////////////////////////
	public static boolean getWaterReport_ChongZhi(String startdt, String stopdt, List<HyWaterRItem> waters)
	{
		// Unlike the other queries, this one reads a code field from the reply and fills waters
		// only when that code equals success.
		String jstr;
    	String callname = "query-huiyuan-waters-bydt";
    	// The extra parameters are built separately and appended after the phone. The request
    	// therefore carries code, phone, startdt, stopdt and magic, in that order.
    	String param = "&startdt=" + startdt + "&stopdt=" + stopdt + "&magic=0";
		String url100 = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
		String phone = GlobalVar.current_phone;
		String params = "code=" + callname + "&phone=" + phone + param;
		jstr = WebPostAndroidWorker.doInBackground(url100, params);
		try {
			JSONTokener jsonParser = new JSONTokener(jstr);
			JSONObject retobj = (JSONObject) jsonParser.nextValue();
			String completeinfo = retobj.getString("code");
	        // compareTo returns 0 only for an exact, case-sensitive match. Any other code, such as
	        // Success, skips the array and falls through to false.
	        if (completeinfo.compareTo("success") == 0) {
				JSONArray firArray = retobj.getJSONArray("waters");
				for (int i = 0; i < firArray.length(); i++) {
					JSONObject secObj = firArray.getJSONObject(i);
	
					String hname = secObj.getString("hname");
					int id = secObj.getInt("id");
					int magic = secObj.getInt("magic");
					// The JSON key data holds the amount and hname holds the name. They are stored
					// in the item's data and hyname fields.
					float money = (float) secObj.getDouble("data");
					String waterdt = secObj.getString("waterdt");
					String info = secObj.getString("info");
					String settleaccountid = secObj.getString("settleaccountid");
	
					HyWaterRItem wateritem = new HyWaterRItem();
					wateritem.id = id;
					wateritem.hyname = hname;
					wateritem.magic = magic;
					wateritem.data = money;
					wateritem.waterdt = waterdt;
					wateritem.info = info;
					wateritem.settleaccountid = settleaccountid;
					waters.add(wateritem);
				}
				return true;
			}
		}catch(Exception ex)
		{}
		// Reached both when the code is not success and when parsing throws. In the first case
		// waters is left untouched.
		return false;
	}
}
