package com.solratra.auction.utils;

import android.net.Uri;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.solratra.auction.AuctionApp;

import java.io.File;

/**
 * Starts TakePhoto: source 0 takes a picture with the camera, 1 picks one from the album. The
 * result is compressed to at most 100 KB and width x height pixels, and cropped to width x height
 * when crop is true.
 */
public class TakePhotoUtil {

    private static final TakePhotoUtil instance = new TakePhotoUtil();

    public static TakePhotoUtil getInstance() {
        return instance;
    }

    public void onClick(int source, TakePhoto takePhoto, int width, int height, boolean crop) {
        File file = new File(AuctionApp.getInstance().getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(100 * 1024)
                .setMaxPixel(Math.max(width, height)).create(), false);
        CropOptions cropOptions = new CropOptions.Builder().setOutputX(width).setOutputY(height).create();
        if (source == 0) {
            if (crop) {
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
            } else {
                takePhoto.onPickFromCapture(imageUri);
            }
        } else {
            if (crop) {
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
            } else {
                takePhoto.onPickFromGallery();
            }
        }
    }
}
