package com.lorvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.restlibrary.base.baseApp;
import com.lorvimex.restlibrary.common.lorvimexSettings;
import com.lorvimex.restlibrary.listeners.ContentsRequestListener;
import com.lorvimex.restlibrary.object.Content;
import com.lorvimex.restlibrary.utilities.CacheUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cmsstub.CmsServer;

/** What the host does for the tests: the CMS stand-in, the launcher intent, waiting for the app. */
public class AppTestSupport {

    private static CmsServer cms;

    public static synchronized CmsServer startCms() throws Exception {
        if (cms == null)
            cms = CmsServer.start(CmsServer.DEFAULT_PORT);
        return cms;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Runs the main looper, letting the app's worker threads answer, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** waitUntil, with the main looper's clock moving on, so the app's postDelayed runnables come due. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * A device starts each launch in a fresh process, but this JVM keeps the CacheUtils singleton
     * of an earlier test's app (bound to that app, with what it cached, e.g. the contents for five
     * minutes): bind a fresh one to this test's app, as a new process would have.
     */
    public static void freshCache() throws ReflectiveOperationException {
        dropCache();
        Field cache = baseApp.class.getDeclaredField("cache");
        cache.setAccessible(true);
        lorvimexSettings settings = baseApp.getSettings();
        cache.set(null, CacheUtils.getCacheUtils(RuntimeEnvironment.getApplication(), settings.getCacheEnabled(),
                settings.getCacheExpireTimeout(), settings.getWipeDataAtStartup()));
    }

    /** Lets the next test's app make its own cache (see freshCache). */
    public static void dropCache() throws ReflectiveOperationException {
        Field instance = CacheUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Every content of the project, as the app loads them (from the CMS, or its cache). */
    public static List<Content> allContents(Activity activity) throws InterruptedException {
        List<Content> contents = new ArrayList<>();
        baseApp.getContents(activity, new ContentsRequestListener() {
            public void onRequestComplete(List<Content> result) { contents.addAll(result); }
            public void onError() { }
            public void onProgress(double progress, String message) { }
        }, null);
        settle(() -> !contents.isEmpty());
        return contents;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Starts the screen an intent names, as Android would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first shown TextView below root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The list row (RecyclerView item) that shows the text. */
    public static View row(View root, String text) {
        View row = findText(root, text);
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        return row;
    }

    /** Taps the shown text as a user would: the nearest view at or above it that takes clicks. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null)
            throw new AssertionError("no text on screen: " + text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /** Taps the category on Home's menu and waits for its contents' list to show rows. */
    public static void showCategory(HomeActivity home, String name) throws InterruptedException {
        View root = home.getWindow().getDecorView();
        waitUntil(() -> findText(root, name) != null);
        clickText(root, name);
        // Home acts on a menu pick 350 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitUntil(() -> {
            RecyclerView list = root.findViewById(R.id.recyclerview);
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
    }

    /** Scrolls the shown list down, as a user would, until the text is on screen. */
    public static void scrollToText(View root, String text) throws InterruptedException {
        waitUntil(() -> {
            if (findText(root, text) != null)
                return true;
            root.findViewById(R.id.recyclerview).scrollBy(0, 200);
            return false;
        });
    }
}
