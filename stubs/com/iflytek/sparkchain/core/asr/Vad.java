/** Plain stand-in for iFlytek's SparkChain SDK (not served here): where speech was found, ms from the session start. */
package com.iflytek.sparkchain.core.asr;

public class Vad {

    private final int begin;
    private final int end;

    Vad(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }
}
