/*
 * Robolectric tests for DisplayImage. They check that it shows the saved picture for the direction
 * stored in MainActivity.image, and that with no file for that direction the view stays empty and
 * back does not close the screen.
 */
package moj.magic.predict;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayImageTest {
    private ImageView showImage(int code) {
        // The static has to be set before the activity is built, because the picture is chosen
        // while the activity is being set up.
        MainActivity.image = code;
        DisplayImage activity = Robolectric.buildActivity(DisplayImage.class).setup().get();
        return activity.findViewById(R.id.imageView6);
    }

    @Test
    public void showsThePictureOfTheJudgedDirection() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "saved_images");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "left.jpg"))) {
            // A real 4 by 4 JPEG is written so that the file decodes to a drawable; code 1 reads
            // left.jpg.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertNotNull(showImage(1).getDrawable());
    }

    @Test
    public void aMissingPictureLeavesTheViewEmptyAndBackKeepsItOpen() {
        ImageView view = showImage(3);
        // No right.jpg was written for code 3 in this test, so the ImageView gets no drawable.
        assertNull(view.getDrawable());
        DisplayImage activity = (DisplayImage) view.getContext();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
