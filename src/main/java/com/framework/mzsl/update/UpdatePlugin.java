/*
 * Offers and installs a newer build of the app. An "update" call stores the download link, force
 * flag, server version and description, and showNoticeDialog asks the user only when that version
 * exceeds the installed versionCode read in initialize. Accepting opens a progress dialog and
 * starts a background thread that saves the package under external storage. The thread reports
 * progress, completion or failure to mHandler, which updates the dialog, shows a toast or calls
 * installAPK. installAPK opens the system installer only for a package whose name and signer set
 * match the running app. A forced update offers no way to decline or cancel.
 */
package com.framework.mzsl.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * app更新
 *
 */
public class UpdatePlugin extends CordovaPlugin {

    /**
     * Message codes sent from the download thread to mHandler.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADED = 2;
    private static final int DOWNLOAD_FAILED = 3;


    /**
     * Created in showDownloadDialog before the download starts; the DOWNLOADING branch of mHandler
     * uses it without a null check and relies on that order.
     */
    private ProgressDialog progressDialog; //进度条
    private AlertDialog noticeDialog; //是否更新提示
    /**
     * The host activity, set in initialize and used for dialogs, package lookups and starting the
     * installer.
     */
    private Context mContext;
    //服务器版本
    private int serverVersion = 2;
    //下载路径
    private String apkUrl = "";
    //客户端版本
    private int clientVersion = 1;

    //更新描述
    private String updateDescription = "更新描述";


    //新版本是否强制更新
    private boolean forceUpdate = false;

    //取消下载
    private boolean cancelFlag = false;

    //当前进度
    private int progress;

    //存储的目录
    private static final String savePath = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/updateAPK/";

    //存储的apk名称
    private static final String saveFileName = savePath + "mzsl.apk";

    //回调
    private CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // If the package lookup fails, clientVersion keeps its initial value of 1.
        mContext = this.cordova.getActivity();
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            clientVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        boolean isValidAction = true;
        // Kept for onActivityResult; each execute replaces the previous callback.
        this.callbackContext = callbackContext;

        if (action.equals("update")) {
            // The fields are assigned one by one, so a JSONException on a later index leaves the
            // earlier ones changed and shows no dialog.
            apkUrl = args.getString(0);
            forceUpdate = args.getBoolean(1);
            serverVersion = args.getInt(2);
            updateDescription = args.getString(3);
            this.showNoticeDialog();
        }else{
            isValidAction = false;
        }
        return isValidAction;
    }

    /**
     * 显示是否更新提示对话框
     */
    public void showNoticeDialog() {
        // Example: server version 3 against installed version 2 shows the dialog; an equal or
        // lower server version shows nothing.
        if (serverVersion > clientVersion) {
            //存在新版本
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("发现新版本 ");
            builder.setMessage(updateDescription);
            builder.setPositiveButton("现在更新",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showDownloadDialog();
                        }

                    });
            // Without a later button, a forced update leaves only the update button.
            if (!forceUpdate) {
                builder.setNegativeButton("待会更新",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
            noticeDialog = builder.create();
            //如果强制更新屏蔽掉返回键事件
            if (forceUpdate) {
                // Not cancelable means the back key and outside touches cannot close the forced
                // dialog.
                noticeDialog.setCancelable(false);
            } else {
                noticeDialog.setCancelable(true);
            }

            noticeDialog.show();
        }
    }


    /**
     * 更新进度条
     */
    public void showDownloadDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在更新");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        // The back key cannot close the progress dialog; only the cancel button, which is added
        // when the update is not forced, stops the download.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (!forceUpdate) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            progressDialog.dismiss();
                            // The download thread checks cancelFlag after each written chunk, so
                            // it stops after at most one more 1024-byte write and never sends
                            // DOWNLOADED, leaving any partial file in place.
                            cancelFlag = true;
                        }

                    });
        }
        progressDialog.show();
        downloadAPK();
    }


    /**
     * 下载apk
     */
    public void downloadAPK() {
        // Reset so that a cancel from an earlier download does not stop this one.
        cancelFlag = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(apkUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    int length = conn.getContentLength();
                    // 获取文件大小
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(savePath);
                    // 判断文件目录是否存在，不存在则创建
                    if (!file.exists()) {
                        // Creates only the updateAPK folder itself under the external storage
                        // root.
                        file.mkdir();
                    }
                    File apkFile = new File(saveFileName);
                    // Opening the stream replaces any mzsl.apk left by an earlier download.
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numread = is.read(buf);
                        // Progress is the bytes read so far as a percentage of the content length:
                        // 51200 of 102400 gives 50. Only the number is shared; the dialog is
                        // updated on mHandler's thread.
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOADING);
                        // read returns -1 at the end of the stream, which ends the loop and hands
                        // the file to installAPK through DOWNLOADED.
                        if (numread <= 0) {
                            // 下载完成 - 通知主UI线程安装apk
                            mHandler.sendEmptyMessage(DOWNLOADED);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelFlag);//点击取消就停止下载.
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    // Any failure, such as a bad link, a lost connection or a folder that cannot
                    // be written, ends in DOWNLOAD_FAILED and the network toast.
                    mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 安装apk
     */
    public void installAPK() {
        File apkFile = new File(saveFileName);
        // A missing file, or a package that fails the signer check, is not installed and no
        // message is shown.
        if (apkFile.exists() && isSignedLikeInstalledApp(apkFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The file is handed to the system package installer by its path and the APK MIME
            // type.
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Empty or missing signer lists are rejected, so two empty sets cannot pass as equal.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Signers are compared as sets, so their order is ignored, but an extra or missing
            // signer on either side fails the check.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any parsing or lookup error counts as a failed check.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 处理下载进度、下载完成和下载失败的消息
     */
    private Handler mHandler = new Handler() {
        // Runs on the Looper the Handler was bound to when the plugin object was built, so all
        // dialog and toast work stays there while the download thread only sends codes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOADING:
                    // 设置进度条位置
                    progressDialog.setProgress(progress);
                    break;
                case DOWNLOADED:
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    installAPK();
                    break;
                case DOWNLOAD_FAILED:
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "网络断开，请稍候再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Relies on execute having stored a callback; any activity result delivered to this plugin
        // is reported as success.
        callbackContext.success();
    }
}
