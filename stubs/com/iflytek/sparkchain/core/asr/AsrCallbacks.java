/** Plain stand-in for iFlytek's SparkChain SDK (not served here): what an ASR session reports, on the main thread. */
package com.iflytek.sparkchain.core.asr;

public interface AsrCallbacks {

    /** A recognition result; usrTag is the one given to ASR.startListener. */
    void onResult(ASR.ASRResult result, Object usrTag);

    void onError(ASR.ASRError error, Object usrTag);

    void onBeginOfSpeech();

    void onEndOfSpeech();
}
