/**
 * Plain stand-in for iFlytek's SparkChain ASR (cloud speech recognition through the SDK's own recorder; the
 * vendor AAR, the microphone and iFlytek's service are not reachable here).
 *
 * Its input is {@link #hear(String)}: the text the microphone "heard" as one utterance (tests call it). Every
 * ASR listening at that moment (startListener, after SparkChain.init, with RECORD_AUDIO granted) gets, posted on
 * the main looper: onBeginOfSpeech, onResult with status 0 and 1 while speaking (the text so far when
 * dwa("wpgs") is on, otherwise each new piece), onEndOfSpeech, and onResult with status 2 at the end, which
 * closes the session. stopListener stops listening and lets what was heard arrive (the app only asks for that,
 * with false).
 */
package com.iflytek.sparkchain.core.asr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.iflytek.sparkchain.core.SparkChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ASR {

    /** startListener's answers and onError's codes (the stand-in's own). */
    private static final int ERROR_NOT_INITIALISED = 1;
    private static final int ERROR_NO_MICROPHONE = 3;

    private static final List<ASR> LISTENING = new CopyOnWriteArrayList<>();
    private static final AtomicInteger SESSIONS = new AtomicInteger();

    private final Handler main = new Handler(Looper.getMainLooper());
    private AsrCallbacks callbacks;
    private String language;
    private String domain;
    private String accent;
    private boolean vinfo;
    private String dwa;
    private Object usrTag;
    private String sid;
    private long startedAt;

    public void registerCallbacks(AsrCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void language(String language) {
        this.language = language;
    }

    public void domain(String domain) {
        this.domain = domain;
    }

    public void accent(String accent) {
        this.accent = accent;
    }

    /** true: results carry the speech's Vad (begin/end). */
    public void vinfo(boolean vinfo) {
        this.vinfo = vinfo;
    }

    /** "wpgs": each result carries the whole text recognised so far. */
    public void dwa(String dwa) {
        this.dwa = dwa;
    }

    /** Opens a session; 0 when it listens. */
    public int startListener(Object usrTag) {
        Context context = SparkChain.getInst().getContext();
        if (context == null) {
            return ERROR_NOT_INITIALISED;
        }
        this.usrTag = usrTag;
        sid = "asr" + SESSIONS.incrementAndGet();
        startedAt = SystemClock.elapsedRealtime();
        // In this stub, language, domain and accent only reach this log, while the SDK sends them
        // to the recognition service.
        SparkChain.getInst().log(Log.INFO, "session " + sid + " " + domain + "/" + language + "/" + accent + " opened");
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            String failed = sid;
            post(() -> callbacks.onError(new ASRError(ERROR_NO_MICROPHONE, "RECORD_AUDIO not granted", failed), usrTag));
            return 0;
        }
        LISTENING.add(this);
        return 0;
    }

    public void stopListener(boolean immediate) {
        LISTENING.remove(this);
        SparkChain.getInst().log(Log.INFO, "session " + sid + " closed");
    }

    /** The stand-in's input: text heard as one utterance by every listening session; false when none listened. */
    public static boolean hear(String text) {
        boolean heard = false;
        for (ASR asr : LISTENING) {
            if (LISTENING.remove(asr)) {
                asr.utter(text);
                heard = true;
            }
        }
        return heard;
    }

    private void utter(String text) {
        int length = text.codePointCount(0, text.length());
        int third = text.offsetByCodePoints(0, length / 3);
        int twoThirds = text.offsetByCodePoints(0, 2 * length / 3);
        String[] pieces = {text.substring(0, third), text.substring(third, twoThirds), text.substring(twoThirds)};
        int begin = (int) (SystemClock.elapsedRealtime() - startedAt);
        Object tag = usrTag;
        String session = sid;
        post(callbacks::onBeginOfSpeech);
        StringBuilder soFar = new StringBuilder();
        for (int status = 0; status < pieces.length; status++) {
            soFar.append(pieces[status]);
            String shown = "wpgs".equals(dwa) ? soFar.toString() : pieces[status];
            int resultStatus = status;
            if (status == pieces.length - 1) {
                post(callbacks::onEndOfSpeech);
            }
            post(() -> {
                int end = (int) (SystemClock.elapsedRealtime() - startedAt);
                callbacks.onResult(new ASRResult(resultStatus, shown, session, begin, end, vinfo), tag);
            });
        }
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }

    public static class ASRResult {

        private final int status;
        private final String text;
        private final String sid;
        private final int begin;
        private final int end;
        private final List<Vad> vads;

        ASRResult(int status, String text, String sid, int begin, int end, boolean vinfo) {
            this.status = status;
            this.text = text;
            this.sid = sid;
            this.begin = begin;
            this.end = end;
            this.vads = vinfo ? Collections.singletonList(new Vad(begin, end)) : Collections.emptyList();
        }

        /** 0 first result, 1 while speaking, 2 the last one. */
        public int getStatus() {
            return status;
        }

        public String getBestMatchText() {
            return text;
        }

        public String getSid() {
            return sid;
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }

        public List<Vad> getVads() {
            return vads;
        }

        public List<Transcription> getTranscriptions() {
            List<Segment> segments = new ArrayList<>();
            segments.add(new Segment(text));
            return Collections.singletonList(new Transcription(segments));
        }
    }

    public static class ASRError {

        private final int code;
        private final String errMsg;
        private final String sid;

        ASRError(int code, String errMsg, String sid) {
            this.code = code;
            this.errMsg = errMsg;
            this.sid = sid;
        }

        public int getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getSid() {
            return sid;
        }
    }
}
