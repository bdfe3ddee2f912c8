// Replacement for PRDownloader (com.downloader), written from the project's callers: downloads a URL over
// HTTP into a folder and file on background threads, reports progress and the result on the main thread,
// and keeps each download's status under its id for getStatus, cancel and cancelAll.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static final int THREAD_COUNT = 3;

    private static volatile PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT, runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Stops a queued or running download and deletes its partial file. Its listener is not called.
     */
    public static void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : requests.values()) {
            request.cancel();
        }
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    static int enqueue(DownloadRequest request) {
        int downloadId = nextId.getAndIncrement();
        requests.put(downloadId, request);
        request.queued(executor.submit(() -> request.run(config)));
        return downloadId;
    }
}
