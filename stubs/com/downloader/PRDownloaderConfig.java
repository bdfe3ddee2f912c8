// Replacement for PRDownloader's PRDownloaderConfig, written from the project's callers: connect and read
// timeouts for the downloads.
package com.downloader;

public class PRDownloaderConfig {
    private static final int DEFAULT_TIMEOUT_MILLIS = 30_000;

    final int connectTimeout;
    final int readTimeout;

    private PRDownloaderConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only the two timeouts can be set here, while PRDownloader's builder also has
     * setDatabaseEnabled, which keeps partial downloads so they can resume.
     */
    public static class Builder {
        private int connectTimeout = DEFAULT_TIMEOUT_MILLIS;
        private int readTimeout = DEFAULT_TIMEOUT_MILLIS;

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
