/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here.
 * A plain stand-in: it shows no ads; every load answers "no ad" through the error callback.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String data;

    private TTAdConfig(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public static class Builder {
        private String data;

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(data);
        }
    }
}
