/*
 * Robolectric tests for Settings. They click a card, check the pick intent and its request code,
 * answer it with bytes registered in the content resolver, and read back the file written under
 * saved_images. They cover a normal pick for two directions, a cancelled pick, and a result with
 * no data.
 */
package moj.magic.predict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set up
     * activity.
     */
    private final Settings activity = Robolectric.buildActivity(Settings.class).setup().get();

    /** Clicks the card, checks the pick it starts and answers it with the given bytes. */
    private void pick(int card, int requestCode, int result, byte[] bytes) {
        activity.findViewById(card).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        // The request code must be the card's direction code: left 1, top 2, right 3, bottom 4.
        assertEquals(requestCode, started.requestCode);
        // Each request code gets its own URI, so two picks in one test read different streams.
        Uri uri = Uri.parse("content://pictures/" + requestCode);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // The result arrives as if from the picker, with the URI as its data.
        shadowOf(activity).receiveResult(started.intent, result, new Intent().setData(uri));
    }

    private static File saved(String name) {
        // This path must match the folder and the .jpg name that saveimage writes.
        return new File(Environment.getExternalStorageDirectory(), "saved_images/" + name + ".jpg");
    }

    @Test
    public void aPickIsSavedUnderItsDirectionsName() throws Exception {
        // The storage permission must already have been requested during setup.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        pick(R.id.left, 1, Activity.RESULT_OK, new byte[] {1, 2, 3});
        pick(R.id.bottom, 4, Activity.RESULT_OK, new byte[] {4, 5});
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved("left").toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(saved("bottom").toPath()));
    }

    @Test
    public void aCancelledPickOrOneWithoutDataWritesNothing() throws Exception {
        // The bytes are registered but the result is cancelled, so saveimage must not run.
        pick(R.id.top, 2, Activity.RESULT_CANCELED, new byte[] {7});
        assertFalse(saved("top").exists());
        activity.findViewById(R.id.top).performClick();
        // A RESULT_OK with a null intent is skipped as well, so top.jpg still does not exist.
        shadowOf(activity).receiveResult(
                shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(saved("top").exists());
    }
}
