/*
 * Home screen that routes the user to news lists and static pages, and stores the latest posts for
 * offline reading. Each button first asks checkIfConnected. Online-only buttons then call
 * goToCategory or goToVijest, while the offline button either downloads posts through
 * getPostsForOffline or, with no connection, opens the offline list through goToOffline.
 * getPostsForOffline sends a Volley GET whose success listener hands the JSON text to saveToFile,
 * which overwrites posts.txt in private storage. The options menu maps its items to the same two
 * navigation helpers and does not check connectivity.
 */
package com.example.helloworld;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String URL = "http://api.example/";
    private static final String URLsufix = "offline";

    /**
     * Written only by saveToFile, in the app's private storage.
     */
    private static final String FILE_NAME = "posts.txt";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Needs a theme that supplies an action bar, because getSupportActionBar returns null
        // otherwise and this call would then fail.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F77035")));

        Button btnOffline = findViewById(R.id.buttonOffline);
        // The offline button is the only one that still does something useful without a
        // connection. Online, it refreshes the saved posts and stays on this screen; offline, it
        // opens the offline list.
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at tap time rather than once in onCreate, so each tap
                // follows the current network state.
                boolean connected = checkIfConnected();
                if(connected) {//ako ima interneta, preuzme i spremi najnovije postove za offline čitanje
                    getPostsForOffline();
                } else {//ako nema interneta, ide u offline
                    goToOffline();
                }
            }
        });

        Button btnMi = findViewById(R.id.buttonMiSmo);
        // The remaining buttons need a network and only show a toast without one. This button
        // opens the static page with ID 32 instead of a category list.
        btnMi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connected = checkIfConnected();
                if(connected) {//ako ima interneta
                    goToVijest(32, null ,null, "Mi smo");
                } else {//ako nema interneta
                    Toast toast = Toast.makeText(getApplicationContext(), "Nema aktivne internet veze. Pokušaj offline način rada.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // Category buttons send a category ID and title through goToCategory. The same ID and
        // title pairs reappear in onOptionsItemSelected.
        Button btnDogađaji = findViewById(R.id.buttonKIE);
        btnDogađaji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connected = checkIfConnected();
                if(connected) {//ako ima interneta
                    goToCategory(12,"Kultura i eventi");
                } else {//ako nema interneta
                    Toast toast = Toast.makeText(getApplicationContext(), "Nema aktivne internet veze. Pokušaj offline način rada.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        Button btnOsobno = findViewById(R.id.buttonOsobniRazvoj);
        btnOsobno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connected = checkIfConnected();
                if(connected) {//ako ima interneta
                    goToCategory(163,"Osobni razvoj");
                } else {//ako nema interneta
                    Toast toast = Toast.makeText(getApplicationContext(), "Nema aktivne internet veze. Pokušaj offline način rada.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        Button btnMladi = findViewById(R.id.buttonMladi);
        btnMladi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connected = checkIfConnected();
                if(connected) {//ako ima interneta
                    goToCategory(131,"Mladi mladima");
                } else {//ako nema interneta
                    Toast toast = Toast.makeText(getApplicationContext(), "Nema aktivne internet veze. Pokušaj offline način rada.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        Button btnStudenti = findViewById(R.id.buttonStudenti);
        btnStudenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean connected = checkIfConnected();
                if(connected) {//ako ima interneta
                    goToCategory(139,"Studenti");

                } else {//ako nema interneta
                    Toast toast = Toast.makeText(getApplicationContext(), "Nema aktivne internet veze. Pokušaj offline način rada.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    /**
     * An ID of -1 marks offline mode for news_feed. Every ID that goToCategory receives in this
     * class is positive, so the two cases cannot clash.
     */
    public void goToOffline() {
        Intent newActivity = new Intent(this, news_feed.class);
        newActivity.putExtra("ID", -1);
        newActivity.putExtra("URL", URL);
        newActivity.putExtra("title", "Offline način rada");

        startActivity(newActivity);
    }

    /**
     * Returns true if either the mobile or the Wi-Fi network reports CONNECTED. getNetworkInfo can
     * return null for a network type the device lacks, hence the null checks. States such as
     * CONNECTING count as not connected.
     */
    public boolean checkIfConnected() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // Any other network, such as Ethernet or VPN, counts as not connected here.
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //mobile
        if(mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            //wifi
        } else if(wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        }
        return connected;
    }

    /**
     * Shows a toast and the spinner, then queues an asynchronous GET. The method returns before
     * any response arrives. The listeners run later on the main thread, which is why they may
     * change the spinner directly.
     */
    public void getPostsForOffline () {
        Toast toast = Toast.makeText(getApplicationContext(), "Dohvaćanje najnovijih objava. Molim pričekajte!", Toast.LENGTH_LONG);
        toast.show();

        // The same spinner is hidden by onResponse and onErrorResponse.
        final ProgressBar spinner = findViewById(R.id.progressBarMain);
        // bringToFront moves the spinner above its sibling views, so it is not hidden behind the
        // buttons.
        spinner.bringToFront();
        spinner.setVisibility(View.VISIBLE);

        String finalURL =URL+URLsufix;

        // A new queue is built on every call. Repeated taps therefore create separate queues, each
        // holding its own request.
        RequestQueue queue = Volley.newRequestQueue(this);

        //Zahtjev za JSONom
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, finalURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole response object is turned back into a single JSON string and written
                // over any earlier posts.txt.
                boolean saved = saveToFile(response.toString());

                spinner.setVisibility(View.GONE);

                // The toast is shown only when the file was written.
                if(saved) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Spremljene najnovije objave za offline čitanje!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            //logirane greške
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is printed and the spinner hidden. No toast is shown, and
                // any earlier posts.txt is left as it was.
                error.printStackTrace();
                spinner.setVisibility(View.GONE);
            }
        });

        //povecaj vrijeme cekanja na response
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Volley reads this value as milliseconds, so the request may wait up to 50
                // seconds before it counts as timed out.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                // Because retry() below throws at once, the request is never re-sent. A
                // timeout goes straight to the error listener, so this count has no effect.
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        //Ukljuci sve u red
        queue.add(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item returns true to consume the event. IDs not listed here fall through to
        // the superclass.
        switch (item.getItemId()) {
            //KATEGORIJE
            case R.id.itemStudenti: {
                goToCategory(139,"Studenti");
                return true;
            }
            case R.id.subitemOsobniRazvoj: {
                goToCategory(163,"Osobni razvoj");
                return true;
            }
            case R.id.subitemSasvimOsobno: {
                goToCategory(20,"Sasvim osobno");
                return true;
            }
            case R.id.subitemMentalno: {
                goToCategory(138,"Mentalno zdravlje i što kažu stručnjaci");
                return true;
            }
            case R.id.subitemPraktične: {
                goToCategory(134,"Praktične vještine");
                return true;
            }
            case R.id.subitemSocijalnaMreža: {
                goToCategory(133,"Socijalna mreža");
                return true;
            }
            case R.id.subitemUspjeh: {
                goToCategory(136,"Uspjeh i kako do njega");
                return true;
            }
            case R.id.subitemObrazovanje: {
                goToCategory(161,"Obrazovanje/edukacija");
                return true;
            }
            case R.id.subitemEventi: {
                goToCategory(159,"Eventi");
                return true;
            }
            case R.id.subitemVijesti: {
                goToCategory(158,"Vijesti");
                return true;
            }
            case R.id.subitemMladiMladima: {
                goToCategory(131,"Mladi mladima");
                return true;
            }
            case R.id.subitemKIE: {
                goToCategory(12,"Kultura i eventi");
                return true;
            }
            case R.id.subitemPodrškaMladima: {
                goToCategory(162,"Podrška mladima od mladih");
                return true;
            }
            case R.id.subitemFinancije: {
                goToCategory(140,"Financije");
                return true;
            }
            case R.id.subitemZapošljavanje: {
                goToCategory(132,"Zapošljavanje");
                return true;
            }
            case R.id.subitemZdravlje: {
                goToCategory(141,"Zdravlje");
                return true;
            }
            case R.id.subitemSlobodnoVrijeme: {
                goToCategory(142,"Slobodno vrijeme");
                return true;
            }
            case R.id.subitemOdnosi: {
                goToCategory(137,"Odnosi");
                return true;
            }
            case R.id.subitemStanovanje: {
                goToCategory(135,"Stanovanje");
                return true;
            }
            //mi smo
            case R.id.subitemMiSmo: {
                // The three "Mi smo" items open Vijest with IDs 32, 377 and 5530. All three use
                // the same title.
                goToVijest(32, null ,null, "Mi smo");
                return true;
            }
            case R.id.subitemKontaktirajte: {
                goToVijest(377, null ,null, "Mi smo");
                return true;
            }
            case R.id.subitemPodržite: {
                goToVijest(5530, null ,null, "Mi smo");
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    //fja za save to File
    private boolean saveToFile(String text) {
        FileOutputStream fos = null;
        try {
            fos=openFileOutput(FILE_NAME, MODE_PRIVATE);
            fos.write(text.getBytes());
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    //fja za kategorije
    public void goToCategory (int id, String title) {
        Intent newActivity = new Intent(this, news_feed.class);
        newActivity.putExtra("ID", id);
        newActivity.putExtra("URL", URL);
        newActivity.putExtra("title", title);

        startActivity(newActivity);
    }

    //fja za staticne
    private void goToVijest(int id, String naslov, String sadrzaj, String title) {
        Intent newActivity = new Intent(this, Vijest.class);
        newActivity.putExtra("ID", id);
        newActivity.putExtra("URL", URL);
        newActivity.putExtra("title", title);

        if(naslov == null) {
            newActivity.putExtra("naslov", "-1");
        } else {
            newActivity.putExtra("naslov", naslov);
        }

        if(sadrzaj == null) {
            newActivity.putExtra("sadrzaj", "-1");
        } else {
            newActivity.putExtra("sadrzaj", sadrzaj);
        }

        startActivity(newActivity);
    }
}
