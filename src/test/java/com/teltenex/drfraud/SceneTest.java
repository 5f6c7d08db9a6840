/*
 * Robolectric tests for the scene screens. They check that the launcher starts scene five and that
 * both tested scenes show their header and a round badge. They check that swipes on the header or
 * profile image start the neighbouring scenes. They also check the share, rate and about items of
 * the action bar menu. SCENES lists each tested scene with its neighbours; open builds and idles
 * an activity, touch fakes a fast swipe and choose drives the options menu.
 */
package com.teltenex.drfraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    // each scene with the scenes before and after it
    private static final Class<?>[][] SCENES = {
            {SceneFiveActivity.class, SceneFourActivity.class, SceneSixActivity.class},
            {SceneNineActivity.class, SceneEightActivity.class, SceneTenActivity.class},
    };

    /**
     * setup runs the activity through create, start and resume. Idling the main looper afterwards
     * lets posted work, such as an ad load, finish before the checks.
     */
    private static AppCompatActivity open(Class<?> scene, Intent intent) {
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(scene.asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherOpensSceneFiveAndEachSceneShowsHeaderAndBadge() throws Exception {
        // The launch intent comes from the manifest, so this proves scene five is the entry
        // activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.teltenex.drfraud");
        AppCompatActivity five = open(Class.forName(launch.getComponent().getClassName()), launch);
        assertTrue(five instanceof SceneFiveActivity);
        for (AppCompatActivity activity : new AppCompatActivity[] {five, open(SceneNineActivity.class, null)}) {
            assertTrue(activity.getSupportActionBar().isShowing());
            assertTrue(activity.findViewById(R.id.lltop).isShown());
            // A height above zero shows that layout ran and the image takes space.
            assertTrue(activity.findViewById(R.id.profile_image).getHeight() > 0);
            // The badge is read as a ShapeDrawable, which TextDrawable extends, so the oval shape
            // and the fill colour in its paint can be checked.
            ShapeDrawable badge = (ShapeDrawable) ((ImageView) activity.findViewById(R.id.artilcenumber)).getDrawable();
            assertTrue(badge.getShape() instanceof OvalShape);
            assertEquals(0xFFFF4500, badge.getPaint().getColor());
            System.out.println("Opened " + activity.getTitle() + ": " + activity.getLocalClassName() + ", header and round badge shown");
        }
    }

    // a touch near the view's bottom, moved by dx, dy within 20 ms
    private static void touch(View view, float dx, float dy) {
        // The point x 150, y 20 pixels above the bottom lies inside the view. Covering 200 pixels
        // in 20 ms is quick enough for the gesture to be taken as a fling.
        long t = SystemClock.uptimeMillis();
        float x = 150, y = view.getHeight() - 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void swipingOpensTheNeighbourAndATapOrUpwardMoveNothing() {
        for (Class<?>[] scene : SCENES) {
            AppCompatActivity activity = open(scene[0], null);
            ShadowActivity shadow = shadowOf(activity);
            for (int id : new int[] {R.id.lltop, R.id.profile_image}) {
                View view = activity.findViewById(id);
                // A move 200 pixels left is a left swipe and must start the next scene, scene[2];
                // the move right below must start scene[1].
                touch(view, -200, 0);
                Intent next = shadow.getNextStartedActivity();
                assertEquals(scene[2].getName(), next.getComponent().getClassName());
                // Opening the started intent shows that the neighbour can be built and displayed.
                assertTrue(open(scene[2], next).getWindow().getDecorView().isShown());
                touch(view, 200, 0);
                assertEquals(scene[1].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
                // A tap has no fling. A move of 120 right and 150 up is mostly vertical. Neither
                // may start anything.
                touch(view, 0, 0);
                touch(view, 120, -150);
                // getNextStartedActivity removes each intent it returns, so null here means the
                // last two touches started nothing.
                assertNull(shadow.getNextStartedActivity());
            }
        }
    }

    // opens the scene, picks an item of the menu that it puts in its action bar, and gives what that starts
    private static Intent choose(Class<?> scene, int item) {
        AppCompatActivity activity = open(scene, null);
        // RoboMenu takes the place of the action bar menu. The scene's onCreateOptionsMenu fills
        // it, and findItem then picks the item by id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(item));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareOffersTheAppByItsMaker() {
        for (Class<?>[] scene : SCENES) {
            // Share must wrap an ACTION_SEND plain-text intent, with the app's subject and body,
            // in a chooser titled "Share via".
            Intent chooser = choose(scene[0], R.id.action_share);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("Fraud Scenes by Teltenex", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sharebody), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void rateOpensTheStoreAndItsWebPageWhenNoStoreApp() {
        for (Class<?>[] scene : SCENES) {
            assertEquals("market://details?id=com.teltenex.drfraud", choose(scene[0], R.id.action_rate).getDataString());
        }
        // With activity checks on, starting an intent that no activity resolves fails. So from
        // here on the market link cannot start and the scene must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A made-up browser that handles only https VIEW intents, so the web page can start but
        // the market link still cannot.
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, https);
        for (Class<?>[] scene : SCENES) {
            assertEquals("https://play.google.com/store/apps/details?id=com.teltenex.drfraud",
                    choose(scene[0], R.id.action_rate).getDataString());
        }
    }

    @Test
    public void aboutShowsTheAppAndItsMaker() {
        for (Class<?>[] scene : SCENES) {
            Intent about = choose(scene[0], R.id.action_about);
            assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
            // The about layout's root holds the app name as its first text and the maker as its
            // second.
            ViewGroup content = open(AboutActivity.class, about).findViewById(android.R.id.content);
            ViewGroup texts = (ViewGroup) content.getChildAt(0);
            assertEquals("Fraud Scenes", ((TextView) texts.getChildAt(0)).getText().toString());
            assertEquals("Teltenex", ((TextView) texts.getChildAt(1)).getText().toString());
        }
    }
}
