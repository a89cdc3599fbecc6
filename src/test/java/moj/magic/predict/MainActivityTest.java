/*
 * Robolectric tests for MainActivity. They launch it through the manifest's launcher entry and
 * check its views, the accelerometer and screen-off listeners, and the exit and settings buttons.
 * They also drive the whole trick: a screen-off broadcast while the keyguard is held,
 * accelerometer samples, and then an unlock. The tests expect the samples to be judged by
 * findrotation and DisplayImage to be started for the direction found. Because the activity keeps
 * its state in statics, setUp resets them before each test. The rotation helper fills
 * MainActivity.array directly to test findrotation on its own.
 */
package moj.magic.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no sensors by default, so an accelerometer is added for the activity to
        // register with.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // The app keeps its state in statics, which outlive one test
        MainActivity.screenflag = true;
        MainActivity.index = 0;
        MainActivity.image = 0;
        MainActivity.cleararray();
    }

    /** Starts the activity that the manifest's launcher entry names, as Android does. */
    private MainActivity launch() throws Exception {
        // Going through the launch intent also checks that the launcher entry names MainActivity;
        // any other class would fail the cast.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, intent).setup();
        return (MainActivity) controller.get();
    }

    @Test
    public void startShowsTheScreenAndListensToTheAccelerometerAndScreenOff() throws Exception {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.textView5));
        assertNotNull(activity.findViewById(R.id.exit));
        assertNotNull(activity.findViewById(R.id.bottom));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(shadowOf(sensorManager).hasListener(activity, accelerometer));
        // The first receiver for ACTION_SCREEN_OFF must be a CallBroadCastReciever.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF))
                .get(0) instanceof CallBroadCastReciever);
        // Destroying the activity must unregister its accelerometer listener.
        controller.destroy();
        assertFalse(shadowOf(sensorManager).hasListener(activity, accelerometer));
    }

    @Test
    public void exitFinishesAndEndsTheProcessWithStatusZero() throws Exception {
        MainActivity activity = launch();
        // This security manager turns System.exit into an exception that carries the status. Its
        // empty checkPermission allows everything else, including the reset to null in the finally
        // block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.exit).performClick();
            // Reached only if the click returned without calling System.exit.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity must be finished before the process exits.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsCardStartsSettings() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.bottom).performClick();
        assertEquals(Settings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void sample(int x, int y, int z) {
        // Values are passed as floats in the x, y, z order of the accelerometer.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
    }

    /** Screen off with the keyguard held, the samples, then unlock; returns what was started. */
    private Intent trick(MainActivity activity, int[][] samples) throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // A keyguard in restricted input mode counts as locked; setting it back to false below
        // acts as the unlock.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it has to run before the samples are
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        for (int[] s : samples) {
            sample(s[0], s[1], s[2]);
        }
        // Each sample sent while locked after the screen-off must raise index by one.
        assertEquals(samples.length, MainActivity.index);
        shadowOf(keyguard).setinRestrictedInputMode(false);
        // The unlock thread zeroes index once it has judged the samples
        for (int wait = 0; MainActivity.index != 0 && wait < 100; wait++) {
            Thread.sleep(50);
        }
        assertEquals(0, MainActivity.index);
        // Any activity start posted back to the main thread runs here, before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFlickToTheLeftWhileTheScreenIsOffOpensTheLeftPicture() throws Exception {
        MainActivity activity = launch();
        // The z value falls to -5, x swings to 6 and -1, and z rises to 15. The expected result is
        // code 1, the left picture.
        Intent started = trick(activity, new int[][] {{0, 0, -5}, {6, 0, 0}, {-1, 0, 0}, {0, 0, 15}});
        assertEquals(1, MainActivity.image);
        assertEquals(DisplayImage.class.getName(), started.getComponent().getClassName());
        // Samples after unlock are not recorded
        sample(6, 0, 0);
        assertEquals(0, MainActivity.index);
    }

    @Test
    public void aSecondScreenOffBeforeTheUnlockOpensThePictureOnce() throws Exception {
        MainActivity activity = launch();
        // Delivered with trick's own screen off, once the keyguard is held
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = trick(activity, new int[][] {{0, 0, -5}, {6, 0, 0}, {-1, 0, 0}, {0, 0, 15}});
        assertEquals(DisplayImage.class.getName(), started.getComponent().getClassName());
        // Both screen offs waited for the same unlock; after a poll more, only one has judged it
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowLog.getLogsForTag("Screen").size());
    }

    @Test
    public void stillSamplesOpenNothing() throws Exception {
        MainActivity activity = launch();
        // With a steady z of 9 there is no swing, so nothing is started and image stays 0.
        assertNull(trick(activity, new int[][] {{0, 0, 9}, {0, 0, 9}, {0, 0, 9}}));
        assertEquals(0, MainActivity.image);
    }

    /** Puts the samples, oldest first, at the newest end of an emptied buffer and judges them. */
    private static int rotation(int[]... samples) {
        MainActivity.cleararray();
        for (int i = 0; i < samples.length; i++) {
            // The samples fill the last columns, oldest first. For example, three samples go to
            // columns size-3, size-2 and size-1, after cleararray has emptied the rest.
            int column = MainActivity.size - samples.length + i;
            for (int axis = 0; axis < 3; axis++) {
                MainActivity.array[axis][column] = samples[i][axis];
            }
        }
        return MainActivity.findrotation();
    }

    @Test
    public void findrotationJudgesTheSpreadBetweenTheZMinimumAndTheFollowingMaximum() {
        assertEquals(1, rotation(new int[] {0, 0, -5}, new int[] {6, 0, 0}, new int[] {-1, 0, 0}, new int[] {0, 0, 15}));
        // A swing of -6 on x gives 3 (right), where +6 in the line above gives 1 (left).
        assertEquals(3, rotation(new int[] {0, 0, -5}, new int[] {-6, 0, 0}, new int[] {0, 0, 15}));
        assertEquals(2, rotation(new int[] {0, 0, -5}, new int[] {0, 6, 0}, new int[] {0, -1, 0}, new int[] {0, 0, 15}));
        // On y, +6 gives 2 (top) and -6 gives 4 (bottom), matching the order in Settings.names.
        assertEquals(4, rotation(new int[] {0, 0, -5}, new int[] {0, -6, 0}, new int[] {0, 0, 15}));
        // A spread of 4 on both axes is no flick
        assertEquals(0, rotation(new int[] {0, 0, -5}, new int[] {4, 4, 0}, new int[] {0, 0, 15}));
        // An x spread of 5 that passes neither x test leaves y unjudged
        assertEquals(0, rotation(new int[] {-2, 0, -5}, new int[] {-7, 6, 0}, new int[] {0, 0, 15}));
        // Samples after the maximum do not count
        assertEquals(0, rotation(new int[] {0, 0, -5}, new int[] {0, 0, 15}, new int[] {6, 6, 0}));
        // With the minimum newest no maximum follows it, whatever came before
        assertEquals(0, rotation(new int[] {6, 0, 5}, new int[] {-1, 0, 5}, new int[] {0, 0, -5}));
    }
}
