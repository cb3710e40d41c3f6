/*
 * Resumable file download over one shared OkHttpClient. ProgressDownloader.download sends a Range
 * request starting at a byte offset and, on OkHttp's background thread, writes the body into the
 * destination file at that offset, reporting the total length, running byte counts and completion
 * to a ProgressListener. pause cancels the call, and a canceled call reports no error. To resume,
 * a caller calls download again with the number of bytes already on disk.
 */
package com.valrovan.sdk.oknet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloader {
    /**
     * One client for all downloaders, so they share its connection pool and thread pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface ProgressListener {
        /**
         * Bytes read by this download call so far; done once the file is complete.
         */
        void update(long bytesRead, boolean done);

        /**
         * The whole file's length, before the first bytes arrive.
         */
        void onPreExecute(long totalLength);

        void onError(String errorMsg);
    }

    /**
     * Downloads url into a file in the background, from a given offset (a Range request), so that
     * a paused download goes on where it stopped.
     */
    public static class ProgressDownloader {
        private final String url;
        private final File destination;
        private final ProgressListener listener;
        /**
         * Holds only the latest call; each download replaces it, so pause cancels only the most
         * recent one.
         */
        private Call call;

        public ProgressDownloader(String url, File destination, ProgressListener listener) {
            this.url = url;
            this.destination = destination;
            this.listener = listener;
        }

        public void download(final long from) {
            // "bytes=N-" asks for everything from byte N on; N = 0 fetches the whole file.
            call = CLIENT.newCall(new Request.Builder().url(url).header("Range", "bytes=" + from + "-").build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A call canceled by pause also lands here, and is skipped so that pausing is
                    // not reported as an error.
                    if (!call.isCanceled()) {
                        listener.onError(e.toString());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body and the file are both closed when the block ends, including on the
                    // early return; "rw" creates the file if it does not exist.
                    try (ResponseBody body = response.body(); RandomAccessFile file = new RandomAccessFile(destination, "rw")) {
                        if (!response.isSuccessful()) {
                            listener.onError("HTTP " + response.code());
                            return;
                        }
                        // Total length = offset + remaining length, e.g. resuming at 1000 with
                        // 4000 bytes left reports 5000.
                        listener.onPreExecute(from + body.contentLength());
                        // Seeking to the offset puts the resumed bytes right after those already
                        // written.
                        file.seek(from);
                        InputStream in = body.byteStream();
                        byte[] buffer = new byte[8192];
                        long read = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            file.write(buffer, 0, n);
                            read += n;
                            // read counts only this call's bytes, not the offset, e.g. after
                            // resuming at 1000 the first 8192-byte chunk reports 8192.
                            listener.update(read, false);
                        }
                        // Truncates to offset + read so that bytes left past that point by an
                        // earlier longer file are cut off.
                        file.setLength(from + read);
                        listener.update(read, true);
                    } catch (IOException e) {
                        // Canceling during the read loop throws here too, and is ignored for the
                        // same reason as in onFailure.
                        if (!call.isCanceled()) {
                            listener.onError(e.toString());
                        }
                    }
                }
            });
        }

        public void pause() {
            if (call != null) {
                call.cancel();
            }
        }
    }
}
