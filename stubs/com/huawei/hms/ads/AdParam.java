/*
 * Stand-in for Huawei's ad kit (com.huawei.hms.ads), which is not served here.
 * A plain stand-in: it shows no ads; every splash load answers onAdFailedToLoad.
 */
package com.huawei.hms.ads;

public class AdParam {

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
