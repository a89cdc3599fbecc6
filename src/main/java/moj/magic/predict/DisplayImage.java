/*
 * Shows the image that matches the direction code the handler stored in MainActivity.image. The
 * codes map as 1 left, 2 top, 3 right and 4 bottom, and each image is loaded as that name plus
 * ".jpg" from a saved_images folder on external storage. The back key is swallowed, so it does not
 * close the screen.
 */
package moj.magic.predict;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class DisplayImage extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_display_image);
        ImageView imageView=findViewById(R.id.imageView6);
        // Any other value, including the initial 0, leaves the ImageView empty.
        switch (MainActivity.image)
        {
            case 1: placeimage("left",imageView); break;
            case 2: placeimage("top",imageView); break;
            case 3: placeimage("right",imageView); break;
            case 4: placeimage("bottom",imageView); break;
        }
    }
    private void placeimage(String filename,ImageView imageView)
    {
        try
        {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Folder on external storage holding the images
            File dir = new File(filePath + "/saved_images");
            // If the folder was missing, it is created here, and the file check below then fails.
            dir.mkdirs();

            // Name of the image to load
            String imageName=filename+".jpg";

            File file = new File(dir, imageName);
            // A missing image is only logged, and the view stays blank.
            if(!file.exists())
            {
                Log.e("No file found","cant load image "+filename);
                return;
            }

            // decodeFile returns null for a file it cannot decode, which leaves the view without
            // an image.
            Bitmap imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            imageView.setImageBitmap(imageBitmap);

        }
        catch (Exception e)
        {
            // Any exception while reading is logged, and the view is left blank.
            Log.e("File reading error",e.getMessage());
        }

    }
    /**
     * The empty override ignores the back key, so the image stays on screen.
     */
    @Override
    public void onBackPressed()
    {
    }
}
