/*
 * Lazily creates one TakePhotoImpl with this activity as both its host and its result listener.
 * Every activity result goes through it before the base class handles it, so the library can
 * finish a capture or pick and report back through takeSuccess, takeFail or takeCancel. Subclasses
 * override takeSuccess to use the photo. A failure shows its message as a toast, and a cancel does
 * nothing.
 */
package com.solratra.auction.ui;

import android.content.Intent;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;
import com.solratra.auction.base.IBaseActivity;
import com.solratra.auction.utils.CustomToast;

/**
 * Base of the screens that take or pick a photo: getTakePhoto() is handed to TakePhotoUtil, and
 * the photo arrives in takeSuccess.
 */
public abstract class TakePhotoActivity extends IBaseActivity implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        // Created on the first call and then reused, so the instance that started a capture is the
        // same one that receives its result.
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees every result first, whatever the request code, and the base handling runs
        // after it.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        CustomToast.showToast(this, msg);
    }

    @Override
    public void takeCancel() {
    }
}
