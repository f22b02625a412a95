/** Plain stand-in for iFlytek's SparkChain SDK (a vendor AAR, not served here): the SDK's credentials and log level. */
package com.iflytek.sparkchain.core;

public class SparkChainConfig {

    String appID;
    String apiKey;
    String apiSecret;
    int logLevel;

    public static SparkChainConfig builder() {
        return new SparkChainConfig();
    }

    public SparkChainConfig appID(String appID) {
        this.appID = appID;
        return this;
    }

    public SparkChainConfig apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public SparkChainConfig apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    /** android.util.Log priority from which the stand-in logs; above Log.ASSERT (e.g. 666) logs nothing. */
    public SparkChainConfig logLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
