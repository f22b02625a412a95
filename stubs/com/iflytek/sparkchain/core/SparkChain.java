/**
 * Plain stand-in for iFlytek's SparkChain SDK (a vendor AAR talking to iFlytek's cloud, neither reachable
 * here): init takes the credentials and succeeds (0) when all three are given; core.asr.ASR needs it first.
 */
package com.iflytek.sparkchain.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class SparkChain {

    /** init's answer when appID, apiKey or apiSecret is missing (the stand-in's own code). */
    private static final int ERROR_NO_CREDENTIALS = 1;

    private static final SparkChain INSTANCE = new SparkChain();

    private Context context;
    private SparkChainConfig config;

    private SparkChain() {
    }

    public static SparkChain getInst() {
        return INSTANCE;
    }

    public synchronized int init(Context context, SparkChainConfig config) {
        if (TextUtils.isEmpty(config.appID) || TextUtils.isEmpty(config.apiKey) || TextUtils.isEmpty(config.apiSecret)) {
            return ERROR_NO_CREDENTIALS;
        }
        this.context = context.getApplicationContext();
        this.config = config;
        log(Log.INFO, "initialised for app " + config.appID);
        return 0;
    }

    /** The application context given to init, null before a successful init. */
    public synchronized Context getContext() {
        return context;
    }

    public synchronized void log(int priority, String message) {
        if (config != null && priority >= config.logLevel) {
            Log.println(priority, "SparkChain", message);
        }
    }
}
