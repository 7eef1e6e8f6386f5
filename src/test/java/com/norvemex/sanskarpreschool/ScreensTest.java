/*
 * Runs the data screens under Robolectric against a MockWebServer. A dispatcher answers each
 * service call with the next reply queued in replies and records it in calls, and it serves a
 * generated image to any .png request. Each test queues one reply per expected call, in order, and
 * starts an activity with start(), which settles the main looper so that the background call and
 * its callback finish. The test then checks the recorded requests, lists, toasts and dialogs.
 * Marker strings queue a 500 status or a dropped connection instead of a body.
 */
package com.norvemex.sanskarpreschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvemex.sanskarpreschool.Activity.NotificationActivity;
import com.norvemex.sanskarpreschool.Activity.SchoolPhotoActivity;
import com.norvemex.sanskarpreschool.Activity.VideoPlayActivity;
import com.norvemex.sanskarpreschool.Activity.ViewFullImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The screens that fetch data, through the real activities; the web service's hosts reach a MockWebServer as a proxy. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Queued as a reply, closes the socket before any response, so the app's call fails without an
     * HTTP status.
     */
    private static final String DISCONNECT = "disconnect";
    /**
     * Queued as a reply, becomes the whole status line of an empty response; each screen shows the
     * same dialog for it as for a dropped connection.
     */
    private static final String SERVER_ERROR = "HTTP/1.1 500 Server Error";
    private final MockWebServer server = new MockWebServer();
    /**
     * Concurrent because tests add on the test thread while the dispatcher polls on the server's
     * threads.
     */
    private final Deque<String> replies = new ConcurrentLinkedDeque<>();
    /**
     * One entry per service call, with image requests left out, made of the request line plus the
     * form body. Tests read the entries by position and count them to prove a call was or wasn't
     * made.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Only the top-left pixel is red and the rest stays black, so reading pixel (0, 0) proves
        // this very image reached the view.
        red.setRGB(0, 0, Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Image loads are answered before recording, so they neither appear in calls nor
                // use up a queued reply.
                if (request.getRequestLine().contains(".png")) {
                    return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                }
                calls.add(request.getRequestLine() + " " + request.getBody().readUtf8());
                String reply = replies.poll();
                if (SERVER_ERROR.equals(reply)) return new MockResponse().setStatus(reply);
                return DISCONNECT.equals(reply) ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : new MockResponse().setBody(reply);
            }
        });
        server.start();
        // The JVM's default proxy selector sends plain HTTP through the server, so requests arrive
        // with their absolute URI, which is why calls hold full URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        // Without a host the port property is ignored, so clearing the host alone turns the proxy
        // off.
        System.clearProperty("http.proxyHost");
        server.shutdown();
    }

    @Test
    public void notificationsShowTenRowsThenViewMoreAppendsTheNext() {
        Util.StudentID = "S7";
        replies.add(reply("true", "Found", "{\"id\":\"1\",\"description\":\"Picnic\",\"date_notif\":\"2026-12-01\"}", 10));
        replies.add(reply("true", "Found", "{\"id\":\"2\",\"description\":\"Sports\",\"date_notif\":\"2026-12-02\"}", 2));
        NotificationActivity activity = start(NotificationActivity.class, new Intent());

        assertEquals("POST http://kids-portal.example/webservices/notification.php HTTP/1.1 Type=get_student&ID=NA&ClassID=NA"
                + "&StudentID=S7&TeacherID=NA&HomeworkID=NA&UserType=NA&Month=NA&Start=0&End=10", calls.get(0));
        RecyclerView list = activity.findViewById(R.id.rv_NA_notification_list);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Date : 2026-12-01", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_CNL_date));
        assertEquals("Picnic", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_CNL_notification));
        assertEquals("Found", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_NA_view_more).performClick();
        settle();
        assertTrue(calls.get(1).endsWith("&Start=10&End=20"));
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_NA_view_more).getVisibility());
    }

    @Test
    public void notificationErrorPaths() {
        // A success "false" reply shows its message as a toast and leaves the list empty.
        replies.add("{\"success\":\"false\",\"message\":\"No notification found\"}");
        NotificationActivity activity = start(NotificationActivity.class, new Intent());
        assertEquals("No notification found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_NA_notification_list)).getAdapter().getItemCount());

        for (String failure : new String[] {SERVER_ERROR, DISCONNECT}) {
            replies.add(failure);
            start(NotificationActivity.class, new Intent());
            assertEquals("No Internet Connection", dialogTitle());
        }

        // With no network the screen shows the dialog at once without a call. Its positive button
        // starts the same screen afresh and finishes this one.
        networkOff();
        activity = Robolectric.setupActivity(NotificationActivity.class);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Three calls: the false reply, the 500 and the dropped connection; the offline start made
        // none.
        assertEquals(3, calls.size());
    }

    @Test
    public void galleryShowsPhotosPagesAndOpensOneFull() {
        String url = "http://preschool.example/webservices/gallery/p1.png";
        replies.add(reply("true", "Found", "{\"id\":\"1\",\"url\":\"" + url + "\"}", 10));
        replies.add(reply("true", "Found", "{\"id\":\"2\",\"url\":\"" + url + "\"}", 3));
        SchoolPhotoActivity activity = start(SchoolPhotoActivity.class, new Intent().putExtra("Coming_From", "Image"));

        assertEquals("POST http://preschool.example/webservices/school_gallery.php HTTP/1.1 Action=get&IDField=ID&URLField=URL"
                + "&CreateDateField=CreatedDate&Status=1&Start=0&End=10", calls.get(0));
        RecyclerView grid = activity.findViewById(R.id.rv_SPA_school_photo);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView photo = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_CGL_image);
        // The red pixel shows that Picasso fetched the photo through the proxy and bound it to the
        // first cell.
        assertEquals(Color.RED, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));

        activity.findViewById(R.id.tv_SPA_view_more).performClick();
        settle();
        assertTrue(calls.get(1).endsWith("&Start=10&End=20"));
        assertEquals(13, grid.getAdapter().getItemCount());

        // Tapping a photo records an intent for the full view carrying Image="Gallery" and the
        // photo's url; starting it loads the same red image.
        photo.performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals("Gallery", full.getStringExtra("Image"));
        assertEquals(url, full.getStringExtra("GalleryImage"));
        ImageView fullPhoto = start(ViewFullImageActivity.class, full).findViewById(R.id.iv_VFIA_image);
        assertEquals(Color.RED, ((BitmapDrawable) fullPhoto.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void galleryErrorPaths() {
        // Two drops are queued because the dialog's positive button retries the call, which fails
        // again and shows the dialog once more; its negative button then closes the screen.
        replies.add(DISCONNECT);
        replies.add(DISCONNECT);
        SchoolPhotoActivity activity = start(SchoolPhotoActivity.class, new Intent().putExtra("Coming_From", "Image"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Internet Error..!", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(2, calls.size());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());

        replies.add("{\"success\":\"false\",\"message\":\"No photo found\"}");
        start(SchoolPhotoActivity.class, new Intent().putExtra("Coming_From", "Image"));
        assertEquals("No photo found", ShadowToast.getTextOfLatestToast());

        replies.add(SERVER_ERROR);
        start(SchoolPhotoActivity.class, new Intent().putExtra("Coming_From", "Image"));
        assertEquals("Internet Error..!", dialogTitle());
        replies.add(SERVER_ERROR);
        // With Coming_From set to Video, the same 500 is expected to finish the screen.
        assertTrue(start(SchoolPhotoActivity.class, new Intent().putExtra("Coming_From", "Video")).isFinishing());

        networkOff();
        start(SchoolPhotoActivity.class, new Intent().putExtra("Coming_From", "Image"));
        assertEquals("No Internet Connection", dialogTitle());
        // Five calls: two drops, the false reply and two 500s; the offline start made none.
        assertEquals(5, calls.size());
    }

    @Test
    public void videosShowACardEachAndPlayTheTappedOne() {
        replies.add("{\"success\":\"true\",\"message\":\"Videos found\",\"data\":[{\"id\":\"1\",\"video_path\":\"v/a.mp4\"},"
                + "{\"id\":\"2\",\"video_path\":\"v/b.mp4\"}]}");
        SchoolPhotoActivity activity = start(SchoolPhotoActivity.class, new Intent().putExtra("Coming_From", "Video"));

        // The video call sends no paging fields, so the whole list comes in one reply.
        assertEquals("POST http://preschool.example/webservices/school_video.php HTTP/1.1 Action=get&IDField=ID&Status=1", calls.get(0));
        assertEquals("Videos found", ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.rv_SPA_school_photo);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping the card at position 1 only records a play intent. The test starts the player
        // itself and checks that the VideoView plays the full URL built from the relative path.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv_CVL_video_card_view).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://preschool.example/webservices/v/b.mp4", play.getStringExtra("Video Path"));
        VideoView video = start(VideoPlayActivity.class, play).findViewById(R.id.vv_VPA_video);
        assertEquals("http://preschool.example/webservices/v/b.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
    }

    /**
     * Joins count copies of item: count 2 gives "data":[item,item], and 0 gives an empty array.
     * Duplicate ids do no harm, since the tests only count rows.
     */
    private static String reply(String success, String message, String item, int count) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < count; i++) data.append(i == 0 ? "" : ",").append(item);
        return "{\"success\":\"" + success + "\",\"message\":\"" + message + "\",\"data\":[" + data + "]}";
    }

    /**
     * Creates and resumes the activity, then settles so that the fetch started during creation
     * completes; returns the activity even if it has finished.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the latest dialog, shown or not; the cast throws for any dialog that is not a
     * MaterialDialog.
     */
    private static String dialogTitle() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }

    /**
     * Reports no active network for the rest of the test; Robolectric resets its shadows before
     * the next test.
     */
    private static void networkOff() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Each of the 20 rounds sleeps 50 ms so network threads can answer, then runs 300 ms of
     * main-looper time: about 1 s of waiting covers 6 s of looper time. An interrupt becomes an
     * AssertionError, so tests need no throws clause.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
