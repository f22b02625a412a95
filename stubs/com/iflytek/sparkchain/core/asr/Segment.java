/** Plain stand-in for iFlytek's SparkChain SDK (not served here): one recognised piece of text. */
package com.iflytek.sparkchain.core.asr;

public class Segment {

    private final String text;

    Segment(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
