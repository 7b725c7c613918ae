/* Stand-in for Qiniu's Android SDK (com.qiniu:qiniu-android-sdk), which talks only to Qiniu's cloud: the upload settings. */
package com.qiniu.android.storage;

public class Configuration {

    final int connectTimeout;
    final int responseTimeout;

    private Configuration(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.responseTimeout = builder.responseTimeout;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder connectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        /**
         * Ignored here, like concurrentTaskCount's count; in Qiniu's SDK these choose https and
         * parallel block uploads.
         */
        public Builder useHttps(boolean useHttps) {
            return this;
        }

        public Builder concurrentTaskCount(int count) {
            return this;
        }

        public Builder responseTimeout(int seconds) {
            this.responseTimeout = seconds;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
