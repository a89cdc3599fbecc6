/*
 * Lets the user pick a picture for each of the four direction cards and copies it to external
 * storage, where DisplayImage reads it. onCreate asks for the storage write permission and gives
 * each card a click listener that starts a content pick, using the card's direction code 1 to 4 as
 * the request code. onActivityResult turns that code back into a name through names. saveimage
 * then streams the picked content into saved_images/<name>.jpg, replacing any earlier picture for
 * that direction.
 */
package moj.magic.predict;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Settings extends AppCompatActivity
{
    /**
     * Image names by direction code minus one: 1 left, 2 top, 3 right, 4 bottom, as in
     * findrotation and DisplayImage.
     */
    private static final String[] names={"left","top","right","bottom"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_settings);
        // From Android 6 on, writing to external storage needs the permission at run time.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }
        // This order must match names, so that index i gets direction code i+1.
        int[] cards={R.id.left,R.id.top,R.id.right,R.id.bottom};
        for(int i=0;i<cards.length;i++)
        {
            // This is a fresh final copy on each pass, so each listener keeps its own code: for
            // example, i=0 gives 1 for the left card.
            final int code=i+1;
            findViewById(cards[i]).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The direction code comes back as the request code.
                    Intent pick=new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    startActivityForResult(pick,code);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled pick, or one without data, keeps the picture set before.
        if(resultCode==RESULT_OK && data!=null && data.getData()!=null)
        {
            // The request code is the direction code set in onCreate, so code 4 selects names[3]
            // and the file is bottom.jpg.
            saveimage(names[requestCode-1],data.getData());
        }
    }

    private void saveimage(String filename,Uri uri)
    {
        // Same folder that DisplayImage reads
        File dir=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/saved_images");
        // The result is ignored. An existing folder is fine, and a folder that could not be made
        // shows up as a failure to open the output.
        dir.mkdirs();
        // Both streams are closed on every path, including when opening or copying fails. Opening
        // the FileOutputStream empties any existing file with that name.
        try(InputStream in=getContentResolver().openInputStream(uri);
            OutputStream out=new FileOutputStream(new File(dir,filename+".jpg")))
        {
            byte[] buffer=new byte[8192];
            int read;
            // read returns -1 at the end of the stream and may fill less than the buffer, so only
            // the first read bytes are written.
            while((read=in.read(buffer))!=-1)
            {
                out.write(buffer,0,read);
            }
        }
        catch (Exception e)
        {
            // A failure is only logged; the user sees no error, and the settings screen stays
            // open.
            Log.e("File writing error","cant save image "+filename+": "+e.getMessage());
        }
    }
}
