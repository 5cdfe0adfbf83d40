// Stand-in for TakePhoto's TakePhoto: picks a photo through Android's camera and gallery intents and compresses it.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Belongs to one {@link TakePhotoActivity} (see {@link TakePhotoActivity#getTakePhoto()}).
 *
 * <p>{@link #onPickFromCapture(Uri)} starts {@link MediaStore#ACTION_IMAGE_CAPTURE} with
 * {@link MediaStore#EXTRA_OUTPUT} set to the given Uri; {@link #onPickFromGallery()} starts
 * {@link Intent#ACTION_PICK} on the images (falling back to {@link Intent#ACTION_GET_CONTENT}).
 * Both are started with {@link Activity#startActivityForResult} and the request codes
 * {@link #REQUEST_CAPTURE} and {@link #REQUEST_GALLERY}. When the result arrives in the activity's
 * onActivityResult, the picked file (camera: the output file; gallery: the returned Uri, a
 * {@code content:} one copied through the ContentResolver into a file) is brought within the
 * {@link CompressConfig} limits and handed to
 * {@link TakePhotoActivity#takeSuccess(TResult)}. A cancelled pick goes to
 * {@link TakePhotoActivity#takeCancel()}, a failed one to
 * {@link TakePhotoActivity#takeFail(TResult, String)}. All of this runs at once on the main
 * thread, inside onActivityResult.
 */
public class TakePhoto {

    /** Request code of the camera intent. */
    public static final int REQUEST_CAPTURE = 0x7A01;
    /** Request code of the gallery intent. */
    public static final int REQUEST_GALLERY = 0x7A02;

    private static final String KEY_CAPTURE_URI = "takephoto.capture_uri";
    private static final String KEY_MAX_SIZE = "takephoto.max_size";
    private static final String KEY_MAX_PIXEL = "takephoto.max_pixel";

    private final TakePhotoActivity activity;
    private CompressConfig compressConfig;
    private Uri captureUri;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets the limits the next picked photos are compressed to. The work is done at once on the
     * main thread when the result comes back, so no progress is shown whatever showProgress says.
     */
    public void onEnableCompress(CompressConfig config, boolean showProgress) {
        this.compressConfig = config;
    }

    /** Opens the camera, which writes the photo to outPutUri. */
    public void onPickFromCapture(Uri outPutUri) {
        captureUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            activity.takeFail(new TResult(null), "No camera app to take the photo");
        } catch (RuntimeException e) {
            // From Android 7 a file: Uri handed to another app is refused (FileUriExposedException).
            activity.takeFail(new TResult(null), "The camera could not be opened: " + e);
        }
    }

    /** Opens the gallery to choose one image. */
    public void onPickFromGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(pick, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            activity.takeFail(new TResult(null), "No gallery app to choose a photo");
        }
    }

    /** Restores the pending camera target and the limits after the activity was recreated. */
    void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        String uri = savedInstanceState.getString(KEY_CAPTURE_URI);
        if (uri != null) {
            captureUri = Uri.parse(uri);
        }
        if (savedInstanceState.containsKey(KEY_MAX_SIZE)) {
            compressConfig = new CompressConfig.Builder()
                    .setMaxSize(savedInstanceState.getInt(KEY_MAX_SIZE))
                    .setMaxPixel(savedInstanceState.getInt(KEY_MAX_PIXEL))
                    .create();
        }
    }

    /** Keeps the pending camera target and the limits, since the camera may outlive the activity. */
    void onSaveInstanceState(Bundle outState) {
        if (captureUri != null) {
            outState.putString(KEY_CAPTURE_URI, captureUri.toString());
        }
        if (compressConfig != null) {
            outState.putInt(KEY_MAX_SIZE, compressConfig.getMaxSize());
            outState.putInt(KEY_MAX_PIXEL, compressConfig.getMaxPixel());
        }
    }

    /** Handles the camera and gallery results; other request codes are left alone. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel();
            return;
        }

        File picked;
        try {
            if (requestCode == REQUEST_CAPTURE) {
                if (captureUri == null) {
                    activity.takeFail(new TResult(null), "No camera output was set");
                    return;
                }
                picked = toFile(captureUri, "c");
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    activity.takeFail(new TResult(null), "The gallery returned no image");
                    return;
                }
                picked = toFile(uri, "g");
            }
        } catch (IOException e) {
            activity.takeFail(new TResult(null), "The picked image could not be read: " + e.getMessage());
            return;
        }

        if (!picked.isFile() || picked.length() == 0) {
            activity.takeFail(new TResult(null), "The picked image is missing or empty: " + picked);
            return;
        }

        String compressPath;
        try {
            compressPath = compressConfig == null ? picked.getAbsolutePath() : compress(picked, compressConfig);
        } catch (IOException | OutOfMemoryError e) {
            activity.takeFail(new TResult(new TImage(picked.getAbsolutePath())),
                    "The picked image could not be compressed: " + e.getMessage());
            return;
        }
        activity.takeSuccess(new TResult(new TImage(compressPath)));
    }

    /** A file: Uri is its path; any other Uri is copied through the ContentResolver into a file. */
    private File toFile(Uri uri, String prefix) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new File(uri.getPath());
        }
        File out = new File(workDir(), prefix + System.currentTimeMillis() + ".jpg");
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream for " + uri);
        }
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
        return out;
    }

    /**
     * Returns the path of a file within the limits: the picked file itself when it already is,
     * otherwise a JPEG written into the work folder, decoded with inSampleSize, scaled so its
     * longer side is at most maxPixel, at the highest quality (90 down to 10) that fits maxSize.
     */
    private String compress(File picked, CompressConfig config) throws IOException {
        int maxSize = config.getMaxSize();
        int maxPixel = config.getMaxPixel();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + picked);
        }
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        boolean pixelsFit = maxPixel <= 0 || longest <= maxPixel;
        boolean sizeFits = maxSize <= 0 || picked.length() <= maxSize;
        if (pixelsFit && sizeFits) {
            return picked.getAbsolutePath();
        }

        // The largest power of two that keeps the longer side at or above maxPixel.
        int sample = 1;
        if (maxPixel > 0) {
            while (longest / (sample * 2) >= maxPixel) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(picked.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("could not decode " + picked);
        }
        int bitmapLongest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxPixel > 0 && bitmapLongest > maxPixel) {
            float scale = maxPixel / (float) bitmapLongest;
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSize > 0 && bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();

        String name = picked.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File out = new File(workDir(), base + "_compressed.jpg");
        try (OutputStream output = new FileOutputStream(out)) {
            bytes.writeTo(output);
        }
        return out.getAbsolutePath();
    }

    /** The app's own pictures folder (its internal files folder when no external one is there). */
    private File workDir() throws IOException {
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = activity.getFilesDir();
        }
        File dir = new File(base, "takephoto");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }
}
