/*
 * Lists member categories fetched from a remote page and lets the user add, edit or delete them
 * through dialogs. Each change or reload runs as its own AsyncTask: it posts a form-style request
 * string through WebPostAndroidWorker on a background thread, reads the JSON "code" field, and
 * reports back on the UI thread. The three edit tasks trigger a fresh query when they succeed. The
 * query task rebuilds two parallel lists: hytypelist holds the parsed items and showlist holds
 * their display strings. A list position is mapped to an item by finding its index in showlist and
 * reading the same index in hytypelist.
 */
package com.dalradex.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.dalradex.alipush.SwyListActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.HytypeItem;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HuiyuanTypeActivity extends SwyListActivity {

    /**
     * Wraps showlist directly, so changes to that list appear in the view only after
     * notifyDataSetChanged.
     */
    private ArrayAdapter<String> mAdapter = null;

    /**
     * Kept index-aligned with showlist: entry i here is the item whose text is showlist entry i,
     * because both are filled in the same loop and replaced together.
     */
    private ArrayList<HytypeItem> hytypelist = new ArrayList<HytypeItem>();
    private ArrayList<String> showlist = new ArrayList<String>();
    /**
     * Holds only the most recent query; each reload replaces it, so onDestroy can reach only that
     * task's dialog.
     */
    private QueryHuiyuanTask queryHuiyuanTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("会员分类");
        ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();
        // The mask limits the change to the home-as-up bit, and XOR flips that bit: if it was off
        // it is turned on, which shows the up affordance handled as android.R.id.home below.
        actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        mAdapter = new ArrayAdapter<String>(HuiyuanTypeActivity.this, android.R.layout.simple_list_item_1, showlist);
        // With filtering on, an adapter position can differ from the index in showlist, which is
        // why the click handler maps through indexOf.
        getListView().setTextFilterEnabled(true);
        setListAdapter(mAdapter);

        loadHuiyuanTypesDatas();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Converts the clicked text back to its unfiltered index so it can be used on
                // hytypelist. If two categories render to identical text, indexOf returns the
                // first, so the earlier item is the one edited or deleted.
                final int cur_position = showlist.indexOf(adapterView.getItemAtPosition(position));
                new AlertDialog.Builder(HuiyuanTypeActivity.this).setItems(R.array.show_delete_update3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Choice 0 opens the edit dialog and choice 1 the delete confirmation; any
                        // other index from the array does nothing.
                        if (i==0) {
                            updateOneItem(cur_position);
                        }
                        else if (1 == i) {
                            deleteOneItem(cur_position);
                        }
                    }
                }).create().show();
            }
        });

    }

    /**
     * Prefills the shared au_hytype form with the item's current values and sends an update keyed
     * by the item's id when the input passes validation.
     */
    private void updateOneItem(int cur_position) {
        final HytypeItem hytypeItem = hytypelist.get(cur_position);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.au_hytype, null);

        final EditText et = (EditText) view.findViewById(R.id.et_hytypename);
        et.setText(hytypeItem.getName());

        final EditText etrebate = (EditText) view.findViewById(R.id.et_hytyperebate);
        etrebate.setText(String.valueOf(hytypeItem.getRebate()));

        final EditText etscore = (EditText) view.findViewById(R.id.et_hytypescore);
        etscore.setText(String.valueOf(hytypeItem.getScore()));

        new AlertDialog.Builder(this)
                .setTitle("修改会员分类")
                .setView(view)
                .setIcon(R.drawable.android_edit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String hytypename = GlobalVar.clearSpecialSymbols(et.getText().toString());
                        int rebate;
                        int score;
                        try {
                            rebate = Integer.parseInt(etrebate.getText().toString());
                            score = Integer.parseInt(etscore.getText().toString());
                        } catch (NumberFormatException e) {
                            // Non-numeric or empty rebate/score text ends the handler silently;
                            // the dialog still closes and nothing is sent.
                            return;
                        }

                        // Accepts rebate only in 1..100 and score of at least 1, with a non-empty
                        // cleaned name. For example, rebate 0 or 101 is dropped, while rebate 100
                        // with score 1 is sent.
                        if (!hytypename.isEmpty() && rebate > 0 && rebate <= 100 && score >= 1) {
                            updateHyTypeToDb(hytypeItem.getId(), hytypename, rebate, score);
                        }
                    }
                })
                .setNegativeButton("取消" , null)
                .setCancelable(false)
                .show();

    }

    /**
     * Asks for confirmation, then sends a delete request carrying only the phone and the numeric
     * id; the list refreshes only if the server answers success.
     */
    private void deleteOneItem(int cur_position) {
        final HytypeItem hytypeItem = hytypelist.get(cur_position);

        new AlertDialog.Builder(this)
                .setTitle("你是否确定删除 [" + hytypeItem.getName() + "] 此会员分类?")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DelHyTypeTask delHyTypeTask = new DelHyTypeTask();
                        // The id is an int, so it is appended without URL encoding, unlike the
                        // name fields in the insert and update requests.
                        delHyTypeTask.execute("code=del-hytype&phone="+ GlobalVar.current_phone + "&hytypeid=" + hytypeItem.getId());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Starts a new full reload; the result replaces both backing lists when it finishes.
     */
    private void loadHuiyuanTypesDatas() {
        queryHuiyuanTask = new QueryHuiyuanTask();
        queryHuiyuanTask.execute("code=query-huiyuan-alldata&phone=" + GlobalVar.current_phone);
    }

    @Override
    protected void onDestroy() {
        // Only the latest query task's progress dialog is dismissed here; the dialogs of the
        // insert, update and delete tasks are not tracked by the activity.
        if (queryHuiyuanTask != null && queryHuiyuanTask.dialog != null)
            queryHuiyuanTask.dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        // Reuses the first item of the shared add menu and gives it this screen's title.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setTitle("添加会员分类");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The add branch consumes the event by returning true. The home branch finishes the activity
     * and then still falls through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addtion_item:
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                final View ftypeView = layoutInflater.inflate(R.layout.au_hytype, null);
                new AlertDialog.Builder(HuiyuanTypeActivity.this)
                        .setTitle("添加会员分类")
                        .setView(ftypeView)
                        .setIcon(R.drawable.a_content_new2)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String hytypename = ((EditText)ftypeView.findViewById(R.id.et_hytypename)).getText().toString();
                                hytypename = GlobalVar.clearSpecialSymbols(hytypename);
                                int rebate;
                                int score;
                                try {
                                    rebate = Integer.parseInt(((EditText)ftypeView.findViewById(R.id.et_hytyperebate)).getText().toString());
                                    score = Integer.parseInt(((EditText)ftypeView.findViewById(R.id.et_hytypescore)).getText().toString());
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // Applies the same bounds as the edit dialog, so new and edited
                                // categories obey identical limits.
                                if (!hytypename.isEmpty() && rebate > 0 && rebate <= 100 && score >= 1) {
                                    writeNewHyTypeToDb(hytypename, rebate, score);
                                }
                            }
                        })
                        .setNegativeButton("取消" , null)
                        .setCancelable(false)
                        .show();
                return true;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an insert request with the URL-encoded name and an empty info field; no id is sent,
     * so any id comes from the server on the next reload.
     */
    private void writeNewHyTypeToDb(String hytypename, int rebate, int score) {
        try {
            // If encoding throws, the exception is printed and the unencoded name is used in the
            // request.
            hytypename = URLEncoder.encode(hytypename, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String reqString = "code=insert-hytype"
                + "&phone=" + GlobalVar.current_phone
                + "&name=" + hytypename
                + "&rebate=" + rebate
                + "&score=" + score
                + "&info=";

        InsertHyTypeTask insertHyTypeTask = new InsertHyTypeTask();
        insertHyTypeTask.execute(reqString);
    }

    /**
     * Same request shape as insert plus the hytypeid that selects the row; the name is URL-encoded
     * the same way and falls back to the raw text if encoding fails.
     */
    private void updateHyTypeToDb(int id, String name, int rebate, int score) {
        int hytypeid = id;
        try {
            name = URLEncoder.encode(name, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int intrebate = rebate;
        int intscore = score;
        String reqString = "code=update-hytype"
                + "&phone=" + GlobalVar.current_phone
                + "&hytypeid=" + hytypeid
                + "&name=" + name
                + "&rebate=" + intrebate
                + "&score=" + intscore
                + "&info=";

        UpdateHyTypeTask updateHyTypeTask = new UpdateHyTypeTask();
        updateHyTypeTask.execute(reqString);
    }


    /**
     * Sends one delete request. The progress dialog is shown before the background work and
     * dismissed after the result toast.
     */
    private class DelHyTypeTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog;
        /**
         * Set only when the reply's code is "error" or parsing throws; for any other code value it
         * stays unset when shown.
         */
        private String errorString;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(HuiyuanTypeActivity.this, "", "正在删除数据，请稍候...");
        }

        @Override
        protected void onPostExecute(Boolean ret) {

            // On success the whole list is reloaded instead of removing the row locally, so both
            // lists come back from the server together.
            if (ret) {
                Toast.makeText(HuiyuanTypeActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                loadHuiyuanTypesDatas();
            }
            else {
                Toast.makeText(HuiyuanTypeActivity.this, errorString, Toast.LENGTH_LONG).show();
            }

            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            boolean bRet = false;
            final String urlAPI = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";

            // The reply is expected to be a JSON object. A non-object value makes the cast throw,
            // which the catch turns into the error text.
            String orderString = WebPostAndroidWorker.doInBackground(urlAPI, arg0[0]);
            try {
                JSONObject jObject = (JSONObject) new JSONTokener(orderString).nextValue();
                String code = jObject.getString("code");
                // Only the exact code "success" counts as success; every other outcome returns
                // false.
                if (code.compareTo("success") == 0) {
                    bRet = true;
                }
                else if (code.compareTo("error") == 0) {
                    errorString = jObject.getString("error-string");
                }
            }
            catch (Exception e) {
                errorString = e.toString();
            }

            return bRet;
        }


    }


    /**
     * Same flow as the delete task for an update request: show progress, post, check "success",
     * toast, and reload on success.
     */
    private class UpdateHyTypeTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog;
        private String errorString;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(HuiyuanTypeActivity.this, "", "正在修改数据，请稍候...");
        }

        @Override
        protected void onPostExecute(Boolean ret) {

            // Reloading after success picks up the edited name, rebate and score, and rebuilds its
            // display text from them.
            if (ret) {
                Toast.makeText(HuiyuanTypeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                loadHuiyuanTypesDatas();
            }
            else {
                Toast.makeText(HuiyuanTypeActivity.this, errorString, Toast.LENGTH_LONG).show();
            }

            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            boolean bRet = false;
            final String urlAPI = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";

            String orderString = WebPostAndroidWorker.doInBackground(urlAPI, arg0[0]);
            try {
                JSONObject jObject = (JSONObject) new JSONTokener(orderString).nextValue();
                String code = jObject.getString("code");
                if (code.compareTo("success") == 0) {
                    bRet = true;
                }
                else if (code.compareTo("error") == 0) {
                    errorString = jObject.getString("error-string");
                }
            }
            catch (Exception e) {
                errorString = e.toString();
            }

            return bRet;
        }


    }


    /**
     * Same flow as the other edit tasks for an insert request; on success the reload brings the
     * new row into both lists.
     */
    private class InsertHyTypeTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog;
        private String errorString;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(HuiyuanTypeActivity.this, "", "正在添加数据，请稍候...");
        }

        @Override
        protected void onPostExecute(Boolean ret) {

            if (ret) {
                Toast.makeText(HuiyuanTypeActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                loadHuiyuanTypesDatas();
            }
            else {
                Toast.makeText(HuiyuanTypeActivity.this, errorString, Toast.LENGTH_LONG).show();
            }

            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            boolean bRet = false;
            final String urlAPI = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";

            String orderString = WebPostAndroidWorker.doInBackground(urlAPI, arg0[0]);
            try {
                JSONObject jObject = (JSONObject) new JSONTokener(orderString).nextValue();
                String code = jObject.getString("code");
                if (code.compareTo("success") == 0) {
                    bRet = true;
                }
                else if (code.compareTo("error") == 0) {
                    errorString = jObject.getString("error-string");
                }
            }
            catch (Exception e) {
                errorString = e.toString();
            }

            return bRet;
        }
    }

    /**
     * Parses the category array into private lists off the UI thread, then swaps them into the
     * adapter's lists on the UI thread. This way the lists the adapter reads change only on the UI
     * thread.
     */
    private class QueryHuiyuanTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog;
        /**
         * Default message kept when the request throws, since the catch below leaves it unchanged;
         * a server "error" reply overwrites it.
         */
        private String errorString = "network error?";
        /**
         * Fresh per task instance, so each reload starts from empty lists.
         */
        private ArrayList<HytypeItem> newTypes = new ArrayList<HytypeItem>();
        private ArrayList<String> newShows = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(HuiyuanTypeActivity.this, "", "正在准备数据，请稍候...");
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // The swap happens even when ret is false. An error reply leaves the list empty, and
            // an exception partway through the array keeps the items parsed before it.
            hytypelist.clear();
            showlist.clear();
            hytypelist.addAll(newTypes);
            showlist.addAll(newShows);
            mAdapter.notifyDataSetChanged();

            // The toast is shown only on failure; a successful load is silent.
            if (!ret) {
                Toast.makeText(HuiyuanTypeActivity.this, errorString, Toast.LENGTH_LONG).show();
            }

            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            boolean bRet = false;
            final String urlAPI = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";

            String orderString = WebPostAndroidWorker.doInBackground(urlAPI, arg0[0]);

            try {
                JSONObject jObject = (JSONObject) new JSONTokener(orderString).nextValue();
                String code = jObject.getString("code");
                if (code.compareTo("success") == 0) {
                    // Each element must provide id, name, rebate and score with the expected
                    // types; a missing or mistyped field throws and stops the loop at that
                    // element.
                    JSONArray dataArray = jObject.getJSONArray("hytypes");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jItem = dataArray.getJSONObject(i);
                        int id = jItem.getInt("id");
                        String name = jItem.getString("name");
                        int rebate = jItem.getInt("rebate");
                        int score = jItem.getInt("score");

                        HytypeItem hytypeItem = new HytypeItem();
                        hytypeItem.setId(id);
                        hytypeItem.setName(name);
                        hytypeItem.setRebate(rebate);
                        hytypeItem.setScore(score);

                        newTypes.add(hytypeItem);

                        // For example, name "A", rebate 90 and score 10 give "A, 90%, 10元积一分".
                        // This text is also what the click handler searches for with indexOf.
                        String showString = name + ", " + rebate + "%, " + score + "元积一分";

                        newShows.add(showString);

                    }   //end for

                    // Set only after every element has parsed, so an empty array still counts as
                    // success and simply clears the list.
                    bRet = true;
                }
                else if (code.compareTo("error") == 0) {
                    errorString = jObject.getString("error-string");
                }
            }
            catch (Exception e) {
            }

            // False covers an error reply, any other code value, and every exception; the UI
            // thread then shows errorString.
            return bRet;
        }

    }

}
