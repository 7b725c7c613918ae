package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.net.UserHelper;
import com.velvitra.oa.pages.HomePageActivity;
import com.velvitra.oa.tencent.bean.UserInfo;
import com.velvitra.oa.tencent.utils.TUIUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Follows the app from screen to screen as Android would: each started intent is built into its activity. */
public final class App {

    private App() {
    }

    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity to be started and answers its intent. */
    public static Intent nextIntentWhenStarted() {
        Intent[] intent = new Intent[1];
        Wait.until(() -> (intent[0] = nextIntent()) != null);
        return intent[0];
    }

    /** Waits for the next started activity, checks its class and creates it. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntentWhenStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertNotNull(activity.findViewById(id));
        activity.findViewById(id).performClick();
        Wait.until(() -> true);
    }

    /** The texts that the activity's visible text views show, in layout order. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** A stored session of a seeded user, as login leaves it, so that the app's start logs in by itself. */
    public static void storeSession(StandInServer server, String userId) {
        TUIUtils.setFirstOpen(false);
        UserInfo.getInstance().setUserId(userId);
        UserInfo.getInstance().setUserSig(server.store.sign("chat:" + userId));
        UserInfo.getInstance().setAutoLogin(true);
        UserHelper.setLoginToken(server.store.issueToken(userId));
    }

    /** The home screen, reached by the app's start with the stored session of a seeded user. */
    public static HomePageActivity home(StandInServer server, String userId) {
        storeSession(server, userId);
        launch();
        return next(HomePageActivity.class);
    }

    /** Starts the app from its launcher activity, as Android does. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the latest toast, after the main looper ran. */
    public static String toast() {
        Wait.until(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the view shows the camera stand-in's picture (solid orange), loaded from where it was uploaded. */
    public static boolean showsCameraPicture(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(color) > 230 && Math.abs(Color.green(color) - 152) < 20 && Color.blue(color) < 40;
    }

    /** Each text that the view is given from now on, in order. */
    public static List<String> textsOf(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                texts.add(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        return texts;
    }
}
