/*
 * Tests tab switching in MainActivity. One test checks that Fragment1 is shown at launch and that
 * each tab brings in its fragment once its reply has been applied. The other test checks that
 * replies arriving after their tab was left raise no uncaught exception. For that, it replaces the
 * stub with a socket server that accepts connections and never answers, then switches through
 * every tab. It then closes all the sockets, so each pending request fails on an OkHttp thread
 * while its fragment is gone. Uncaught exceptions are collected through the default handler and
 * must be none.
 */
package com.velvonex.malmanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.malmanac.fragment.Fragment1;
import com.velvonex.malmanac.fragment.Fragment2;
import com.velvonex.malmanac.fragment.Fragment3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.ApiStub;

public class MainActivityTest extends StubServerTest {

    @Test
    public void startsOnTheDreamTabAndEachTabShowsItsFragment() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prints the texts and hints of the first screen to the test output; nothing is asserted
        // on it.
        System.out.println("first screen:" + texts(activity.getWindow().getDecorView()));
        assertTrue(shown(activity) instanceof Fragment1);
        activity.findViewById(R.id.rb_astro).performClick();
        // each tab waits for its reply, which a detached fragment could not take
        waitUntil(() -> shown(activity) instanceof Fragment2
                && ((RecyclerView) activity.findViewById(R.id.re_astro)).getAdapter() != null);
        activity.findViewById(R.id.rb_date).performClick();
        waitUntil(() -> shown(activity) instanceof Fragment3
                && ((TextView) activity.findViewById(R.id.tv_date)).getText().length() > 0);
        activity.findViewById(R.id.rb_dream).performClick();
        waitUntil(() -> shown(activity) instanceof Fragment1);
    }

    @Test
    public void aReplyThatComesAfterItsTabWasLeftCrashesNothing() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The old default handler is kept so it can be put back in finally. The new one records
        // exceptions from any thread, OkHttp's included.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ApiStub.stop();
        // takes the stub's place and holds every request until its tab has been left, then drops it:
        // each reply is a failure that comes too late for its tab
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Binds on loopback to the same port that the app posts to, with a backlog of 50.
        ServerSocket server = new ServerSocket(URI.create(ApiStub.BASE).getPort(), 50, InetAddress.getLoopbackAddress());
        try {
            new Thread(() -> {
                try {
                    while (true) {
                        // Each accepted socket is kept open and never answered, so its request
                        // stays pending. Closing the server socket makes accept throw, which ends
                        // this thread.
                        held.add(server.accept());
                    }
                } catch (IOException closed) {
                    // the test is done with it
                }
            }).start();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TextView) activity.findViewById(R.id.et_keyword)).setText("蛇");
            activity.findViewById(R.id.btn_query).performClick();
            for (int tab : new int[] {R.id.rb_astro, R.id.rb_date, R.id.rb_dream}) {
                // Each switch replaces the shown fragment while the earlier tab's request is still
                // pending. Idling runs the main looper so each transaction commits before the next
                // click.
                activity.findViewById(tab).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Waits until at least three connections are held, so the requests are in flight
            // before they are cut.
            waitUntil(() -> held.size() >= 3);
            server.close();
            for (Socket socket : held) {
                socket.close();
            }
            // Gives OkHttp's threads time to report the failures. An exception thrown in a
            // callback would land in crashes.
            Thread.sleep(500);
            // Comparing as a string puts any caught exception into the failure message.
            assertEquals("[]", crashes.toString());
        } finally {
            // Closing a server socket that is already closed has no effect, so this is harmless
            // after the close above.
            server.close();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            ApiStub.start();
        }
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** The texts and hints of the views on screen, in layout order. */
    private static String texts(View view) {
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text takes precedence over the hint, and a view with neither adds nothing.
            text = textView.getText().length() > 0 ? " [" + textView.getText() + "]" : textView.getHint() != null ? " [" + textView.getHint() + "]" : "";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are walked in index order, depth first, so the result follows the
                // layout order.
                text += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
