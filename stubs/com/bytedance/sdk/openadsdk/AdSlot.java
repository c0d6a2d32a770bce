/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here.
 * A plain stand-in: it shows no ads; every load answers "no ad" through the error callback.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /**
     * Every setter ignores its argument, and build returns an empty slot. The real builder records
     * each value for the request.
     */
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
