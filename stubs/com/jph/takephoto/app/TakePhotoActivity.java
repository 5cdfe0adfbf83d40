// Stand-in for TakePhoto's TakePhotoActivity: an Activity that owns a TakePhoto and receives its results.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.model.TResult;

/**
 * Subclasses call {@link #getTakePhoto()} to pick a photo and override {@link #takeSuccess},
 * {@link #takeFail} and {@link #takeCancel} to get the outcome. The camera and gallery results
 * reach the TakePhoto through {@link #onActivityResult}, so an override must call super.
 */
public class TakePhotoActivity extends Activity {

    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    /** A photo was picked; {@code result.getImage().getCompressPath()} is its file. */
    public void takeSuccess(TResult result) {
    }

    /** The pick failed; msg says why. */
    public void takeFail(TResult result, String msg) {
    }

    /** The camera or gallery was left without a photo. */
    public void takeCancel() {
    }
}
