// Replacement for PRDownloader's download request, written from the project's callers: one download of a URL
// into dirPath/fileName. The body goes to "<fileName>.temp" and is renamed when complete; a failed or
// cancelled download leaves no file behind.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

public class DownloadRequest {
    private static final long PROGRESS_INTERVAL_MILLIS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;
    private Handler mainHandler;

    private Status status = Status.UNKNOWN;
    private Future<?> future;
    private HttpURLConnection connection;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * Queues the download and returns its id at once.
     */
    public int start(OnDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        synchronized (this) {
            status = Status.QUEUED;
        }
        return PRDownloader.enqueue(this);
    }

    synchronized Status getStatus() {
        return status;
    }

    synchronized void queued(Future<?> future) {
        this.future = future;
    }

    /**
     * A cancel here calls no listener, while PRDownloader calls the OnCancelListener set on the
     * request; this stub offers no such listener.
     */
    void cancel() {
        HttpURLConnection activeConnection;
        Future<?> queuedTask;
        synchronized (this) {
            // Nothing in this stub ever sets PAUSED, since it has no pause or resume, unlike
            // PRDownloader, whose pause(downloadId) moves a running download to PAUSED.
            if (status != Status.QUEUED && status != Status.RUNNING && status != Status.PAUSED) {
                return;
            }
            status = Status.CANCELLED;
            activeConnection = connection;
            queuedTask = future;
        }
        if (queuedTask != null) {
            queuedTask.cancel(false);
        }
        // Aborts a blocking read; the download thread then cleans up.
        if (activeConnection != null) {
            activeConnection.disconnect();
        }
    }

    void run(PRDownloaderConfig config) {
        synchronized (this) {
            if (status != Status.QUEUED) {
                return;
            }
            status = Status.RUNNING;
        }
        File dir = new File(dirPath);
        File file = new File(dir, fileName);
        File tempFile = new File(dir, fileName + ".temp");
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.readTimeout);
            synchronized (this) {
                if (status == Status.CANCELLED) {
                    return;
                }
                connection = conn;
            }

            int responseCode = conn.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                fail(new Error(true, responseCode, conn.getResponseMessage()));
                return;
            }

            long totalBytes = contentLength(conn);
            long currentBytes = 0;
            long lastProgressTime = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    currentBytes += read;
                    long now = System.currentTimeMillis();
                    if (progressListener != null
                            && (now - lastProgressTime >= PROGRESS_INTERVAL_MILLIS || currentBytes == totalBytes)) {
                        lastProgressTime = now;
                        postProgress(new Progress(currentBytes, totalBytes));
                    }
                }
            }
            if (isCancelled()) {
                tempFile.delete();
                return;
            }
            if ((file.exists() && !file.delete()) || !tempFile.renameTo(file)) {
                throw new IOException("Cannot move the download to " + file);
            }
            complete(file);
        } catch (IOException e) {
            tempFile.delete();
            if (!isCancelled()) {
                fail(new Error(false, 0, e.toString()));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private synchronized boolean isCancelled() {
        return status == Status.CANCELLED;
    }

    private static long contentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void postProgress(Progress progress) {
        mainHandler.post(() -> {
            if (!isCancelled()) {
                progressListener.onProgress(progress);
            }
        });
    }

    private void complete(File file) {
        synchronized (this) {
            if (status == Status.CANCELLED) {
                file.delete();
                return;
            }
            status = Status.COMPLETED;
        }
        mainHandler.post(() -> downloadListener.onDownloadComplete());
    }

    private void fail(Error error) {
        synchronized (this) {
            if (status == Status.CANCELLED) {
                return;
            }
            status = Status.FAILED;
        }
        mainHandler.post(() -> downloadListener.onError(error));
    }
}
