/*
 * Drives MainActivity under Robolectric with native graphics to check the picture browser: the
 * shown picture, the endless strip, wrap-around buttons, swipes, the options menu and the exit
 * dialog. Each test gets a fresh activity from start(), then acts through helpers that click,
 * swipe or pick a menu item and idle the main looper afterwards. Pictures are told apart by the
 * centre pixel colour of the decoded drawable resource.
 */
package com.galterio.beatik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;
    private Gallery gallery;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so layout and adapters
        // exist before any test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gallery = activity.findViewById(R.id.Gallery01);
    }

    /**
     * Maps an index in the adapter's picture list to its drawable resource id.
     */
    private static int picture(int index) {
        return ImageAdapter.drawableImages.get(index);
    }

    private int color(Bitmap bitmap) {
        // Only the centre pixel is read, so two images count as equal here when their middles
        // match.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int color(int resId) {
        return color(BitmapFactory.decodeResource(activity.getResources(), resId));
    }

    /** The colour of the large picture (the host fills one child of the switcher, see BUILD-NOTES). */
    private int shown() {
        ImageSwitcher switcher = activity.findViewById(1193048);
        for (int i = 0; i < switcher.getChildCount(); i++) {
            ImageView child = (ImageView) switcher.getChildAt(i);
            if (child.getDrawable() != null) {
                return color(((BitmapDrawable) child.getDrawable()).getBitmap());
            }
        }
        // Reached when no child holds a drawable, so the test fails instead of comparing against a
        // blank view.
        throw new AssertionError("no picture shown");
    }

    private void idle() {
        // Robolectric queues main-looper work; running it here makes clicks, selections and menu
        // actions finish before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipe(int fromX, int toX) {
        View switcher = activity.findViewById(1193048);
        // A down at fromX and an up at toX 10 ms later at the same height, with no move events
        // between, is the whole gesture the switcher sees.
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    private Menu menu() {
        activity.openOptionsMenu();
        return shadowOf(activity).getOptionsMenu();
    }

    private void choose(int menuId) {
        menu().performIdentifierAction(menuId, 0);
        idle();
    }

    private AlertDialog exitDialog() {
        // Takes the most recently created dialog, so it must follow the action that opens it; the
        // title check tells the exit dialog from any other.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void startShowsFirstPictureAndEndlessStrip() {
        assertEquals(51, ImageAdapter.drawableImages.size());
        assertEquals(color(picture(0)), shown());
        // The strip reports Integer.MAX_VALUE items over 51 pictures, so position 51 wraps back to
        // picture 0.
        assertEquals(Integer.MAX_VALUE, gallery.getAdapter().getCount());
        assertEquals(picture(0), gallery.getAdapter().getView(51, null, gallery).getId());
        assertEquals(View.VISIBLE, activity.findViewById(1193047).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(1193046).getVisibility());
    }

    @Test
    public void stripSelectionShowsPositionModulo51() {
        // 103 mod 51 is 1, so selecting position 103 must show the second picture.
        gallery.setSelection(103);
        idle();
        assertEquals(color(picture(1)), shown());
    }

    @Test
    public void buttonsWrapAtBothEnds() {
        click(1193047); // previous from the first
        // Index 50 is the last of the 51 pictures, so going back from the first lands on size
        // minus one.
        assertEquals(color(picture(50)), shown());
        click(1193046); // next from the last
        assertEquals(color(picture(0)), shown());
        click(1193046);
        assertEquals(color(picture(1)), shown());
    }

    @Test
    public void swipesMoveAndShortTapKeeps() {
        // A 200-pixel leftward swipe goes forward one picture, a 40-pixel move changes nothing,
        // and a 200-pixel rightward swipe goes back.
        swipe(250, 50);
        assertEquals(color(picture(1)), shown());
        swipe(160, 200);
        assertEquals(color(picture(1)), shown());
        swipe(50, 250);
        assertEquals(color(picture(0)), shown());
    }

    @Test
    public void backKeyOpensExitDialog() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exitDialog();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitDialogRatesCancelsAndExits() {
        activity.exitOptions();
        AlertDialog dialog = exitDialog();
        dialog.findViewById(R.id.rate).performClick();
        // The next-started queue records the store intent without launching anything.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.galterio.beatik", rate.getDataString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Cancel dismissed the first dialog, so a new one is opened before testing exit.
        activity.exitOptions();
        exitDialog().findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateWithoutStoreKeepsAppRunning() {
        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // this passes only if the rate click absorbs that failure and the app keeps running.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.exitOptions();
        exitDialog().findViewById(R.id.rate).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveWritesShownPictureAsJpeg() throws Exception {
        click(1193046);
        // Menu id 1 saves; two saves must leave two files, so each save takes a new name of ilu
        // plus ten lowercase letters or digits.
        choose(1);
        choose(1);
        assertEquals("Saved to sdcard", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStorageDirectory().listFiles(
                (dir, name) -> name.matches("ilu[a-z0-9]{10}\\.jpg"));
        assertEquals(2, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // JPEG is lossy, so the decoded centre colour is compared within a tolerance; either file
        // will do since both hold picture 1.
        assertSimilar(color(picture(1)), color(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));

        File notADirectory = new File(Environment.getExternalStorageDirectory(), "file");
        assertTrue(notADirectory.createNewFile());
        // External storage now lies below a plain file, so no directory can be made there and the
        // save must report failure.
        ShadowEnvironment.setExternalStorageDirectory(new File(notADirectory, "sdcard").toPath());
        choose(1);
        assertEquals("Saved failed", ShadowToast.getTextOfLatestToast());
    }

    private static void assertSimilar(int expected, int actual) {
        // Compares the blue, green and red bytes at shifts 0, 8 and 16 and ignores alpha; 0x102030
        // against 0x122232 differs by 2 in each byte, under the limit of 8, so it passes.
        for (int shift = 0; shift < 24; shift += 8) {
            int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
            assertTrue("colour " + Integer.toHexString(actual), Math.abs(difference) < 8);
        }
    }

    @Test
    public void wallpaperIsShownPicture() {
        click(1193046);
        choose(2);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Menu id 2 must hand the shown picture, picture 1 after one next click, to the system
        // wallpaper, compared exactly here.
        assertEquals(color(picture(1)), color(wallpaper));
        assertEquals("Set Wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOffersShareWhichOpensChooser() {
        Menu menu = menu();
        String[] titles = {"Save", "Wallpaper", "Share", "Exit"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        choose(3);
        // Share arrives wrapped in a chooser, whose EXTRA_INTENT holds the plain-text SEND intent
        // with its subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Share picture", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void menuExitOpensExitDialog() {
        // Menu id 4 leads to the same exit dialog as the back key.
        choose(4);
        exitDialog();
    }
}
