/*
 * Lets the app be run and watched from the command line. run() fills Util, can switch the network
 * off and builds the first intent, which start() turns into an activity, settles and prints. Each
 * tap is found by id name in the current screen and any showing dialog, then clicked and settled.
 * If the tap launched another screen, start() replaces the activity field with it; otherwise the
 * same screen is printed again. The h2000dp qualifier gives a tall screen, so lists lay out and
 * print more rows.
 */
package com.norvemex.sanskarpreschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Android is Robolectric here. Starts one screen of the app, lets the main looper run until the
 * web service's replies have come, prints what the screen shows, then makes each tap and prints the screen again.
 * System properties: activity (a class in .Activity), extra.NAME (the intent's extras), util.FIELD (the logged-in
 * student's Util values, which the login fills in the full app), taps (view id names, comma-separated, each with
 * #INDEX for a list row), network=off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RunApp {

    private Activity activity;
    private Toast shownToast;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Every public field of Util gets its util.NAME property, and a missing property sets the
        // field to null; -Dutil.StudentID=S7 alone fills only StudentID.
        for (Field field : Util.class.getFields()) field.set(null, System.getProperty("util." + field.getName()));
        Context context = RuntimeEnvironment.getApplication();
        if ("off".equals(System.getProperty("network"))) {
            // With no active network reported, the screens take their offline path, which
            // ScreensTest shows as a "No Internet Connection" dialog with no call made.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        Intent intent = new Intent().setClassName(context, "com.norvemex.sanskarpreschool.Activity." + System.getProperty("activity"));
        for (String name : System.getProperties().stringPropertyNames()) {
            // substring(6) drops the "extra." prefix, so -Dextra.Coming_From=Image puts the String
            // extra Coming_From with the value Image.
            if (name.startsWith("extra.")) intent.putExtra(name.substring(6), System.getProperty(name));
        }
        start(intent);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            // For "iv_CGL_image#3", the name resolves to its id through the resources and 3 picks
            // the fourth match. With no "#", the first match is tapped, and no match or an index
            // past the end throws IndexOutOfBoundsException.
            String[] idAndIndex = tap.split("#");
            int id = activity.getResources().getIdentifier(idAndIndex[0], "id", activity.getPackageName());
            List<View> views = new ArrayList<>();
            find(activity.getWindow().getDecorView(), id, views);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog's views are searched after the window's, so their indexes follow
            // the screen's matches, and dialog buttons can be tapped by id.
            if (dialog != null && dialog.isShowing()) find(dialog.getWindow().getDecorView(), id, views);
            System.out.println("\n>>> tap " + tap);
            views.get(idAndIndex.length > 1 ? Integer.parseInt(idAndIndex[1]) : 0).performClick();
            settle();
            // Robolectric records a started activity instead of launching it; creating it here
            // moves all later taps to the new screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                start(next);
            } else {
                print();
            }
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        print();
    }

    /**
     * Each of the 25 rounds sleeps 100 ms of real time, so network threads can finish, then runs
     * 300 ms of queued and delayed main-looper work: 2.5 s of waiting covers 7.5 s of looper time.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    private void print() {
        System.out.println("\n=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        if (activity.isFinishing()) return;
        System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        print(activity.findViewById(android.R.id.content));
        // Toasts are compared by identity with the last one printed, so each toast appears once,
        // not again on every later print.
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private void print(View view) {
        if (!view.isShown()) return;
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && !name.isEmpty()) {
            Drawable drawable = ((ImageView) view).getDrawable();
            Bitmap picture = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            // A photo whose top-left pixel is opaque red prints, for example, "picture 8x8
            // ffff0000"; a drawable that is not a BitmapDrawable prints "no picture".
            System.out.println("image " + name + ": " + (picture == null ? "no picture" : "picture "
                    + picture.getWidth() + "x" + picture.getHeight() + " " + Integer.toHexString(picture.getPixel(0, 0))));
        } else if (view instanceof VideoView) {
            System.out.println("video " + name + ": " + shadowOf((VideoView) view).getVideoURIString()
                    + (((VideoView) view).isPlaying() ? " (playing)" : ""));
        } else if (view instanceof ViewGroup) {
            // Any other group is walked depth-first. An ImageView without an id prints nothing,
            // and neither does a TextView with empty text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Pre-order walk that adds every view with the id, parent before children, so repeated row ids
     * are collected in tree order and numbered by the tap index.
     */
    private void find(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
