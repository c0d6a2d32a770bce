/*
 * Streams a URL into a file, on a new thread for each call, and reports through
 * OnDownloadListener. Progress calls come while bytes arrive, then onDownloadSuccess with the
 * written file, or onDownloadFailed with whatever exception stopped the run. Every callback runs
 * on the worker thread, so a listener that touches views has to post to the main thread itself.
 */
package com.qualevio.protractor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a background thread.
 */
public class DownloadUtil {

    public void download(final String url, final String saveDir, final String fileName,
                         final OnDownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status but 200 ends the run as an IOException carrying the code.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // This is -1 when the server sends no length; the total > 0 test below then
                    // skips every progress call.
                    long total = connection.getContentLength();
                    File file = new File(saveDir, fileName);
                    // Both streams close before success is reported, so the file is complete when
                    // the listener gets it. An existing file of that name is overwritten.
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        long sum = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            sum += len;
                            if (total > 0) {
                                // The sum is worked in long so sum * 100 cannot overflow: 2048 of
                                // 8192 bytes gives 25.
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                    }
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
