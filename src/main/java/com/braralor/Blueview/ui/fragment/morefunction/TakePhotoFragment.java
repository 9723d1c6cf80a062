/*
 * A tap opens the phone's camera app; when no camera app exists, it shows a failure toast. When a
 * photo comes back, onActivityResult averages the red, green and blue of the returned thumbnail's
 * pixels and sends that colour through sendColor.
 */
package com.braralor.Blueview.ui.fragment.morefunction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.braralor.Blueview.R;

/**
 * Colour from the camera: takes a photo with the phone's camera app and sends the average colour
 * of its thumbnail. SixthActivity hands the photo on to onActivityResult.
 */
public class TakePhotoFragment extends EffectFragment {
    private static final int TAKE_PHOTO = 1;

    public TakePhotoFragment() {
        super(0, R.string.effect_take_photo);
    }

    @Override
    public void onClick(View v) {
        try {
            // Started through the host activity, so the result arrives at the activity with
            // request code 1 unchanged.
            getActivity().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.fail);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled capture and a result without extras are all ignored.
        if (requestCode != TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        // Without an output location, the camera app returns only a small bitmap under the "data"
        // extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        int count = photo.getWidth() * photo.getHeight();
        int[] pixels = new int[count];
        photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        // Each channel is summed in a long and divided by the pixel count. For example, one red
        // and one blue pixel average to (127, 0, 127).
        long red = 0, green = 0, blue = 0;
        for (int pixel : pixels) {
            red += Color.red(pixel);
            green += Color.green(pixel);
            blue += Color.blue(pixel);
        }
        sendColor(Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count)));
    }
}
