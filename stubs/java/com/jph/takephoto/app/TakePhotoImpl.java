/*
 * Stand-in for TakePhoto's TakePhotoImpl (not served here). There is no camera or album to open,
 * so it stands in for them: it makes the picture itself, a plain grey JPEG (the crop size when
 * cropping, else 640x480, shrunk to the compress limits), writes it to the output file (or the
 * cache dir) and hands it to the listener from the main thread, as a returning camera would.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhotoImpl implements TakePhoto {

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        take(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        take(outPutUri, options);
    }

    @Override
    public void onPickFromGallery() {
        take(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        take(outPutUri, options);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    /** No activity is started for a picture, so no result comes back here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void take(final Uri outPutUri, final CropOptions crop) {
        new Handler(Looper.getMainLooper()).post(() -> {
            File file = outPutUri != null ? new File(outPutUri.getPath())
                    : new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
            int w = crop != null ? crop.getOutputX() : 640;
            int h = crop != null ? crop.getOutputY() : 480;
            int quality = 90;
            if (compressConfig != null && Math.max(w, h) > compressConfig.getMaxPixel()) {
                float scale = (float) compressConfig.getMaxPixel() / Math.max(w, h);
                w = Math.max(1, Math.round(w * scale));
                h = Math.max(1, Math.round(h * scale));
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Lower the quality until the file fits the compress limit.
            while (compressConfig != null && out.size() > compressConfig.getMaxSize() && quality > 10) {
                quality -= 10;
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            bitmap.recycle();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                out.writeTo(fos);
            } catch (IOException e) {
                listener.takeFail(null, e.getMessage());
                return;
            }
            listener.takeSuccess(new TResult(new TImage(file.getPath())));
        });
    }
}
