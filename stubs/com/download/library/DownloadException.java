/** Stand-in for Justson's Downloader (com.download.library, not served here): why a download failed. */
package com.download.library;

public class DownloadException extends Exception {

    private final int code;
    private final String msg;

    public DownloadException(int code, String msg) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    /** The HTTP status, or one of ResourceRequest's local error codes. */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
