package com.example.helloworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTestBase {

    private static final Object[][] CATEGORIES = {
        {R.id.subitemKIE, 12, "Kultura i eventi"},
        {R.id.subitemVijesti, 158, "Vijesti"},
        {R.id.subitemEventi, 159, "Eventi"},
        {R.id.subitemOsobniRazvoj, 163, "Osobni razvoj"},
        {R.id.subitemSasvimOsobno, 20, "Sasvim osobno"},
        {R.id.subitemOdnosi, 137, "Odnosi"},
        {R.id.subitemUspjeh, 136, "Uspjeh i kako do njega"},
        {R.id.subitemMentalno, 138, "Mentalno zdravlje i što kažu stručnjaci"},
        {R.id.subitemMladiMladima, 131, "Mladi mladima"},
        {R.id.subitemSocijalnaMreža, 133, "Socijalna mreža"},
        {R.id.subitemZapošljavanje, 132, "Zapošljavanje"},
        {R.id.subitemStanovanje, 135, "Stanovanje"},
        {R.id.subitemObrazovanje, 161, "Obrazovanje/edukacija"},
        {R.id.subitemFinancije, 140, "Financije"},
        {R.id.subitemZdravlje, 141, "Zdravlje"},
        {R.id.subitemPraktične, 134, "Praktične vještine"},
        {R.id.subitemSlobodnoVrijeme, 142, "Slobodno vrijeme"},
        {R.id.subitemPodrškaMladima, 162, "Podrška mladima od mladih"},
        {R.id.itemStudenti, 139, "Studenti"},
    };

    private static final int[][] PAGES = {
        {R.id.subitemMiSmo, 32}, {R.id.subitemKontaktirajte, 377}, {R.id.subitemPodržite, 5530},
    };

    /** On each of the three screens, online and offline, every menu item opens its category or page. */
    @Test
    public void menuOnEachScreenOpensEachCategoryAndPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A saved post in the other form that news_feed reads: a JSON-encoded string.
        JSONObject post = new JSONObject().put("ID", 401).put("post_title", "Upisi na fakultet").put("post_content", "Rokovi");
        String saved = new JSONObject().put("posts", new JSONArray().put(
                new JSONObject().put("vijest", new JSONArray().put(post)).toString())).toString();
        Files.write(new File(main.getFilesDir(), "posts.txt").toPath(), saved.getBytes(StandardCharsets.UTF_8));
        main.goToOffline();
        news_feed offlineFeed = next(main, news_feed.class);
        shadowOf((ListView) offlineFeed.findViewById(R.id.listView)).performItemClick(0);
        Vijest offlineVijest = next(offlineFeed, Vijest.class);
        assertEquals("Upisi na fakultet", text(offlineVijest, R.id.naslovVijesti));
        // The offline screens come first: the online ones would leave the server's URL behind.
        checkMenu(main, offlineFeed, offlineVijest);

        main.findViewById(R.id.buttonKIE).performClick();
        news_feed feed = next(main, news_feed.class);
        main.findViewById(R.id.buttonMiSmo).performClick();
        Vijest vijest = next(main, Vijest.class);
        checkMenu(feed, vijest);
    }

    private static void checkMenu(Activity... screens) {
        for (Activity screen : screens) {
            for (Object[] c : CATEGORIES) {
                Intent intent = select(screen, (int) c[0]);
                assertEquals(news_feed.class.getName(), intent.getComponent().getClassName());
                assertEquals(c[1], intent.getIntExtra("ID", 0));
                assertEquals(c[2], intent.getStringExtra("title"));
            }
            for (int[] page : PAGES) {
                Intent intent = select(screen, page[0]);
                assertEquals(Vijest.class.getName(), intent.getComponent().getClassName());
                assertEquals(page[1], intent.getIntExtra("ID", 0));
                assertEquals("-1", intent.getStringExtra("naslov"));
            }
        }
    }

    /** Picks the item from the screen's inflated menu; returns what that started, with the server's URL. */
    private static Intent select(Activity screen, int id) {
        screen.onOptionsItemSelected(optionsMenu(screen).findItem(id));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getLocalClassName(), "http://api.example/", intent.getStringExtra("URL"));
        return intent;
    }
}
