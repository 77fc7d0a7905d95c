/*
 * Shows a single post, either fetched from a server by its id or built from a title and body
 * passed in the intent extras. onCreate reads the extras, sets the screen title and action bar
 * colour through setActionBarColor, then picks a branch. The network branch runs only when
 * checkIfConnected reports a mobile or Wi-Fi connection. The options menu opens a category list
 * through goToCategory or another post through goToVijest. Both forward the static URL, so they
 * rely on onCreate having assigned it first.
 */
package com.example.helloworld;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vijest extends AppCompatActivity {

    /**
     * These three fields are assigned only in the persisted-data branch. The network response
     * handler looks up its own local views of the same names and leaves these fields null.
     */
    TextView naslovView = null;
    TextView sadrzajView = null;
    ImageView imageView = null;
    private static final String URLsufix = "vijest/";
    /**
     * URL is static, so it is shared by every Vijest instance. onCreate assigns it from the
     * intent, and later navigation from this activity forwards it.
     */
    private static String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vijest);

        final ProgressBar spinner = findViewById(R.id.progressBarVijesti);
        spinner.setVisibility(View.VISIBLE);

        // getInt returns 0 when "ID" is absent. naslov and sadrzaj are dereferenced at the branch
        // below, so callers must always supply them. title may be null, and setActionBarColor
        // ignores a null title.
        int id = getIntent().getExtras().getInt("ID");
        String naslov = getIntent().getExtras().getString("naslov");
        String sadrzaj = getIntent().getExtras().getString("sadrzaj");
        String title = getIntent().getExtras().getString("title");
        setTitle(title);
        setActionBarColor(title);
        URL = getIntent().getExtras().getString("URL");

        // The marker "-1" in either extra is enough to fetch the post online, even if the other
        // extra holds real text. goToVijest writes "-1" for each null argument, so menu navigation
        // always lands here.
        if(naslov.equals("-1") || sadrzaj.equals("-1")) {
            //open it up online
            boolean connected = checkIfConnected();
            if(connected) {
                //build URL
                // The request address is the base URL from the extras, then "vijest/", then the
                // post id. For example, id 5530 gives the base followed by "vijest/5530". The base
                // must therefore end with a separator.
                final String finalURL = URL + URLsufix + id;
                // A new request queue is created on every onCreate. The request then runs
                // asynchronously, and the listeners below update the views once it completes.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, finalURL, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                TextView naslovView = findViewById(R.id.naslovVijesti);
                                TextView sadrzajView = findViewById(R.id.sadrzajVijesti);
                                ImageView imageView = findViewById(R.id.slikaVijesti);

                                // ScrollingMovementMethod lets a long body scroll inside its own
                                // TextView.
                                sadrzajView.setMovementMethod(new ScrollingMovementMethod());

                                String naslov;
                                String sadrzaj;
                                String slika;

                                try {
                                    // The response must hold an array under "vijest", and only its
                                    // first element is used. A missing key, an empty array or a
                                    // missing field throws JSONException. All three strings are
                                    // read before any view is set, so a failure leaves every view
                                    // blank.
                                    JSONArray jsonArray = response.getJSONArray("vijest");
                                    naslov = jsonArray.getJSONObject(0).getString("post_title");
                                    sadrzaj = jsonArray.getJSONObject(0).getString("post_content");
                                    slika = jsonArray.getJSONObject(0).getString("slika");

                                    // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists
                                    // only from API 24 (N). Older devices use the single-argument
                                    // form, and this branch gives the same visible result on both.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        naslovView.setText(Html.fromHtml(naslov, Html.FROM_HTML_MODE_COMPACT));
                                        sadrzajView.setText(Html.fromHtml(sadrzaj, Html.FROM_HTML_MODE_COMPACT));
                                        // When "slika" equals this exact string, the bundled
                                        // drawable screenshot_5 is shown. Any other value is
                                        // handed to Picasso as an image address.
                                        if(slika.equals("skokni u zivot")) {
                                            Picasso.get().load(R.drawable.screenshot_5).into(imageView);
                                        }
                                        else {
                                            Picasso.get().load(slika).into(imageView);
                                        }
                                    }
                                    else {
                                        naslovView.setText(Html.fromHtml(naslov));
                                        sadrzajView.setText(Html.fromHtml(sadrzaj));
                                        if(slika.equals("skokni u zivot")) {
                                            Picasso.get().load(R.drawable.screenshot_5).into(imageView);
                                        }
                                        else {
                                            Picasso.get().load(slika).into(imageView);
                                        }
                                    }
                                }
                                catch (JSONException e) {
                                    // The parse error is only printed. Execution falls through to
                                    // hide the spinner, so the user sees an empty post with no
                                    // message.
                                    e.printStackTrace();
                                }
                                // The spinner is hidden after the parse, whether or not it
                                // succeeded, and on a Volley error.
                                spinner.setVisibility(View.GONE);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is logged and the spinner hidden. The screen
                                // keeps its empty views.
                                error.printStackTrace();
                                spinner.setVisibility(View.GONE);
                            }
                        });

                requestQueue.add(objectRequest);

            }
            else {
                // Without a connection the user gets a long toast and MainActivity is started. No
                // request is made.
                Toast.makeText(getApplicationContext(), "Nema aktivne internet veze. Pokušaj offline način rada.",Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
        else {
            //open persisted data
            naslovView = findViewById(R.id.naslovVijesti);
            sadrzajView = findViewById(R.id.sadrzajVijesti);
            // Both text views stay hidden while their text is filled in and are shown again at the
            // end of this branch.
            naslovView.setVisibility(View.INVISIBLE);
            sadrzajView.setVisibility(View.INVISIBLE);

            imageView = findViewById(R.id.slikaVijesti);
            // Persisted posts always show the bundled drawable, because no image address is passed
            // in the extras.
            Picasso.get().load(R.drawable.screenshot_5).into(imageView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                naslovView.setText(Html.fromHtml(naslov, Html.FROM_HTML_MODE_COMPACT));
                sadrzajView.setText(Html.fromHtml(sadrzaj, Html.FROM_HTML_MODE_COMPACT));
            }
            else {
                naslovView.setText(Html.fromHtml(naslov));
                sadrzajView.setText(Html.fromHtml(sadrzaj));
            }

            naslovView.setVisibility(View.VISIBLE);
            sadrzajView.setVisibility(View.VISIBLE);

            // Nothing is pending in this branch, so the spinner is hidden right away.
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * The action bar is coloured by matching the screen title against fixed category names. The
     * checks are separate ifs, but the name sets do not overlap, so at most one colour is applied.
     * A title that matches none, or a null title, leaves the theme's default bar. The titles
     * passed by onOptionsItemSelected must match these strings exactly to get a colour.
     */
    private void setActionBarColor(String title) {
        if(title == null) {
            return;
        }
        if(title.equals("Kultura i eventi") || title.equals("Vijesti") || title.equals("Eventi")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF8C8C")));
        }
        if(title.equals("Offline način rada")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F77035")));
        }
        if(title.equals("Osobni razvoj") || title.equals("Sasvim osobno") || title.equals("Odnosi") || title.equals("Uspjeh i kako do njega") || title.equals("Mentalno zdravlje i što kažu stručnjaci")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E2B4C9")));
        }
        if(title.equals("Mladi mladima") || title.equals("Stanovanje") || title.equals("Obrazovanje/edukacija") ||
                title.equals("Zapošljavanje") || title.equals("Financije") || title.equals("Socijalna mreža") ||
                title.equals("Zdravlje") || title.equals("Praktične vještine") || title.equals("Slobodno vrijeme") || title.equals("Podrška mladima od mladih")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B7E3C7")));
        }
        if(title.equals("Studenti")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#98BEEE")));
        }
        if(title.equals("Mi smo")) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E7E992")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Most items open a category list, passing a numeric category id and a display title; the
        // title also picks the bar colour in the next screen. Three items open a single post by id
        // through goToVijest, with null content so that it is fetched online. Unhandled items fall
        // through to the superclass.
        switch (item.getItemId()) {
            case R.id.subitemVijesti:
                goToCategory(158, "Vijesti");
                return true;
            case R.id.subitemEventi:
                goToCategory(159, "Eventi");
                return true;
            case R.id.subitemKIE:
                goToCategory(12, "Kultura i eventi");
                return true;
            case R.id.subitemMladiMladima:
                goToCategory(131, "Mladi mladima");
                return true;
            case R.id.subitemStanovanje:
                goToCategory(135, "Stanovanje");
                return true;
            case R.id.subitemObrazovanje:
                goToCategory(161,"Obrazovanje/edukacija");
                return true;
            case R.id.subitemZapošljavanje:
                goToCategory(132, "Zapošljavanje");
                return true;
            case R.id.subitemFinancije:
                goToCategory(140, "Financije");
                return true;
            case R.id.subitemSocijalnaMreža:
                goToCategory(133, "Socijalna mreža");
                return true;
            case R.id.subitemZdravlje:
                goToCategory(141, "Zdravlje");
                return true;
            case R.id.subitemPraktične:
                goToCategory(134, "Praktične vještine");
                return true;
            case R.id.subitemSlobodnoVrijeme:
                goToCategory(142, "Slobodno vrijeme");
                return true;
            case R.id.subitemPodrškaMladima:
                goToCategory(162, "Podrška mladima od mladih");
                return true;
            case R.id.subitemPodržite:
                goToVijest(5530, null, null);
                return true;
            case R.id.subitemMentalno:
                goToCategory(138, "Mentalno zdravlje i što kažu stručnjaci");
                return true;
            case R.id.subitemSasvimOsobno:
                goToCategory(20, "Sasvim osobno");
                return true;
            case R.id.subitemOsobniRazvoj:
                goToCategory(163,"Osobni razvoj");
                return true;
            case R.id.subitemUspjeh:
                goToCategory(136, "Uspjeh i kako do njega");
                return true;
            case R.id.subitemOdnosi:
                goToCategory(137, "Odnosi");
                return true;
            case R.id.itemStudenti:
                goToCategory(139, "Studenti");
                return true;
            case R.id.subitemMiSmo:
                goToVijest(32, null, null);
                return true;
            case R.id.subitemKontaktirajte:
                goToVijest(377, null,null);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The ID, the current static URL and the title go to news_feed as extras. If URL is still
     * null, null is forwarded unchanged.
     */
    public void goToCategory(int id, String title) {
        Intent intent = new Intent(this, news_feed.class);
        intent.putExtra("ID", id);
        intent.putExtra("URL", URL);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * No "title" extra is added, so the new Vijest calls setTitle with null and setActionBarColor
     * returns early. Null content arguments are replaced by "-1", which sends the receiving
     * onCreate down the network branch. A non-null pair is shown as persisted data instead.
     */
    private void goToVijest(int postID, String naslov, String sadrzaj) {
        Intent intent = new Intent(this, Vijest.class);
        intent.putExtra("ID", postID);
        intent.putExtra("URL", URL);
        if(naslov == null) {
            intent.putExtra("naslov", "-1");
        }
        else {
            intent.putExtra("naslov", naslov);
        }
        if(sadrzaj == null) {
            intent.putExtra("sadrzaj", "-1");
        }
        else {
            intent.putExtra("sadrzaj", sadrzaj);
        }
        startActivity(intent);
    }

    /**
     * The check reads the ConnectivityManager state only once, when called. onCreate calls it only
     * when the post must be fetched, not for posts passed in the extras.
     */
    public boolean checkIfConnected() {
        boolean connected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Connectivity counts as present when either the mobile or the Wi-Fi network reports
        // CONNECTED. Any other network type is not considered, and a type that the device lacks
        // (getNetworkInfo returns null) counts as not connected.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            //we are connected to a network
            connected = true;
        }

        return connected;
    }
}
