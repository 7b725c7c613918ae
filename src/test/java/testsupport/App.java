package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Follows the app from screen to screen as Android would: each started intent is built into its activity. */
public final class App {

    private App() {
    }

    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next started activity, checks its class and creates it. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] intent = new Intent[1];
        Wait.until(() -> (intent[0] = nextIntent()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
        Wait.until(() -> true);
    }

    /** The text of the latest toast, after the main looper ran. */
    public static String toast() {
        Wait.until(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }
}
