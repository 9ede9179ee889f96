/*
 * Queues an APK download through the system DownloadManager into the app's external Downloads
 * directory, then starts the package installer once the download finishes. The constructor starts
 * the work at once: downloadAPK records the destination path and download id, then registers the
 * receiver for ACTION_DOWNLOAD_COMPLETE. Each broadcast calls checkStatus, which queries the
 * stored id. Success calls installAPK and failure shows a toast; both unregister the receiver.
 * pathstr and downloadId are set before any broadcast can arrive, and the later steps read them.
 */
package com.dalradex.updownload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class DownloadUtils {
    private DownloadManager downloadManager;//下载管理
    /**
     * Id returned by enqueue; checkStatus uses it to pick this download's row out of all
     * DownloadManager records.
     */
    private long downloadId;//下载Id
    private Context mContext;
    private String name;//apk名称
    /**
     * Absolute path of the destination file, set in downloadAPK and read by installAPK and
     * setPermission.
     */
    private String pathstr;//apk路径

    /**
     * The receiver field is already set here, because field initializers run before the
     * constructor body. downloadAPK uses its own name parameter, so the field assigned after it
     * does not change the queued request.
     */
    public DownloadUtils(Context context, String url, String name) {
        this.mContext = context;
        downloadAPK(url, name);
        this.name = name;

    }

    private void downloadAPK(String url, String name) {
        // 创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载

        //显示下载界面
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("青禾升级");
        request.setDescription("新版"+name+"下载中...");
        request.setVisibleInDownloadsUi(true);

        //设置下载后文件存放的位置
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        // The file goes to the app-specific external Downloads directory under the given name, and
        // setDestinationUri takes it as a file URI.
        request.setDestinationUri(Uri.fromFile(file));
        pathstr = file.getAbsolutePath();

        //将下载请求放入队列
        if (downloadManager == null) {
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        //判断下载管理器是否可用
        if (downloadManager != null) {
            // The download is queued only when the download service was obtained.
            downloadId = downloadManager.enqueue(request);
        }
        //注册下载广播
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    //检查下载状态
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);//过滤下载id
        // Status is read again from the stored id rather than taken from the broadcast. If no row
        // matches, moveToFirst is false and nothing happens apart from closing the cursor.
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            // The paused, pending and running cases do nothing and leave the receiver registered,
            // so a later completion broadcast checks again.
            switch (status) {
                //下载暂停
                case DownloadManager.STATUS_PAUSED:
                    break;
                //下载延迟
                case DownloadManager.STATUS_PENDING:
                    break;
                //正在下载
                case DownloadManager.STATUS_RUNNING:
                    break;
                //下载完成
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    installAPK();
                    // Only the two terminal states unregister the receiver, so later completion
                    // broadcasts stop reaching this instance.
                    mContext.unregisterReceiver(receiver);
                    break;
                //下载失败
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    mContext.unregisterReceiver(receiver);
                    break;
            }
        }
        c.close();
    }

    private void installAPK() {
        setPermission(pathstr);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(pathstr);
            Uri fileUri = FileProvider.getUriForFile(mContext,"com.dalradex.inventory.fileprovider" , file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept a plain file URI; setPermission has already made the file
            // readable by all users.
            intent.setDataAndType(Uri.fromFile(new File(pathstr)), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    private void setPermission(String filePath) {
        File file = new File(filePath);
        // Passing false for ownerOnly grants read access to everyone. A failure is only printed,
        // and the install still goes ahead.
        if (!file.setReadable(true, false)) {
            System.out.println("setReadable failed: " + filePath);
        }
    }

    // 接收下载完成后的intent
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };

}
