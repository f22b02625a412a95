/**
 * Stand-in for jeasonlzy's ImagePicker (com.lzy.widget:imagepicker, not served here): instead of its own
 * image grid it opens the device's picker (ACTION_GET_CONTENT, image/*, several when multi mode), copies each
 * chosen image (up to the select limit) into the app's cache, and returns RESULT_CODE_ITEMS with ImageItems
 * holding those file paths.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Works as a one-shot bridge: onCreate starts the system chooser only on a fresh start, because a
 * recreated activity still receives the pending result. onActivityResult then copies the returned
 * URIs, one or a whole clip, and finishes with RESULT_CANCELED when none could be copied.
 */
public class ImageGridActivity extends Activity {

    private static final int REQUEST_PICK = 1001;

    private final ImagePicker picker = ImagePicker.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, picker.isMultiMode() && picker.getSelectLimit() > 1);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            File dir = new File(getCacheDir(), "imagepicker");
            dir.mkdirs();
            List<Uri> uris = chosen(data);
            int limit = Math.max(1, picker.getSelectLimit());
            // Picks beyond the limit are dropped without a message, and a limit of zero or less
            // still lets one image through; an image that fails to copy is skipped, so the limit
            // counts copies rather than picks.
            for (int i = 0; i < uris.size() && items.size() < limit; i++) {
                try {
                    items.add(new ImageItem(copy(uris.get(i), dir).getAbsolutePath()));
                } catch (IOException e) {
                    Log.e("ImagePicker", "cannot read the chosen image", e);
                }
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    private static List<Uri> chosen(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private File copy(Uri uri, File dir) throws IOException {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = newFile(dir, ext == null ? "jpg" : ext);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private static File newFile(File dir, String ext) {
        return new File(dir, "IMG_" + System.nanoTime() + "." + ext);
    }
}
