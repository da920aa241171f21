// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): shows the
// image loaded from a Uri and crops the largest centred rectangle of the set aspect ratio (the whole
// image when the ratio is not fixed), without an interactive crop window. Loading and cropping run
// on a background thread; the listeners are called on the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class CropImageView extends ImageView {

    /** Loaded images are sampled down until neither side exceeds this. */
    private static final int MAX_LOAD_SIZE = 2048;

    /**
     * The library also has OVAL; here the shape passed to getCroppedImageAsync is ignored and
     * every crop is rectangular.
     */
    public enum CropShape {
        RECTANGLE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private interface Outcome {
        void deliver(Bitmap result, Exception error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap bitmap;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener onGetCroppedImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    /** The stand-in draws no crop window, so it has no guidelines to show. */
    public void setGuidelines(int guidelines) {
    }

    public CropShape getCropShape() {
        return CropShape.RECTANGLE;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        onGetCroppedImageCompleteListener = listener;
    }

    public void clearImage() {
        bitmap = null;
        setImageBitmap(null);
    }

    /** Runs the work on a background thread and delivers its bitmap or error on the main thread. */
    private void runAsync(final Callable<Bitmap> work, final Outcome outcome) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap done = null;
                Exception failure = null;
                try {
                    done = work.call();
                } catch (Exception e) {
                    failure = e;
                }
                final Bitmap result = done;
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        outcome.deliver(result, error);
                    }
                });
            }
        }).start();
    }

    public void setImageUriAsync(final Uri uri) {
        runAsync(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws IOException {
                return decode(uri);
            }
        }, new Outcome() {
            @Override
            public void deliver(Bitmap result, Exception error) {
                if (result != null) {
                    bitmap = result;
                    setImageBitmap(result);
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, error);
                }
            }
        });
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_LOAD_SIZE || options.outHeight / sampleSize > MAX_LOAD_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Unlike the library, EXIF orientation is not applied, so a photo shows and crops as
        // stored.
        Bitmap decoded = decodeStream(uri, options);
        if (decoded == null) {
            throw new IOException("Cannot decode image: " + uri);
        }
        return decoded;
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = getContext().getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Cannot open image: " + uri);
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    /**
     * Crops the current image and scales the result down, keeping its shape, until it fits
     * reqWidth x reqHeight.
     */
    public void getCroppedImageAsync(CropShape cropShape, final int reqWidth, final int reqHeight) {
        final Bitmap source = bitmap;
        runAsync(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return crop(source, reqWidth, reqHeight);
            }
        }, new Outcome() {
            @Override
            public void deliver(Bitmap result, Exception error) {
                if (onGetCroppedImageCompleteListener != null) {
                    onGetCroppedImageCompleteListener.onGetCroppedImageComplete(CropImageView.this, result, error);
                }
            }
        });
    }

    private Bitmap crop(Bitmap source, int reqWidth, int reqHeight) {
        if (source == null) {
            throw new IllegalStateException("No image to crop");
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (fixAspectRatio) {
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        float scale = Math.min(1f, Math.min((float) reqWidth / width, (float) reqHeight / height));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height, matrix, true);
    }
}
