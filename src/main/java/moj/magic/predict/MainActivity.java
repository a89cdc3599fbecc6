/*
 * Detects which way the phone was moved while its screen was off and opens DisplayImage for that
 * direction. onCreate builds the handler and registers both the accelerometer listener and the
 * screen-off receiver. Readings go into a rolling 3×100 buffer only while screenflag is false.
 * After unlock, the receiver's thread calls findrotation on the buffer, and the handler stores the
 * result in image and starts DisplayImage. All shared state is held in public static fields, which
 * the receiver thread, the sensor callback and the handler all read and write.
 */
package moj.magic.predict;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class MainActivity extends AppCompatActivity implements SensorEventListener {
    public static int size=100;
    /**
     * Row 0 holds x, row 1 y and row 2 z, each truncated to int, and column size-1 is the newest
     * sample. The array is sized from size only once, when the class loads.
     */
    public static int [][]array=new int[3][size];
    public static int x,y,z;
    /**
     * Counts the samples appended since the receiver's thread last reset it.
     */
    public static int index=0;
    public static KeyguardManager keyguardManager;
    public static Handler handler;
    /**
     * True means the app is not recording.
     */
    public static boolean screenflag=true;
    CardView exit,set;
    public static TextView ans;
    /**
     * Direction code 1–4 written by the handler and read by DisplayImage.onCreate.
     */
    public static int image=0;
    /**
     * The field is volatile so each receiver thread sees the newest assignment when it checks
     * whether it is still current.
     */
    public static volatile Thread t;
    Message msg;
    CallBroadCastReciever broadcastReceiver;

    // Finds the z minimum and the following z maximum in the recorded samples and
    // judges the swipe direction from the x/y spread between them
    public static int findrotation() {
        int min = array[2][size - 1];
        int low = size - 1, up = 0;
        // The scan runs from newest to oldest with a strict comparison, so among equal minima the
        // newest index is kept.
        for(int i = size -1; i >=0; i--)
        {

            if(min>array[2][i])
            {
                min=array[2][i];
                low=i;
            }
        }
        Log.e("Minimum value of z",": "+min+", index "+low);
            // min is reused as a running maximum over the samples from the minimum to the newest.
            // If nothing there is larger, for example in an all-zero buffer, up stays 0 and the
            // spread loop below does not run.
            for(int i = size -1; i >= low; i--)
            {

                if(min< array[2][i] )
                {
                    min=array[2][i];
                    up=i;
                }
            }
            Log.e("Max value of z",": "+min+", index "+up);

        // The spreads start from the sample at the minimum and cover indices low up to, but not
        // including, up. For example, with the minimum at 60 and the maximum at 80, they cover
        // 60..79.
        int highx=array[0][low],lowx=array[0][low];
        int highy=array[1][low],lowy=array[1][low];
        for(int i=low;i<up;i++)
        {
            if(lowx>array[0][i])
            {
                lowx=array[0][i];
            }
            if(highx<array[0][i])
            {
                highx=array[0][i];
            }
            if(lowy>array[1][i])
            {
                lowy=array[1][i];
            }
            if(highy<array[1][i])
            {
                highy=array[1][i];
            }
        }
        // x is tested first. If the x spread is at least 5 but neither x test holds, the method
        // returns 0 without looking at y.
        if((highx-lowx)>=5)
        {
            // Left is tested before right. For example, highx=3 and lowx=-4 give a spread of 7,
            // and the result is left (1).
            if(highx>0 && lowx<2)
            {
                Log.e("Movement in Left","Direction");
                return 1;
            }
            // Reached only if the left test failed. For example, highx=-1 and lowx=-7 give right
            // (3).
            if(lowx<0 && highx>-2)
            {
                Log.e("Movement in Right","Direction");
                return 3;
            }
        }
        else if((highy-lowy)>=5)
        {
            // The same tests on y give up (2) before down (4).
            if(highy>0 && lowy<2)
            {
                Log.e("Movement in up","Direction");
                return 2;
            }
            if(lowy<0 && highy>-2)
            {
                Log.e("Movement in down","Direction");
                return 4;
            }
        }
        else
        {
            if(index==0)
            {
            }
        }
        // 0 means no clear direction, and the receiver then sends no message.
        return  0;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        msg=new Message();
        msg.setTarget(handler);
        // Recording starts from an all-zero buffer.
        cleararray();
        ans=findViewById(R.id.textView5);
        exit=findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                // Ending the process right after finish drops all static state.
                System.exit(0);
            }
        });
        set=findViewById(R.id.bottom);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent i1= new Intent(MainActivity.this,Settings.class);
                startActivity(i1);
            }
        });
        // Stored statically so the receiver's thread can poll whether the device is unlocked.
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Each branch stores the code before starting DisplayImage, which reads it in its
                // onCreate.
                if(msg.arg1==1)
                {
                   image=1;
                   Intent i1= new Intent(MainActivity.this,DisplayImage.class);
                   startActivity(i1);
                }
                else if(msg.arg1==2)
                {
                    image=2;
                    Intent i1= new Intent(MainActivity.this,DisplayImage.class);
                    startActivity(i1);
                }
                else if(msg.arg1==3)
                {
                    image=3;
                    Intent i1= new Intent(MainActivity.this,DisplayImage.class);
                    startActivity(i1);
                }
                else if(msg.arg1==4)
                {
                    image=4;
                    Intent i1= new Intent(MainActivity.this,DisplayImage.class);
                    startActivity(i1);
                }
            }
        };
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener stays registered while the activity lives. Readings taken while the screen
        // is on are dropped by the screenflag check.
        sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
        broadcastReceiver=new CallBroadCastReciever();
        IntentFilter i2=new IntentFilter();
        i2.addAction("android.intent.action.SCREEN_OFF");
        if(broadcastReceiver!=null)
        {
            registerReceiver(broadcastReceiver,i2);
        }
    }

    @Override
    protected void onDestroy() {
        if(broadcastReceiver!=null)
        {
            unregisterReceiver(broadcastReceiver);
        }
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        // The casts truncate toward zero, for example 4.9 to 4 and -0.7 to 0, so findrotation's
        // thresholds work in whole m/s².
        x=(int) sensorEvent.values[0];
        y=(int) sensorEvent.values[1];
        z=(int) sensorEvent.values[2];
        try
        {
            // Samples are kept only between screen-off and unlock.
            if(!screenflag)
            {
                putValues(x,y,z);
            }
        }
        catch (Exception e)
        {
            Log.e("Changed device ","position: "+x+", "+y+", "+z+e.getMessage());
        }
    }

    // Shifts the recorded samples one step left and appends the newest one at the end
    private  void putValues(int x,int y,int z)
    {
        // Each new sample moves all the others one slot toward index 0, and the oldest is dropped.
        for(int j=0;j<size-1;j++)
        {
            array[0][j]=array[0][j+1];
            array[1][j]=array[1][j+1];
            array[2][j]=array[2][j+1];
        }
        array[0][size-1]=x;
        array[1][size-1]=y;
        array[2][size-1]=z;
        index++;
    }
    /**
     * Called from onCreate and by the receiver's thread after each judgement.
     */
    public static void cleararray()
    {
        for(int i=0;i<size;i++)
        {
            array[0][i]=array[1][i]=array[2][i]=0;
        }
    }


}
