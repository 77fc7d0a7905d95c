package com.example.helloworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContainer;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app as its host would: the stub server from stubs/ on 127.0.0.1, the JVM's HTTP proxy
 * pointed at it (the app keeps its URL), and Picasso's provider created as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        // As in a new process, no screen holds the server's URL yet.
        for (Class<?> screen : new Class<?>[] {news_feed.class, Vijest.class}) {
            Field url = screen.getDeclaredField("URL");
            url.setAccessible(true);
            url.set(null, null);
        }
        server = NewsServer.start(0, Paths.get("stubs"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Robolectric.setupContentProvider(PicassoProvider.class, "com.example.helloworld.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the condition holds; Volley and Picasso post back to it. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts, as the system would, the activity that the given one started last, which must be of that class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The options menu that the activity creates, as the action bar asks for it. */
    protected static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    /** The texts that the list shows. */
    protected static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /** The colour that the activity gave its action bar. */
    protected static int actionBarColour(Activity activity) throws ReflectiveOperationException {
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(bar)).getColor();
    }

    /** Both networks that the app checks, mobile and Wi-Fi, go down. */
    protected static void disconnect() {
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
    }

    /** Puts the device's network of that type in that state; with no state, the device has no such network. */
    protected static void network(int type, NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(type, state == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
    }
}
