package com.example.helloworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnlineTest extends AppTestBase {

    /** Each category button lists that category's titles from the server, in its group's colours. */
    @Test
    public void categoryButtonsListTheirTitlesInTheirColours() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] cases = {
            {R.id.buttonKIE, 12, "Kultura i eventi", Arrays.asList("Koncert u parku", "Otvorena izložba mladih umjetnika"),
                R.color.colorKIEB, 0xFFEF8C8C},
            {R.id.buttonOsobniRazvoj, 163, "Osobni razvoj", Arrays.asList("Kako postaviti ciljeve", "Dnevnik zahvalnosti"),
                R.color.colorOsobniRazvojB, 0xFFE2B4C9},
            {R.id.buttonMladi, 131, "Mladi mladima", Arrays.asList("Prvi posao", "Traženje stana"),
                R.color.colorMladiMladimaB, 0xFFB7E3C7},
            {R.id.buttonStudenti, 139, "Studenti", Arrays.asList("Upisi na fakultet", "Studentske stipendije"),
                R.color.colorStudentiB, 0xFF98BEEE},
        };
        for (Object[] c : cases) {
            main.findViewById((int) c[0]).performClick();
            news_feed feed = next(main, news_feed.class);
            assertEquals(c[1], feed.getIntent().getIntExtra("ID", 0));
            assertEquals(c[2], feed.getTitle().toString());

            ListView list = feed.findViewById(R.id.listView);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(c[3], items(list));
            assertEquals(View.GONE, feed.findViewById(R.id.progressBarNewsFeed).getVisibility());
            assertEquals(feed.getColor((int) c[4]),
                    ((ColorDrawable) feed.findViewById(R.id.newsFeedLayout).getBackground()).getColor());
            assertEquals(c[5], actionBarColour(feed));
        }
    }

    /** A tapped title opens its post with the HTML rendered and the post's image from the server. */
    @Test
    public void tappedTitleOpensPostWithImage() throws Exception {
        // On a Wi-Fi-only tablet, which has no mobile network at all.
        network(ConnectivityManager.TYPE_MOBILE, null);
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonKIE).performClick();
        news_feed feed = next(main, news_feed.class);
        ListView list = feed.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);

        shadowOf(list).performItemClick(0);
        Vijest vijest = next(feed, Vijest.class);
        assertEquals(101, vijest.getIntent().getIntExtra("ID", 0));
        waitUntil(() -> vijest.findViewById(R.id.progressBarVijesti).getVisibility() == View.GONE);

        assertEquals("Koncert u parku", text(vijest, R.id.naslovVijesti));
        CharSequence content = ((TextView) vijest.findViewById(R.id.sadrzajVijesti)).getText();
        assertTrue(content.toString(), content.toString().startsWith("U subotu navečer besplatan koncert u gradskom parku."));
        assertFalse(content.toString().contains("<"));
        assertEquals(1, ((Spanned) content).getSpans(0, content.length(), StyleSpan.class).length);

        // The stub's image is 96 x 64; the bundled drawable is square.
        ImageView image = vijest.findViewById(R.id.slikaVijesti);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** "Mi smo" opens post 32 from the server, with the bundled image that its slika names. */
    @Test
    public void miSmoOpensPost32() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonMiSmo).performClick();
        Vijest vijest = next(main, Vijest.class);
        assertEquals(32, vijest.getIntent().getIntExtra("ID", 0));
        assertEquals(0xFFE7E992, actionBarColour(vijest));

        waitUntil(() -> vijest.findViewById(R.id.progressBarVijesti).getVisibility() == View.GONE);
        assertEquals("Mi smo", text(vijest, R.id.naslovVijesti));
        assertEquals("Mi smo udruga mladih koja piše za mlade i o mladima.", text(vijest, R.id.sadrzajVijesti));
        ImageView image = vijest.findViewById(R.id.slikaVijesti);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
