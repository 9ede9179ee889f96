/*
 * Hosts a settings screen of four pages held in a slide-tab fragment: owner details with a logo,
 * print supplement text, the POS settle account, and data clearing. Each page fills its widgets
 * from the shared GlobalVar state and posts its changes to one server page through an AsyncTask
 * that shows a progress dialog before the request and dismisses it afterwards. The three save
 * tasks write the new values back into GlobalVar._subjectItem only when the server replies exactly
 * "success". The subject page can also pick and compress an album image, and it uploads that
 * image's path as a file part together with its form fields.
 */
package com.dalradex.manager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.mpcharts.SlideTabFragment;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.updownload.SyncDownloadBitmap;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.BitmapUtils;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.ProgressDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//系统设置
public class SettingActivity extends SwyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        setTitle("设置");

        //显示返回按钮
        ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();
        // XOR flips the home-as-up bit of the current options, and the mask limits the change to
        // that one bit; when the bit starts cleared this turns the up arrow on, while a bit that
        // was already set would be cleared by the flip.
        actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        // Runs after setContentView so the slide-tab fragment declared in the layout can be found
        // by id.
        initFragments();
    }

    //初始化片段
    private void initFragments() {
        // Titles and fragments are paired by position, so title k labels fragment k; adding or
        // reordering a page means changing both lists in the same way.
        List<String> fragTitles = new ArrayList<>();
        fragTitles.add("系统用户主体信息");
        fragTitles.add("打印相关设置");
        fragTitles.add("前台POS设置");
        fragTitles.add("数据清理");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new Fragment_Subject());
        fragments.add(new Fragment_Printinfo());
        fragments.add(new Fragment_Possettle());
        fragments.add(new Fragment_Cleardata());

        // The fragment with this id is cast to SlideTabFragment, and build receives both lists as
        // they are.
        SlideTabFragment slidefragment = (SlideTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        slidefragment.build(fragments, fragTitles);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any handling so that a soft keyboard opened on a page's
        // EditText does not stay up after finish().
        hideKeyboard();

        int itemId = item.getItemId();
        // Both the action-bar home arrow and the back item from back_menu close the screen; any
        // other item goes to the superclass.
        if (itemId == android.R.id.home || itemId == R.id.mback_item) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated back menu visible.
        getMenuInflater().inflate(R.menu.back_menu, menu);
        return true;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() can be null when no view has focus, and the window token can be null
        // for a detached view; either case skips hiding.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Data-clearing page: each of three buttons asks for the admin password and then sends a clear
     * request whose type number selects what the server clears.
     */
    public static class Fragment_Cleardata extends Fragment {
        private class ClearDataServerTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                ProgressDialogUtil.showProgressDialog(getActivity(), "正在清除数据...");
            }

            @Override
            protected void onPostExecute(String resultmsg) {
                ProgressDialogUtil.dismiss();
                // Only the exact reply "success" counts as cleared; any other reply is shown after
                // the failure prefix so the user can see the server's message.
                if (resultmsg.compareTo("success") == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("清除成功!").setPositiveButton(R.string.okay, null)
                            .create().show();
                }
                else {
                    Toast.makeText(getActivity(), "失败?" + resultmsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                // The posted body is passed in as the first execute argument, which ClearDatas
                // builds after the password is entered.
                return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-dynamic-page.aspx", strings[0]);
            }
        }

        /**
         * type 0 clears business data, 1 clears POS data and 2 resets the system, judged by the
         * warning text; any other value leaves the prompt empty, but the type is still sent
         * unchanged.
         */
        private void ClearDatas(final int type) {
            String promit = "";
            if (0 == type)
                promit = "警告，清空业务数据后不能恢复；";
            else if (1 == type)
                promit = "警告，清空前台POS数据后不能恢复；";
            else if (2 == type)
                promit = "警告，重置系统后数据不能恢复；";

            // The dialog's view is inflated once per call so that the click listener below reads
            // the password from this dialog's own EditText.
            final View tableOneView = getLayoutInflater().inflate(R.layout.delpayments, null);
            ((TextView)tableOneView.findViewById(R.id.tv_promit)).setText(promit);

            new AlertDialog.Builder(getActivity()).setTitle("请输入管理员帐号登录密码")
                    .setView(tableOneView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String delpwd = ((EditText) tableOneView.findViewById(R.id.et_loginpass)).getText().toString();
                    // Only the password goes through encodeUtf8; the phone and the int type are
                    // appended as they are, so for type 1 the body ends with "&type=1".
                    String posturl = "code=clear-system-datas&phone="+ GlobalVar.current_phone+"&password="+GlobalVar.encodeUtf8(delpwd)+"&type="+type;
                    new ClearDataServerTask().execute(posturl);
                }
            }).setNegativeButton("取消", null).setCancelable(true).show();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_cleardata, container, false);

            {
                Button bt_clearbuss = (Button) view.findViewById(R.id.bt_cleardata_businees);
                bt_clearbuss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClearDatas(0);
                    }
                });

                Button bt_clearpos = (Button) view.findViewById(R.id.bt_cleardata_pos);
                bt_clearpos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClearDatas(1);
                    }
                });

                Button bt_clearsyf = (Button) view.findViewById(R.id.bt_cleardata_reset);
                bt_clearsyf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClearDatas(2);
                    }
                });
            }

            return view;
        }
    }

    /**
     * POS page: a spinner lists the settle accounts from GlobalVar._settleaccountslist, and saving
     * sends the chosen account id.
     */
    public static class Fragment_Possettle extends Fragment {
        private class SaveSettleToServerTask extends AsyncTask<String, Void, String> {
            /**
             * The id is captured when the task is built, so doInBackground ignores its varargs and
             * onPostExecute stores the same id that was sent.
             */
            private String settleaccountid = "";
            public SaveSettleToServerTask(String _settleaccountid) {
                super();
                settleaccountid = _settleaccountid;
            }

            @Override
            protected void onPreExecute() {
                ProgressDialogUtil.showProgressDialog(getActivity(), "正在保存数据...");
            }

            @Override
            protected void onPostExecute(String resultmsg) {
                ProgressDialogUtil.dismiss();
                if (resultmsg.compareTo("success") == 0) {
                    //保存成功后更新内在中的数据
                    GlobalVar._subjectItem.settleaccountid = settleaccountid;

                    new AlertDialog.Builder(getActivity())
                            .setMessage("保存成功!").setPositiveButton(R.string.okay, null)
                            .create().show();
                }
                else {
                    Toast.makeText(getActivity(), "数据保存失败?", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                String postdata = "code=put-pos-something&phone="+ GlobalVar.current_phone+"&settleaccountid="+settleaccountid;
                return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-dynamic-page.aspx", postdata);
            }
        }

        private void initSettleAccountList(Spinner settlespinner)
        {
            // The adapter is built from the list in its own order, so spinner position k always
            // refers to list entry k; the save handler relies on this.
            String[] strinfos = new String[GlobalVar._settleaccountslist.size()];
            for (int k=0;k<GlobalVar._settleaccountslist.size();k++) {
                strinfos[k] = GlobalVar._settleaccountslist.get(k).name;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, strinfos);
            //设置样式
            adapter.setDropDownViewResource(R.layout.dropdown_stytle);
            settlespinner.setAdapter(adapter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_possettle, container, false);
            final Spinner settlespinner = (Spinner) view.findViewById(R.id.sp_possettle_account);
            {
                initSettleAccountList(settlespinner);

                //设置默认选择的结算账户
                for (int k=0;k<GlobalVar._settleaccountslist.size();k++) {
                   if (GlobalVar._settleaccountslist.get(k).id.compareTo(GlobalVar._subjectItem.settleaccountid) == 0) {
                       settlespinner.setSelection(k);
                   }
                }
            }

            Button bt_save = (Button) view.findViewById(R.id.bt_possettle_save);
            bt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String settleaccountid = "";
                    // On an empty list the spinner has no valid selection, so the check avoids
                    // indexing the list with it and an empty id is sent.
                    if (GlobalVar._settleaccountslist.size() > 0)
                        settleaccountid = GlobalVar._settleaccountslist.get(settlespinner.getSelectedItemPosition()).id;

                    new SaveSettleToServerTask(settleaccountid).execute();
                }
            });

            return view;
        }
    }

    /**
     * Print page: edits one supplement text kept in GlobalVar._subjectItem.supplement and saves it
     * to the server.
     */
    public static class Fragment_Printinfo extends Fragment {
        private class SaveSupplementToServerTask extends AsyncTask<String, Void, String> {
            private String supplement = "";
            public SaveSupplementToServerTask(String _supplement) {
                super();
                supplement = _supplement;
            }

            @Override
            protected void onPreExecute() {
                ProgressDialogUtil.showProgressDialog(getActivity(), "正在保存数据...");
            }

            @Override
            protected void onPostExecute(String resultmsg) {
                ProgressDialogUtil.dismiss();
                if (resultmsg.compareTo("success") == 0) {
                    //保存成功后更新内在中的数据
                    GlobalVar._subjectItem.supplement = supplement;

                    new AlertDialog.Builder(getActivity())
                            .setMessage("保存成功!").setPositiveButton(R.string.okay, null)
                            .create().show();
                }
                else {
                    Toast.makeText(getActivity(), "数据保存失败?", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                // The supplement is encoded here, just before posting, while the unencoded text is
                // kept for updating the shared item on success.
                String postdata = "code=put-print-something&phone="+ GlobalVar.current_phone+"&supplement="+ GlobalVar.encodeUtf8(supplement);
                return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-dynamic-page.aspx", postdata);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_printinfo, container, false);
            final EditText etprintinfo = (EditText) view.findViewById(R.id.et_printinfo_content);
            // The field shows the value last confirmed by the server or loaded at startup, not
            // unsaved edits from an earlier visit.
            etprintinfo.setText(GlobalVar._subjectItem.supplement);

            Button bt_save = (Button) view.findViewById(R.id.bt_printinfo_save);
            bt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Text is trimmed and passed through clearSpecialSymbols before it is sent, so
                    // the stored value is the cleaned one, not exactly what was typed.
                    String supplement = etprintinfo.getText().toString().trim();
                    supplement = GlobalVar.clearSpecialSymbols(supplement);
                    new SaveSupplementToServerTask(supplement).execute();
                }
            });

            return view;
        }
    }

    /**
     * Subject page: edits the owner name, phone, address and url, shows the logo, and lets the
     * user replace it with an album image that is uploaded with the next save.
     */
    public static class Fragment_Subject extends Fragment {
        private class SaveSubjectToServerTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                ProgressDialogUtil.showProgressDialog(getActivity(), "正在保存数据...");
            }

            @Override
            protected void onPostExecute(String resultmsg) {
                ProgressDialogUtil.dismiss();
                if (resultmsg.compareTo("success") == 0) {
                    //保存成功后更新内在中的数据
                    {
                        // _datas is filled by the save click and read here after the upload, so
                        // the local copy matches what was posted; an empty name is replaced by the
                        // default system name.
                        String ztname = _datas.get("ztname");
                        if (ztname.length() > 0)
                            GlobalVar._subjectItem.ztname = ztname;
                        else
                            GlobalVar._subjectItem.ztname = "贝多来进销存管理系统";
                    }
                    GlobalVar._subjectItem.ztphone = _datas.get("ztphone");
                    GlobalVar._subjectItem.ztaddress = _datas.get("ztaddress");
                    GlobalVar._subjectItem.zturl = _datas.get("zturl");

                    new AlertDialog.Builder(getActivity())
                            .setMessage("保存成功!").setPositiveButton(R.string.okay, null)
                            .create().show();
                }
                else {
                    Toast.makeText(getActivity(), "数据保存失败?", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                // The file part is added only after an image has been picked; otherwise only the
                // form fields in _datas are posted.
                Map<String, File> filesmap = new HashMap<String, File>();
                if (photoBitmapPath != null)
                    filesmap.put("file",new File(photoBitmapPath));

                String backstr = "";
                try {
                    backstr = UploadFiles.post("http://203.0.113.10:8050/tablet-dynamic-page.aspx", _datas, filesmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return backstr;
            }
        }

        /**
         * Set in onCreateView and used in onActivityResult to show the picked image.
         */
        private ImageView ivlogo = null;
        /**
         * Shared by the save click, which clears and refills it, and by the task, which posts it
         * and reads it back on success; a click during a running save would replace the values the
         * task reads in onPostExecute.
         */
        private Map<String, String> _datas = new HashMap<>();
        /**
         * Holds the path of the last compressed image picked; it stays set across later saves
         * within the same fragment instance.
         */
        private String photoBitmapPath = null;
        private static final int START_ALBUM_REQUESTCODE = 1;
        private void startAlbum() {
            // The album opens only when the permission check returns true; otherwise nothing
            // further happens here.
            if (DevicePermissionUtil.checkHadStoragePermission(getActivity())) {
                gotoAlbum();
            }
        }
        private void gotoAlbum() {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult with the same request code.
            startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Ignores other request codes, cancelled picks and null data, and then passes every
            // result to the superclass.
            if (START_ALBUM_REQUESTCODE == requestCode && resultCode == Activity.RESULT_OK && null != data) {
                // The picked content Uri is first turned into a file path, then compressed; a null
                // at either step skips updating the image.
                String filePath = BitmapUtils.pickedImagePath(getActivity(), data.getData());

                filePath = filePath == null ? null : BitmapUtils.compressLuban(getActivity(), filePath);

                // The preview and the stored path change together, so the uploaded file is always
                // the one shown.
                if (null != filePath && ivlogo != null) {
                    Bitmap bm = BitmapFactory.decodeFile(filePath);
                    ivlogo.setImageBitmap(bm);
                    photoBitmapPath = filePath;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_subject, container, false);
            final EditText etsubname = (EditText) view.findViewById(R.id.edit_sub_name);
            etsubname.setText(GlobalVar._subjectItem.ztname);

            final EditText etsubphone = (EditText) view.findViewById(R.id.edit_sub_phone);
            etsubphone.setText(GlobalVar._subjectItem.ztphone);

            final EditText etsubaddress = (EditText) view.findViewById(R.id.edit_sub_address);
            etsubaddress.setText(GlobalVar._subjectItem.ztaddress);

            final EditText etsuburl = (EditText) view.findViewById(R.id.edit_sub_url);
            etsuburl.setText(GlobalVar._subjectItem.zturl);

            // The logo is read from a folder named after the current phone; phone 123 gives
            // .../photos/p123/logo.png.
            String logopath = "http://203.0.113.10:8050/photos/p"+ GlobalVar.current_phone+"/logo.png";
            ivlogo = (ImageView) view.findViewById(R.id.iv_sub_logo);
            ivlogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAlbum();
                }
            });
            // Downloads and shows the current server logo; a picked image set later replaces it in
            // the view.
            new SyncDownloadBitmap(ivlogo, logopath).execute();

            Button bt_save = (Button) view.findViewById(R.id.bt_subject_save);
            bt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String _ztname = etsubname.getText().toString();
                    String _ztphone = etsubphone.getText().toString();
                    String _ztaddress = etsubaddress.getText().toString();
                    String _zturl = etsuburl.getText().toString();

                    // All four fields pass through clearSpecialSymbols before they are stored in
                    // _datas, so the cleaned values are what is both sent and saved locally.
                    _ztname = GlobalVar.clearSpecialSymbols(_ztname);
                    _ztphone = GlobalVar.clearSpecialSymbols(_ztphone);
                    _ztaddress = GlobalVar.clearSpecialSymbols(_ztaddress);
                    _zturl = GlobalVar.clearSpecialSymbols(_zturl);

                    // Clearing first drops any keys from an earlier save so each request carries
                    // only these fields.
                    _datas.clear();
                    // The request code and phone travel in the same map as the fields, since
                    // UploadFiles.post sends the map together with any file part.
                    _datas.put("code", "put-user-information-details");
                    _datas.put("phone", GlobalVar.current_phone);
                    _datas.put("ztname", _ztname);
                    _datas.put("ztphone", _ztphone);
                    _datas.put("ztaddress", _ztaddress);
                    _datas.put("zturl", _zturl);

                    new SaveSubjectToServerTask().execute();
                }
            });

            return view;
        }

    }
}
