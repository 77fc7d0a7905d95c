package com.example.helloworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    private static final String NO_CONNECTION = "Nema aktivne internet veze. Pokušaj offline način rada.";

    /** The manifest's launcher opens with its orange action bar, six labelled buttons and the menu. */
    @Test
    public void startsWithActionBarButtonsAndMenu() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.helloworld");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(0xFFF77035, actionBarColour(main));
        assertEquals("Kultura i eventi", text(main, R.id.buttonKIE));
        assertEquals("Osobni razvoj", text(main, R.id.buttonOsobniRazvoj));
        assertEquals("Mladi mladima", text(main, R.id.buttonMladi));
        assertEquals("Studenti", text(main, R.id.buttonStudenti));
        assertEquals("Mi smo", text(main, R.id.buttonMiSmo));
        assertEquals("Offline način rada", text(main, R.id.buttonOffline));
        assertEquals(View.GONE, main.findViewById(R.id.progressBarMain).getVisibility());

        Menu menu = optionsMenu(main);
        assertNotNull(menu.findItem(R.id.itemStudenti));
        assertNotNull(menu.findItem(R.id.subitemPodržite));
    }

    /** Connected, the offline button downloads the server's posts into posts.txt. */
    @Test
    public void offlineButtonWhileConnectedSavesPosts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View spinner = main.findViewById(R.id.progressBarMain);

        main.findViewById(R.id.buttonOffline).performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitUntil(() -> spinner.getVisibility() == View.GONE);

        String saved = new String(Files.readAllBytes(new File(main.getFilesDir(), "posts.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"post_title\":\"Studentske stipendije\""));
        assertTrue(saved, saved.contains("\"post_title\":\"Traženje stana\""));
        assertEquals("Spremljene najnovije objave za offline čitanje!", ShadowToast.getTextOfLatestToast());

        // A server that refuses the download is asked once, and the spinner stops.
        AtomicInteger asked = new AtomicInteger();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        refusing.start();
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        try {
            main.findViewById(R.id.buttonOffline).performClick();
            waitUntil(() -> spinner.getVisibility() == View.GONE);
            assertEquals(1, asked.get());
        } finally {
            refusing.stop(0);
        }
    }

    /** Not connected, the offline button lists the saved posts and shows one from the saved text. */
    @Test
    public void offlineButtonWhileDisconnectedReadsSavedPosts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonOffline).performClick();
        waitUntil(() -> main.findViewById(R.id.progressBarMain).getVisibility() == View.GONE);
        disconnect();

        main.findViewById(R.id.buttonOffline).performClick();
        news_feed feed = next(main, news_feed.class);
        ListView list = feed.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Studentske stipendije", "Upisi na fakultet", "Traženje stana", "Prvi posao",
                "Dnevnik zahvalnosti", "Kako postaviti ciljeve", "Otvorena izložba mladih umjetnika",
                "Koncert u parku"), items(list));
        assertEquals(feed.getColor(R.color.colorOfflineB),
                ((ColorDrawable) feed.findViewById(R.id.newsFeedLayout).getBackground()).getColor());

        shadowOf(list).performItemClick(2);
        Vijest vijest = next(feed, Vijest.class);
        // Filled at once from the intent: nothing is requested.
        assertEquals("Traženje stana", text(vijest, R.id.naslovVijesti));
        assertEquals("Na što paziti kod najma stana.", text(vijest, R.id.sadrzajVijesti));
        assertEquals(View.GONE, vijest.findViewById(R.id.progressBarVijesti).getVisibility());
        ImageView image = vijest.findViewById(R.id.slikaVijesti);
        waitUntil(() -> image.getDrawable() != null);
    }

    /** Not connected and with nothing saved yet: a hint, and MainActivity again. */
    @Test
    public void offlineWithoutSavedPostsReturnsToMain() {
        disconnect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.buttonOffline).performClick();
        news_feed feed = next(main, news_feed.class);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nema pohranjenih podataka."));
        assertEquals(MainActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no connection a button only warns; a category or post opened from the menu sends the user back. */
    @Test
    public void noConnectionWarnsAndReturnsToMain() {
        disconnect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.buttonKIE).performClick();
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ShadowToast.reset();
        Menu menu = optionsMenu(main);
        main.onOptionsItemSelected(menu.findItem(R.id.subitemVijesti));
        news_feed feed = next(main, news_feed.class);
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        ShadowToast.reset();
        main.onOptionsItemSelected(menu.findItem(R.id.subitemMiSmo));
        Vijest vijest = next(main, Vijest.class);
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(vijest).getNextStartedActivity().getComponent().getClassName());
    }
}
