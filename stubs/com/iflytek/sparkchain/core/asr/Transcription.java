/** Plain stand-in for iFlytek's SparkChain SDK (not served here): the segments of one recognition result. */
package com.iflytek.sparkchain.core.asr;

import java.util.List;

public class Transcription {

    private final List<Segment> segments;

    Transcription(List<Segment> segments) {
        this.segments = segments;
    }

    public List<Segment> getSegments() {
        return segments;
    }
}
