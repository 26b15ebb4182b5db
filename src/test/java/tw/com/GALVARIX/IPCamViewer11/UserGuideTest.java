/*
 * Tests the user guide screen under Robolectric. openGuide sets the default locale, starts
 * MainActivity, goes to the settings screen and opens the guide. assertPage then compares the
 * pixels the guide shows with the drawable named after the language and page number, as each test
 * steps with Next, last and the back key. Every test changes the default locale, so restoreLocale
 * puts back the one captured when the test instance was made.
 */
package tw.com.GALVARIX.IPCamViewer11;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

import tw.com.GALVARIX.IPCamViewer11.Control.CameraControlFragment;

/**
 * NATIVE mode draws bitmaps with real graphics code, so sameAs in assertPage compares actual
 * pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    /** language, its pages' names, its last page */
    private static final Object[][] LANGUAGES = {{"en", "english", 12}, {"zh", "chinese", 10}, {"ru", "russia", 16}, {"pl", "poland", 5}};
    /**
     * JUnit makes a new instance for each test, so this holds the default locale from before that
     * test changed it.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;

    @After
    public void restoreLocale() {
        // Without this, the last locale set, for example "pl" or "fr", would stay in force for
        // later tests in the same JVM.
        Locale.setDefault(locale);
    }

    @Test
    public void guideOpensOnTheFirstPageOfTheDeviceLanguageOrEnglish() {
        for (Object[] language : LANGUAGES) {
            openGuide((String) language[0]);
            assertFalse(activity.getActionBar().isShowing());
            assertPage(language[1] + "1");
            App.key(activity, KeyEvent.KEYCODE_BACK);
        }
        // "fr" has no row, so the guide is expected to fall back to English, and Next must go on
        // to english2.
        openGuide("fr");
        assertPage("english1");
        activity.findViewById(R.id.Next).performClick();
        assertPage("english2");
        App.key(activity, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void nextAndLastStopAtTheFirstAndTheLanguagesLastPage() {
        for (Object[] language : LANGUAGES) {
            openGuide((String) language[0]);
            // Pressing last on the first page must leave the guide on page 1.
            activity.findViewById(R.id.last).performClick();
            assertPage(language[1] + "1");
            for (int page = 2; page <= (Integer) language[2]; page++) {
                activity.findViewById(R.id.Next).performClick();
                // The "" turns the expression into a String: language[1] is typed Object, and
                // Object plus int does not compile.
                assertPage(language[1] + "" + page);
            }
            activity.findViewById(R.id.Next).performClick();
            // Next on the last page stays there; for "en", still english12.
            assertPage(language[1] + "" + language[2]);
            activity.findViewById(R.id.last).performClick();
            // One step back from the last page; for "ru", russia15.
            assertPage(language[1] + "" + ((Integer) language[2] - 1));
            App.key(activity, KeyEvent.KEYCODE_BACK);
        }
    }

    @Test
    public void backReturnsToCameraControlAndTheGuideStartsAgain() {
        openGuide("en");
        activity.findViewById(R.id.Next).performClick();
        activity.findViewById(R.id.Next).performClick();
        assertPage("english3");
        App.key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(App.shown(activity) instanceof CameraControlFragment);

        // Reopening from the settings screen must start at page 1, not at english3 where the guide
        // was left.
        activity.findViewById(R.id.UserGuide).performClick();
        App.idle();
        assertPage("english1");
        activity.findViewById(R.id.Next).performClick();
        assertPage("english2");
    }

    private void openGuide(String language) {
        Locale.setDefault(new Locale(language));
        activity = App.start(App.LOCALHOST);
        activity.findViewById(R.id.SettingButton).performClick();
        App.idle();
        // The bar is shown first, so the later check that the guide hides it cannot pass on a bar
        // that was already hidden.
        activity.getActionBar().show();
        activity.findViewById(R.id.UserGuide).performClick();
        App.idle();
        assertTrue(App.shown(activity) instanceof UserGuide);
    }

    private void assertPage(String name) {
        // getIdentifier returns 0 when no drawable has this name, so a wrong row in LANGUAGES
        // shows up here.
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        // Passing the name as the message makes a failure report which page was expected.
        assertTrue(name, ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(UserGuide.readBitMap(activity, id)));
    }
}
