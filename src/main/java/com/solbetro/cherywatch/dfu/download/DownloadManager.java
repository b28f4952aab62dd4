/*
 * Lazily creates one DownloadManager that shares one OkHttpClient across all downloads. download
 * enqueues a GET request, streams the body into dir/fileName and posts a DownloadInfo at each
 * step. Each event carries the caller's url instance, and that instance is the only thing that
 * tells concurrent downloads apart for subscribers.
 */
package com.solbetro.cherywatch.dfu.download;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file into a folder, posting its progress as DownloadInfo on the default EventBus:
 * "download" while it comes in, then "over", or "error" (the partial file is deleted).
 */
public class DownloadManager {

    private static DownloadManager mInstance;

    private OkHttpClient mClient = new OkHttpClient();

    private DownloadManager() {
    }

    /**
     * Synchronized so that two threads asking for the first time at once still get the same
     * instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * Returns at once; both callbacks run later on an OkHttp worker thread, and EventBus delivers
     * to default-mode subscribers on that same thread. An existing file of that name is
     * overwritten, and a missing dir makes the FileOutputStream fail into the error path.
     */
    public void download(final String url, String dir, String fileName) {
        final File file = new File(dir, fileName);
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Nothing was read, so the error reports 0 progress and 0 total.
                EventBus.getDefault().post(new DownloadInfo(url, DownloadInfo.DOWNLOAD_ERROR, 0, 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // contentLength gives -1 when the length is unknown; the check turns that into 0.
                long total = body.contentLength() > 0 ? body.contentLength() : 0;
                long progress = 0;
                try {
                    // A non-2xx reply is thrown as an IOException so it goes down the same catch
                    // path as a broken stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream is = body.byteStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read may return fewer bytes than the buffer, so there is one event per
                        // read and progress is the running sum (for example 8192, then 16384, then
                        // 20000 for a 20000-byte body).
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            progress += len;
                            EventBus.getDefault().post(new DownloadInfo(url, DownloadInfo.DOWNLOAD, progress, total));
                        }
                    } finally {
                        // Closed before "over" is posted, so subscribers that react to "over" find
                        // the whole file written.
                        fos.close();
                    }
                    EventBus.getDefault().post(new DownloadInfo(url, DownloadInfo.DOWNLOAD_OVER, progress, total));
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    EventBus.getDefault().post(new DownloadInfo(url, DownloadInfo.DOWNLOAD_ERROR, progress, total));
                } finally {
                    // Releases the connection on both success and error.
                    response.close();
                }
            }
        });
    }
}
