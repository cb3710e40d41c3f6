/*
 * Decides whether the host app needs a full or incremental self-update, reports the result through
 * a registered CheckUpdateCallback, and runs the incremental download-and-merge flow. checkUpdate
 * reads the switches in FusionSdkContext.initResult. It answers from a server response already
 * cached in FusionSdkContext, or else sends a check request whose reply is cached there, reported,
 * and turned into an update dialog. A failed check is retried once after two seconds, and
 * checkingUpdate stays true during that wait so no second check starts. downloadAndMerge fetches a
 * patch into the external cache with resume offsets kept in fields, then PatchApkAsyncTask builds
 * the new APK and verifies it by MD5 before reporting its path.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrovan.activity.DiffUpdateDialogActivity;
import com.valrovan.activity.UpdateDialogActivity;
import com.valrovan.sdk.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.oknet.OkHttpDownloader;
import com.valrovan.sdk.so.PatchUtil;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.Md5Util;

import java.io.File;

/**
 * 管理自己升级
 */
@Deprecated
public class AppUpdateManager {
    private static AppUpdateManager sInstance = null;
    /**
     * Set in a request's onStart and cleared on success or after the second failure, so
     * checkUpdate starts no new request while one, or its delayed retry, is pending.
     */
    private volatile boolean checkingUpdate = false; // 标记当前是否正在检查更新
    /**
     * Shared by the full and incremental checks, and reset to false on every successful response
     * so the next failure again earns one retry.
     */
    private boolean checkRetried = false; // 标记这次检查失败后是否已经再请求过一次
    private volatile CheckUpdateCallback mCheckUpdateCallback;
    /**
     * Created by each downloadAndMerge call; cancelDownload uses it, so it must follow at least
     * one downloadAndMerge.
     */
    private OkHttpDownloader.ProgressDownloader downloader;

    /**
     * Creates the single instance lazily on first call; the constructor is private, so this is the
     * only way to get one.
     */
    public static AppUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppUpdateManager();
        }
        return sInstance;
    }

    private AppUpdateManager() {
    }

    public interface CheckUpdateCallback {
        /**
         * 返回检查更新的结果
         *
         * @param state 2：有更新；3：强制更新；4：不升级
         */
        void checkUpdateSucc(int state);
    }

    /**
     * Replaces any earlier callback; with none set, returnState drops results.
     */
    public void setUpdateCallback(CheckUpdateCallback checkUpdateCallback) {
        mCheckUpdateCallback = checkUpdateCallback;
    }

    public static final int HAS_UPDATE = 2;
    public static final int FORCE_UPDATE = 3;
    public static final int NO_UPDATE = 4;

    /**
     * 检查应用更新(全覆盖整包更新和增量更新)
     */
    public void checkUpdate(final Context context) {
        // Without an init result there is nothing to decide, so the caller gets NO_UPDATE at once.
        if (FusionSdkContext.initResult == null) {
            returnState(NO_UPDATE);
            return;
        }

        boolean isUpdate = FusionSdkContext.initResult.isUpdate();
        boolean isDiffUpdate = FusionSdkContext.initResult.isDiffUpdate();

        if (!isUpdate && !isDiffUpdate) {
            returnState(NO_UPDATE);
            return;
        }

        // The full-package branch runs first, and a cached response returns here, which skips the
        // incremental branch. Without a cached response it starts a request and falls through, so
        // with both switches on the incremental branch also runs in the same call.
        if (isUpdate) {
            if (null != FusionSdkContext.checkUpdateRsp) {
                String isUpdateFlag = FusionSdkContext.checkUpdateRsp.data.getIs_update(); //是否更新 0 不更新 1 提示更新 2 强制更新
                // Cached flag mapping: "1" gives HAS_UPDATE, "2" gives FORCE_UPDATE, and "0" or
                // any other value gives NO_UPDATE. No dialog is opened for a cached answer.
                if ("0".equals(isUpdateFlag)) {
                    returnState(NO_UPDATE);
                } else if ("2".equals(isUpdateFlag)) {
                    returnState(FORCE_UPDATE);
                } else if ("1".equals(isUpdateFlag)) {
                    returnState(HAS_UPDATE);
                } else {
                    returnState(NO_UPDATE);
                }
                return;
            }
            // While a check or its retry is pending this call reports nothing, and the pending
            // request delivers the state instead.
            if (!checkingUpdate) {
                update(context); //查询是否有升级
            }
        }

        if (isDiffUpdate) {
            // 加载增量更新需要的so
            System.loadLibrary("ApkPatchLibrary");
            if (null != FusionSdkContext.checkDiffUpdateRsp) {
                String isUpdateFlag = FusionSdkContext.checkDiffUpdateRsp.data.getIs_update(); //是否更新 0 不更新 1 提示更新 2 强制更新
                if ("0".equals(isUpdateFlag)) {
                    returnState(NO_UPDATE);
                } else if ("2".equals(isUpdateFlag)) {
                    returnState(FORCE_UPDATE);
                } else if ("1".equals(isUpdateFlag)) {
                    returnState(HAS_UPDATE);
                } else {
                    returnState(NO_UPDATE);
                }
                return;
            }
            if (!checkingUpdate) {
                diffUpdate(context); //查询是否有增量更新
            }
        }
    }

    /**
     * 实现自身全量升级
     *
     * @param context 上下文
     */
    private void update(final Context context) {

        // onComplete caches the response in FusionSdkContext, so later checkUpdate calls answer
        // from it without a request.
        OkHttpAsyncTask<CheckUpdateResponse> uc = new OkHttpAsyncTask<CheckUpdateResponse>(new IResponse<CheckUpdateResponse>() {

            public void onStart() {
                checkingUpdate = true;
            }

            @Override
            public void onComplete(CheckUpdateResponse rsp) {
                FusionSdkContext.checkUpdateRsp = rsp;
                checkingUpdate = false;
                checkRetried = false;
                // Unlike the cached path, a flag other than "0", "1" or "2" reports no state and
                // shows nothing.
                String isUpdate = FusionSdkContext.checkUpdateRsp.data.getIs_update(); //是否更新 0 不更新 1 提示更新 2 强制更新
                if ("0".equals(isUpdate)) {
                    returnState(NO_UPDATE);
                } else if ("2".equals(isUpdate)) {
                    // The state is reported before the dialog opens, and showUpdate reads the
                    // response just stored in FusionSdkContext.
                    returnState(FORCE_UPDATE);
                    //强制升级模式
                    showUpdate(context, true);
                } else if ("1".equals(isUpdate)) {
                    returnState(HAS_UPDATE);
                    //普通升级模式
                    showUpdate(context, false);
                }
            }

            @Override
            public void onError(ValroVanFusionException ex) {
                // 请求失败时，稍后再请求一次；再次失败就结束这次检查
                Toast.makeText(context, Constant.Message.UPDATE_CHECK_FAIL, Toast.LENGTH_SHORT).show();
                // Toggles the retry marker. The first failure flips it to true and schedules one
                // retry while checkingUpdate stays true. A second failure in a row flips it back
                // to false and ends the check with no state reported. A toast appears on both
                // failures.
                checkRetried = !checkRetried;
                if (checkRetried) {
                    delayedUpdate(context);
                } else {
                    checkingUpdate = false;
                }
            }

        }, CheckUpdateResponse.class, context);

        uc.setCancelAble(false);
        uc.execute(NetMsgHandler.createAppUpdateCheckRequest(context, AndroidUtil.getNetWorkType(context)));
    }

    /**
     * 实现自身增量升级
     *
     * @param context 上下文
     */
    private void diffUpdate(final Context context) {

        // Mirrors update() for the incremental check: the reply is cached in
        // FusionSdkContext.checkDiffUpdateRsp and the incremental dialog is opened instead.
        OkHttpAsyncTask<CheckDiffUpdateResponse> uc = new OkHttpAsyncTask<CheckDiffUpdateResponse>(new IResponse<CheckDiffUpdateResponse>() {

            public void onStart() {
                checkingUpdate = true;
            }

            @Override
            public void onComplete(CheckDiffUpdateResponse rsp) {
                FusionSdkContext.checkDiffUpdateRsp = rsp;
                checkingUpdate = false;
                checkRetried = false;
                String isUpdate = FusionSdkContext.checkDiffUpdateRsp.data.getIs_update(); //是否更新 0 不更新 1 提示更新 2 强制更新
                if ("0".equals(isUpdate)) {
                    returnState(NO_UPDATE);
                } else if ("2".equals(isUpdate)) {
                    returnState(FORCE_UPDATE);
                    //强制升级模式
                    showDiffUpdate(context, true);
                } else if ("1".equals(isUpdate)) {
                    returnState(HAS_UPDATE);
                    //普通升级模式
                    showDiffUpdate(context, false);
                }
            }

            @Override
            public void onError(ValroVanFusionException ex) {
                // 请求失败时，稍后再请求一次；再次失败就结束这次检查
                Toast.makeText(context, Constant.Message.UPDATE_CHECK_FAIL, Toast.LENGTH_SHORT).show();
                // Retries through delayedDiffUpdate, so a failed incremental check is retried as
                // an incremental check, though the marker is the same field the full check uses.
                checkRetried = !checkRetried;
                if (checkRetried) {
                    delayedDiffUpdate(context);
                } else {
                    checkingUpdate = false;
                }
            }

        }, CheckDiffUpdateResponse.class, context);

        uc.setCancelAble(false);
        // Unlike the full check, this request is built from the context alone, without the network
        // type.
        uc.execute(NetMsgHandler.createAppDiffUpdateCheckRequest(context));
    }

    /**
     * Waits two seconds off the main thread, then sends the full check again from onPostExecute,
     * which AsyncTask runs on the main thread.
     */
    private void delayedUpdate(final Context context) {
        new AsyncTask<Void, Void, Void>() {//用一个异步线程，睡2秒，再执行check
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupted sleep only shortens the wait; the retry still runs.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                update(context); // 在主线程上再请求
            }
        }.execute();
    }

    /**
     * Same two-second wait as delayedUpdate, followed by a new incremental check.
     */
    private void delayedDiffUpdate(final Context context) {
        new AsyncTask<Void, Void, Void>() {//用一个异步线程，睡2秒，再执行check
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                diffUpdate(context); // 在主线程上再请求
            }
        }.execute();
    }

    /**
     * Public, so other code can push a state too; with no callback registered the state is
     * dropped.
     */
    public void returnState(int state) {
        if (mCheckUpdateCallback != null) {
            mCheckUpdateCallback.checkUpdateSucc(state);
        }
    }

    /**
     * 打开升级提示框
     *
     * @param context 上下文
     */
    public void showUpdate(Context context, boolean forceUpdate) {
        // Each field falls back to an empty string when no full-update response is cached, so this
        // can be called before any check has stored one.
        UpdateDialogActivity.showNoticeDialog(context,
                FusionSdkContext.checkUpdateRsp == null ? "" : FusionSdkContext.checkUpdateRsp.data.getTitle(),
                FusionSdkContext.checkUpdateRsp == null ? "" : FusionSdkContext.checkUpdateRsp.data.getRemark(),
                FusionSdkContext.checkUpdateRsp == null ? "" : FusionSdkContext.checkUpdateRsp.data.getUrl(),
                forceUpdate//强制更新
        );
    }

    public void showDiffUpdate(Context context, boolean forceUpdate) {
        // The remark field is passed to the dialog as the version text, and each value is empty
        // when no incremental response is cached.
        String md5 = FusionSdkContext.checkDiffUpdateRsp == null ? "" : FusionSdkContext.checkDiffUpdateRsp.data.getMd5();
        String md5New = FusionSdkContext.checkDiffUpdateRsp == null ? "" : FusionSdkContext.checkDiffUpdateRsp.data.getMd5_new();
        String url = FusionSdkContext.checkDiffUpdateRsp == null ? "" : FusionSdkContext.checkDiffUpdateRsp.data.getUrl();
        String version = FusionSdkContext.checkDiffUpdateRsp == null ? "" : FusionSdkContext.checkDiffUpdateRsp.data.getRemark();
        String apkSource = AndroidUtil.getSourceDir(context);
        // The installed APK, found through AndroidUtil.getSourceDir, is hashed and compared with
        // the server's md5. On a mismatch only a verification-failure toast is shown and no
        // dialog.
        if (Md5Util.checkMd5(new File(apkSource), md5)) { // 校验老版本的Apk是否合法
            DiffUpdateDialogActivity.showDiffUpdateDialog(context, md5New, url, version, forceUpdate);
        } else {
            Toast.makeText(context, Constant.Message.UPDATE_VERIFY_FAIL, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Set from onPreExecute only while it is still 0, and cleared after a finished download, so a
     * resumed download keeps the total reported when it first started.
     */
    private long contentLength;//断点下载文件的总字节数
    /**
     * cancelDownload copies totalBytes here, and the value is passed to download(), so the next
     * downloadAndMerge resumes at that offset.
     */
    private long breakPoints = 0;//断点下载需要的一个断点位置，默认从0开始
    /**
     * bytesRead from the listener plus breakPoints.
     */
    private long totalBytes;//已经下载的字节数
    private boolean isDownloading = false;

    /**
     * 下载升级包patch文件，并且合成新的apk
     */
    public void downloadAndMerge(final Activity activity, String url, final String newApkMd5, final ApkDownloadCallback callback) {
        // The patch and the rebuilt APK live in the external cache under names taken from the
        // package, so every download uses the same two paths.
        final String cachePatchFile = activity.getExternalCacheDir().getAbsolutePath() + File.separator + activity.getPackageName() + ".patch";
        final String cacheApkFile = activity.getExternalCacheDir().getAbsolutePath() + File.separator + activity.getPackageName() + ".apk";
        File destinationFile = new File(cachePatchFile);
        downloader = new OkHttpDownloader.ProgressDownloader(
                url,
                destinationFile,
                new OkHttpDownloader.ProgressListener() {
                    @Override
                    public void update(long bytesRead, boolean done) {
                        // Progress counts across pauses: with contentLength 1000, breakPoints 400
                        // and bytesRead 100, totalBytes is 500 and the callback gets 500*100/1000
                        // = 50.
                        totalBytes = bytesRead + breakPoints;
                        if (callback != null) {
                            callback.onProgress((int) (totalBytes * 100 / contentLength)); // 回调进度
                        }
                        // Completion resets the offsets so the next download starts at byte 0. The
                        // merge task is then started on the UI thread, where Android expects
                        // AsyncTask.execute to be called.
                        if (done) {
                            isDownloading = false;
                            breakPoints = 0;
                            contentLength = 0;
                            if (callback != null) {
                                callback.onDownloadSuccess();
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new PatchApkAsyncTask(activity, callback).execute(cachePatchFile, cacheApkFile, newApkMd5); // 开启合并Apk的动作
                                }
                            });
                        }
                    }

                    @Override
                    public void onPreExecute(long totalLength) {
                        // Only the first reported length is kept; later starts of the same
                        // download leave the total unchanged.
                        if (contentLength == 0) {
                            contentLength = totalLength;
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // breakPoints is not changed here, so a later call restarts from the last
                        // paused offset, not from where the error happened.
                        isDownloading = false;
                        if (callback != null) {
                            callback.onFailure(errorMsg);
                        }
                    }
                });
        isDownloading = true;
        downloader.download(breakPoints);
    }

    /**
     * Needs an earlier downloadAndMerge because it uses the stored downloader; the bytes counted
     * so far become the resume offset.
     */
    public void cancelDownload() {
        downloader.pause();
        breakPoints = totalBytes;
        isDownloading = false;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Runs the merge off the main thread. Its params are the patch path, the output APK path and
     * the expected MD5, in the order downloadAndMerge passes them. The result is the APK path, or
     * null on failure.
     */
    public class PatchApkAsyncTask extends BaseAsyncTask<String, Void, String> {
        private Context mContext;
        private ApkDownloadCallback mCallback;

        public PatchApkAsyncTask(Context context, ApkDownloadCallback callback) {
            super(context);
            mContext = context;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(mContext, Constant.Message.UPDATE_PATCHING, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            super.doInBackground(params);
            String oldApk = AndroidUtil.getSourceDir(mContext); // 老版本的Apk
            String cachePatchFile = params[0];
            String cacheApkFile = params[1];
            String newApkMd5 = params[2];
            String newApkPath = null;
            // The native call is given the installed APK, the output path and the downloaded
            // patch; a result of 0 counts as success.
            int result = PatchUtil.createPatch(oldApk, cacheApkFile, cachePatchFile); // 底层本地方法合并
            File destination = new File(cacheApkFile);
            // The MD5 check runs whatever the native result was, and both checks must pass.
            boolean md5Result = Md5Util.checkMd5(destination, newApkMd5); // 校验合并的Apk是否正确
            // A null callback or any failed step leaves the result null, so null always means
            // failure to onPostExecute.
            if (mCallback != null && result == 0 && md5Result) {
                newApkPath = params[1];
            } else {
                if (mCallback != null)
                    return null;
            }
            return newApkPath;
        }

        @Override
        protected void onPostExecute(String newApkPath) {
            super.onPostExecute(newApkPath);
            // A non-null path reports the merged APK; null reports the patch-failure message
            // through onFailure.
            if (newApkPath != null && mCallback != null) {
                mCallback.onMergeSuccess(newApkPath);
            } else {
                if (mCallback != null)
                    mCallback.onFailure(Constant.Message.UPDATE_PATCH_FAIL);
            }
        }
    }

    /**
     * Progress percentages arrive during the download, then onDownloadSuccess, then either
     * onMergeSuccess or onFailure. onFailure also carries the downloader's error message.
     */
    public interface ApkDownloadCallback {
        void onProgress(int progress);

        void onDownloadSuccess();

        void onMergeSuccess(String newApkPath);

        void onFailure(String errorMsg);
    }


}
