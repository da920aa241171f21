/*
 * Lets the user crop the image given as the intent's data URI to a fixed aspect ratio, then writes
 * the crop as a JPEG to the URI in the "output" extra. onCreate starts an asynchronous load.
 * onSetImageUriComplete enables the done button only when the load succeeds, so a crop can't start
 * on an empty view. cropAndSave asks for the crop asynchronously, and onGetCroppedImageComplete
 * passes the bitmap to saveBitmap, which writes it, sets the activity result and finishes.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.OutputStream;
import timber.log.Timber;

public class ImageCropActivity extends BaseActivity implements CropImageView.OnGetCroppedImageCompleteListener, CropImageView.OnSetImageUriCompleteListener
{
    private final Handler handler = new Handler();

    private CropImageView cropImageView;
    private View doneButton;
    private View cancelButton;

    /**
     * Stops cropAndSave from starting a second asynchronous crop while one is pending; it is only
     * ever set to true.
     */
    private boolean saveInProgress;

    @Override
    public void setupToolbar()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);

        // With no extras the ratio is 10:10, a square; only the ratio counts, so 4 and 3 give the
        // same box shape as 40 and 30.
        int aspectX = getIntent().getIntExtra("aspect_x", 10);
        int aspectY = getIntent().getIntExtra("aspect_y", 10);
        Uri imageUri = getIntent().getData();

        cropImageView = (CropImageView) findViewById(R.id.image_crop_image_view);
        // Locking the ratio keeps the crop window at aspectX:aspectY while the user resizes it.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(aspectX, aspectY);
        // The load runs in the background, and its outcome is reported to onSetImageUriComplete,
        // registered just below.
        cropImageView.setImageUriAsync(imageUri);
        cropImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cropImageView.setGuidelines(0);
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnGetCroppedImageCompleteListener(this);

        doneButton = findViewById(R.id.image_crop_done_button);
        cancelButton = findViewById(R.id.image_crop_cancel_button);
        // Disabled until the image has loaded, so a tap can't ask for a crop before there is
        // anything to crop.
        doneButton.setEnabled(false);

        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cropAndSave();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void cropAndSave()
    {
        if(!saveInProgress)
        {
            saveInProgress = true;
            // Size limits passed to the crop request; each defaults to 2048 when the caller sets
            // no max_x or max_y.
            int reqWidth = getIntent().getIntExtra("max_x", 2048);
            int reqHeight = getIntent().getIntExtra("max_y", 2048);
            cropImageView.getCroppedImageAsync(cropImageView.getCropShape(), reqWidth, reqHeight);
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error)
    {
        if(error == null)
        {
            doneButton.setEnabled(true);
        }
        else
        {
            // After a failed load the done button stays disabled and only a toast is shown, so the
            // user's way out is cancel.
            showCropError();
        }
    }

    @Override
    public void onGetCroppedImageComplete(CropImageView view, final Bitmap bitmap, Exception error)
    {
        if(error == null)
        {
            saveBitmap(bitmap);
        }
        else
        {
            showCropError();
        }
    }

    private void saveBitmap(final Bitmap bitmap)
    {
        // With no output extra nothing is written and no result is set, so the caller gets the
        // default result, but the activity still finishes below.
        Uri outputUri = getIntent().getParcelableExtra("output");

        if (outputUri != null)
        {
            OutputStream outputStream = null;
            boolean failed = false;

            try
            {
                outputStream = getContentResolver().openOutputStream(outputUri);

                if(outputStream != null)
                {
                    // JPEG at quality 90 out of 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            }
            catch(IOException e)
            {
                failed = true;
                // An IOException yields result code 404 with the exception in the "error" extra,
                // and `failed` keeps RESULT_OK from overwriting it.
                returnError(e);
                Timber.e(e, "Cannot open file: %s", outputUri);
            }
            finally
            {
                if(outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch(Throwable ignored)
                    {
                        // ignore
                    }
                }
            }

            if(!failed)
            {
                returnOutput(outputUri);
            }
        }

        // The handler was created on the main thread, so this runs after the current callback
        // returns, once compress has finished with the bitmap.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                cropImageView.clearImage();
                bitmap.recycle();
            }
        });

        // Finishes whether or not the write worked; the caller receives whichever result was set
        // above.
        finish();
    }

    private void showCropError()
    {
        Toast.makeText(cropImageView.getContext(), R.string.crop_error, Toast.LENGTH_LONG).show();
    }

    private void returnOutput(Uri output)
    {
        setResult(RESULT_OK, new Intent().putExtra("output", output));
    }

    private void returnError(Throwable throwable)
    {
        // 404 is a custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
        setResult(404, new Intent().putExtra("error", throwable));
    }
}
