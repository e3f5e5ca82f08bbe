/*
 * Offers the user an app update, downloads the package and hands it to the system installer.
 * showNoticeDialog shows the versions and notes; its confirm button checks storage permission and
 * then either shows the permission dialog or starts showDownloadDialog. That dialog starts
 * downloadApkThread, which streams the file to external storage and posts progress and completion
 * to mHandler. mHandler updates the progress bar and calls installApk, which installs only if the
 * package's signatures match the running app's. The download thread and dialog buttons share the
 * progress and cancelUpdate fields.
 */
package com.fenradex.jinrizuji.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.fenradex.jinrizuji.app.activity.LoadingActivity;
import com.fenradex.jinrizuji.app.activity.MainActivity;
import com.fenradex.jinrizuji.app.activity.StartPageActivity;
import com.fenradex.jinrizuji.app.widget.UpdateVersionDialog;
import com.fenradex.jinrizuji.framework.SApplication;
import com.fenradex.jinrizuji.framework.widget.NetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
    /**
     * Message codes sent from the download thread to mHandler: a progress update and a finished
     * download.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Set by either download-dialog button and checked by the download thread after each written
     * chunk to stop the loop.
     */
    private boolean cancelUpdate = false;
    private Context mContext;
    private UpdateVersionDialog uvDialog;
    /**
     * Builds up the release notes across the loop in showNoticeDialog, so calling showNoticeDialog
     * twice on one instance appends the notes again.
     */
    private String content = "";
    private String newVersion;
    private String oldVersion;
    private String downloadUrl = "";
    /**
     * Chooses the host activity: when true mContext must be a LoadingActivity, otherwise a
     * MainActivity, or the casts in the click handlers throw ClassCastException.
     */
    public boolean isLoading = true;
    private ProgressBar mProgress;
    private String comtent;
    /**
     * "1" makes the update mandatory: the later button is hidden and closing any dialog ends the
     * activity. "2" adds a later button. Other values add neither.
     */
    private String updateStatus;
    private UpdateVersionDialog mDownloadDialog;
    /**
     * Percentage written by the download thread and read by mHandler when a DOWNLOAD message
     * arrives.
     */
    private int progress;
    /**
     * Directory the download is saved to. It is set only when external storage is mounted, and
     * installApk reads it afterwards.
     */
    private String mSavePath;
    private SApplication app;

    /**
     * isLoading is a Boolean that is unboxed here, so passing null throws NullPointerException.
     * updateStatus and comtent are dereferenced later without null checks.
     */
    public UpdateManager(Context context, String updateStatus, String downloadUrl, String newVersion, String oldVersion, String comtent, Boolean isLoading, SApplication app) {
        this.mContext = context;
        this.downloadUrl = downloadUrl;
        this.updateStatus = updateStatus;
        this.newVersion = newVersion;
        this.oldVersion = oldVersion;
        this.comtent = comtent;
        this.isLoading = isLoading;
        this.app = app;
    }

    public void showNoticeDialog() {
        uvDialog = new UpdateVersionDialog(mContext);
        uvDialog.isTouchDismiss(false);
        uvDialog.addCurrVersion("当前版本：" + oldVersion);
        uvDialog.addNewVersion("最新版本：" + newVersion);
        // Each sentence gets its "。" back plus a line break, so "A。B" becomes "A。\nB。\n".
        // String.split drops trailing empty pieces, so a final "。" adds no empty line.
        String[] contents = comtent.split("。");
        for (int i = 0; i < contents.length; i++) {
            content = content + contents[i] + "。\n";
            uvDialog.addContent(content);
        }

        // The close button: for a mandatory update it ends the activity, otherwise it continues
        // into the app exactly as the later button does.
        uvDialog.addForkButton("");
        uvDialog.setForkClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // When updateStatus is "1", closing the prompt ends the activity instead of
                // continuing into the app. updateStatus must not be null.
                if (updateStatus.equals("1")) {
                    uvDialog.close();
                    if (isLoading) {
                        ((LoadingActivity) mContext).finish();
                    } else {
                        ((MainActivity) mContext).finishAffinity();
                    }
                } else {
                    uvDialog.close();
                    // Defaults to true, so a missing flag sends the user to StartPageActivity.
                    // Navigation happens only from LoadingActivity; from MainActivity the dialog
                    // just closes.
                    boolean isFirstLoading = app.getGlobalData("isFirst", true);
                    if (isLoading) {
                        if(isFirstLoading){
                            mContext.startActivity(new Intent(mContext, StartPageActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }else{
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }
                    }
                }
            }
        });
        uvDialog.addConfirmButton("下载更新");
        uvDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission the download cannot be saved, so the permission dialog
                // is shown instead. Its buttons both end the activity, so the download never
                // starts from this path.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showJurisdictionDialog(mContext, "存储");
                } else {
                    showDownloadDialog();
                }
                // The notice dialog closes in both branches, after the next dialog has been
                // opened.
                uvDialog.close();
            }
        });
        if (updateStatus.equals("1")) {
            uvDialog.GoneCancle();
        } else if (updateStatus.equals("2")) {
            uvDialog.addCancelButton("稍后更新");
            uvDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uvDialog.close();
                    boolean isFirstLoading = app.getGlobalData("isFirst", true);
                    if (isLoading) {
                        if(isFirstLoading){
                            mContext.startActivity(new Intent(mContext, StartPageActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }else{
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }
                    }
                }
            });
        }
        uvDialog.show();
    }

    /**
     * Both buttons close the dialog and end the host activity; the confirm button first passes the
     * context to JurisdictionUtil.getAppDetailSettingIntent. permissionName is inserted into the
     * message text.
     */
    public void showJurisdictionDialog(final Context context, String permissionName) {
        final NetDialog netDialog = new NetDialog(context);
        netDialog.setTitle("重要权限缺少");
        netDialog.isTouchDismiss(false);
        netDialog.addContent("您缺少" + permissionName + "权限请在设置中打开,否则部分功能无法使用");
        netDialog.addConfirmButton("去打开");
        netDialog.setConfirmClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                netDialog.close();
                JurisdictionUtil.getAppDetailSettingIntent(context);
                if (isLoading) {
                    ((LoadingActivity) mContext).finish();
                } else {
                    ((MainActivity) mContext).finishAffinity();
                }
            }
        });
        netDialog.addCancelButton("关闭");
        netDialog.setCancelClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                netDialog.close();
                if (isLoading) {
                    ((LoadingActivity) mContext).finish();
                } else {
                    ((MainActivity) mContext).finishAffinity();
                }
            }
        });
        netDialog.show();
    }

    /**
     * Builds the progress dialog and starts the download. Its close and cancel buttons behave the
     * same: they set cancelUpdate and then either end the activity or continue into the app,
     * depending on updateStatus.
     */
    private void showDownloadDialog() {
        mDownloadDialog = new UpdateVersionDialog(mContext);
        mDownloadDialog.addProcessBar();
        mDownloadDialog.isTouchDismiss(false);
        mDownloadDialog.addTitle("正在更新请稍后……");
        mDownloadDialog.addForkButton("");
        mDownloadDialog.setForkClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (updateStatus.equals("1")) {
                    mDownloadDialog.close();
                    // The flag only stops the thread after its current chunk is written; the
                    // thread then skips DOWNLOAD_FINISH, so no install follows.
                    cancelUpdate = true;
                    if (isLoading) {
                        ((LoadingActivity) mContext).finish();
                    } else {
                        ((MainActivity) mContext).finishAffinity();
                    }
                } else {
                    mDownloadDialog.close();
                    cancelUpdate = true;
                    boolean isFirstLoading = app.getGlobalData("isFirst", true);
                    if (isLoading) {
                        if(isFirstLoading){
                            mContext.startActivity(new Intent(mContext, StartPageActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }else{
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }
                    }
                }
            }
        });
        mDownloadDialog.addUpdateCancelButton("取消");
        mDownloadDialog.setUpdateCancelClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (updateStatus.equals("1")) {
                    mDownloadDialog.close();
                    cancelUpdate = true;
                    if (isLoading) {
                        ((LoadingActivity) mContext).finish();
                    } else {
                        ((MainActivity) mContext).finishAffinity();
                    }
                } else {
                    mDownloadDialog.close();
                    cancelUpdate = true;
                    boolean isFirstLoading = app.getGlobalData("isFirst", true);
                    if (isLoading) {
                        if(isFirstLoading){
                            mContext.startActivity(new Intent(mContext, StartPageActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }else{
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((LoadingActivity) mContext).finish();
                        }
                    }
                }
            }
        });
        mDownloadDialog.show();
        // Started after show() so that mDownloadDialog.loading exists before the first progress
        // message reaches mHandler.
        downloadApk();
    }

    /**
     * Created with no Looper argument, so it binds to the thread that constructs UpdateManager.
     * Dialog work from the download thread therefore runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // Reads the shared progress field at handling time, so it may show a value
                    // newer than the one current when the message was sent.
                    mDownloadDialog.loading.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // Runs only after the thread saw the end of the stream, never after a cancel
                    // or an exception.
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    private void downloadApk() {
        new downloadApkThread().start();
    }


    /**
     * Runs the whole download off the calling thread. Exceptions are printed and swallowed, and
     * the download dialog is dismissed whatever the outcome.
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // If storage is not mounted nothing is downloaded, no finish message is sent, and
                // the dialog simply closes.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";

                    Log.v("info", downloadUrl);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        // mkdir creates only the last directory, which is enough because the
                        // external storage root already exists when mounted.
                        file.mkdir();
                    }
                    // installApk rebuilds this same path from mSavePath and this fixed name, so
                    // both must change together.
                    File apkFile = new File(mSavePath, "ZHRentMobilePhone");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    while (true) {
                        int numread = is.read(buf);
                        count += numread;
                        // The float cast avoids integer division. For example, 512000 bytes of
                        // 1024000 gives 0.5 × 100 = 50.
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // A read returning -1 marks the end of the stream. A progress message is
                        // still sent just before the finish message so the bar updates once more.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                        // The cancel check comes after the write, so one more chunk of up to 1024
                        // bytes may be saved after cancelling.
                        if (cancelUpdate)
                            break;
                    }
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDownloadDialog.dismiss();
        }
    }


    /**
     * Returns quietly if the file is missing. A package whose signatures differ from the installed
     * app is deleted rather than offered for install.
     */
    @SuppressLint("NewApi")
    private void installApk() {
        File apkfile = new File(mSavePath, "ZHRentMobilePhone");
        if (!apkfile.exists()) {
            return;
        }
        if (!hasSameSignatures(apkfile)) {
            apkfile.delete();
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N onward the file is shared through FileProvider as a content URI with read
        // permission granted. Older versions take a plain file URI and need
        // FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.yuecai.zhrentmobilephone.fileprovider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
        // Only a mandatory update closes the app after launching the installer; an optional one
        // leaves the current screen open.
        if (updateStatus.equals("1")) {
            if (isLoading) {
                ((LoadingActivity) mContext).finish();
            } else {
                ((MainActivity) mContext).finishAffinity();
            }
        }
    }

    /**
     * Returns false if the archive cannot be parsed, either side has no signatures, or the app's
     * own package is not found.
     */
    private boolean hasSameSignatures(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores order and duplicates, so both sides must carry exactly the
            // same distinct signatures.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
