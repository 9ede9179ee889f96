/*
 * Fetches two sets of server data over HTTP form posts and copies them into shared static state on
 * GlobalVar: the worker list for the current phone, and the system-setting fields of the subject
 * item. Both methods send GlobalVar.current_phone as a parameter and run synchronously on the
 * calling thread through WebPostAndroidWorker.doInBackground. When the reply is empty or fails to
 * parse, they leave the globals as they were.
 */
package com.dalradex.query;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.WorkerItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

public class PublicRequest {
    
	/**
	 * Builds the new list locally and swaps it into GlobalVar._workerlist only after every entry
	 * has parsed. A worker missing any of the twelve keys therefore aborts the whole load and
	 * keeps the old list.
	 */
	public static void loadWorkerList() {
		ArrayList<WorkerItem> workerlist = new ArrayList<WorkerItem>();
		
		String anyJsonString = "code=query-worker-all&parent="+GlobalVar.current_phone;
		String retString = WebPostAndroidWorker.doInBackground("http://203.0.113.1:8050/tablet-role-worker-page.aspx", anyJsonString);
		if (retString != null && retString.length() > 0) {
            try {
                JSONTokener jsonTokener = new JSONTokener(retString);
                JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                // A reply with no workers key, or a null one, still reaches the clear below, which
                // leaves the shared list empty rather than unchanged.
                if (!jsonObject.isNull("workers")) {
                    JSONArray workerJsonArray = jsonObject.getJSONArray("workers");
                    for (int i=0; i<workerJsonArray.length(); i++) {
                        JSONObject obj = workerJsonArray.getJSONObject(i);
                        WorkerItem workerItem = new WorkerItem();
                        workerItem.id = obj.getInt("id");
                        workerItem.phone = obj.getString("phone");
                        workerItem.isoperator = obj.getInt("isoperator");
                        workerItem.power = obj.getString("power");
                        workerItem.password = obj.getString("password");
                        workerItem.type = obj.getInt("type");
                        workerItem.parent = obj.getString("parent");
                        workerItem.name = obj.getString("name");
                        workerItem.sex = obj.getInt("sex");
                        workerItem.birthday = obj.getString("birthday");
                        workerItem.state = obj.getInt("state");
                        workerItem.info = obj.getString("info");
                        
                        workerlist.add(workerItem);
                    }
                }
                GlobalVar._workerlist.clear();
                GlobalVar._workerlist.addAll(workerlist);
            } catch (Exception e) {
                
            }
        }
	}
	
	public static void loadSubjectData() {
		String anyJsonString = "code=get-system-setting&phone="+GlobalVar.current_phone;
		String retString = WebPostAndroidWorker.doInBackground("http://203.0.113.1:8050/tablet-dynamic-page.aspx", anyJsonString);
		if (retString != null && retString.length() > 0) {
            try {
                JSONTokener jsonTokener = new JSONTokener(retString);
                JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
                // All six keys are read before any field is assigned, so a reply lacking one
                // throws here and no subject field changes.
                String ztname = jsonObject.getString("ztname");
                String ztphone = jsonObject.getString("ztphone");
                String ztaddress = jsonObject.getString("ztaddress");
                String zturl = jsonObject.getString("zturl");
                String settleaccountid = jsonObject.getString("settleaccountid");
                String supplement = jsonObject.getString("supplement");
                
                // An empty server name falls back to a fixed default name, and an empty settlement
                // account id keeps the previous value. The other four fields are overwritten even
                // when empty.
                if (ztname.length()>0) {
                    GlobalVar._subjectItem.ztname = ztname;
                }else {
                    GlobalVar._subjectItem.ztname = "示例进销存管理系统";
                }
                GlobalVar._subjectItem.ztphone = ztphone;
                GlobalVar._subjectItem.ztaddress = ztaddress;
                GlobalVar._subjectItem.zturl = zturl;
                if (settleaccountid.length() > 0)
                	  GlobalVar._subjectItem.settleaccountid = settleaccountid;
                GlobalVar._subjectItem.supplement = supplement;
            }catch (Exception e) {
                
            }
        }
	}
}
