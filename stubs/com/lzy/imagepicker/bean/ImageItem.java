/** Stand-in for jeasonlzy's ImagePicker (com.lzy.widget:imagepicker, not served here): one picked image. */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * This stub keeps only the path; the library's ImageItem also carries name, size, width, height
 * and MIME type.
 */
public class ImageItem implements Serializable {

    /** Readable file path of the picked image (a copy in the app's cache). */
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
