/*
 * Shows a scrollable list of post titles for one category and opens a tapped post in Vijest. The
 * posts come either from a server through Volley or from a JSON file in app storage. onCreate
 * reads the "title", "ID" and "URL" extras and colours the screen by title. It then picks a mode:
 * an ID of -1 runs offlineRad, while any other ID runs onlineRad only if checkIfConnected finds a
 * connected mobile or Wi-Fi network, and otherwise returns to MainActivity with a toast. The
 * options menu restarts this activity for another category, or opens Vijest directly, forwarding
 * the static URL shared by both modes.
 */
package com.example.helloworld;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each launch expects the extras "title", "ID" and "URL"; the title selects colours and is passed
 * on to every Vijest opened from here.
 */
public class news_feed extends AppCompatActivity {

    /**
     * Static, so it keeps the last base URL read from the intent for the life of the process. Both
     * modes read it, and the menu and Vijest forward it.
     */
    private static String URL;
    /**
     * App-private file opened by openFileInput in offline mode; it must contain a JSON object with
     * a "posts" array.
     */
    private static final String FILE_NAME = "posts.txt";
    /**
     * Inserted between the base URL and the category id with no separator added, so with URL "X/"
     * and id 12 the request goes to "X/posts_in_category/12"; the base URL must therefore end with
     * a slash.
     */
    private static final String sufix = "posts_in_category/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the colour methods and both modes look up
        // newsFeedLayout, the list and the spinner with findViewById.
        setContentView(R.layout.activity_news_feed);

        String title = getIntent().getExtras().getString("title");
        setTitle(title);

        // A title that matches none of the listed categories leaves the default action bar and
        // background unchanged.
        setActionBarColor(title);

        setBackgroundColor(title);

        // Bundle.getInt returns 0 when "ID" is absent, which selects the online branch rather than
        // offline mode.
        int id = getIntent().getExtras().getInt("ID");

        // Overwrites the static URL in both modes, so later menu navigation forwards this value.
        URL = getIntent().getExtras().getString("URL");

        //offline način rada - jer ne postoji kategorija sa id-em -1
        if(id == -1){
            offlineRad(title);
        }
        else{

            // Connectivity is checked only before a server request; offline mode reads local
            // storage and needs no network.
            boolean connected = checkIfConnected();

            if(connected){
                onlineRad(id,title);
            }
            else{
                // Without a connection no request is made, and the user is sent to MainActivity to
                // choose offline mode instead.
                Toast toast = Toast.makeText(getApplicationContext(),"Nema aktivne internet veze. Pokušaj offline način rada.", Toast.LENGTH_LONG);
                toast.show();
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            }

        }

    }

    /**
     * @param title - naslov aktivnosti
     Metoda mijenja boju pozadine konkretne aktivnosti, ovisno o kategoriji kojoj pripada
     */
    private void setBackgroundColor(String title) {
        RelativeLayout relativeLayout = findViewById(R.id.newsFeedLayout);


        // The category lists do not overlap, so at most one branch applies; "Studenti", for
        // example, sets colorStudentiB and the action bar colour #98BEEE. Each branch also sets
        // the same action bar colour as setActionBarColor for that group.
        if(title.equals("Kultura i eventi") || title.equals("Vijesti") || title.equals("Eventi")){
            relativeLayout.setBackgroundResource(R.color.colorKIEB);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF8C8C")));
        }

        if(title.equals("Offline način rada")){
            relativeLayout.setBackgroundResource(R.color.colorOfflineB);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F77035")));
        }

        if(title.equals("Osobni razvoj") || title.equals("Sasvim osobno") || title.equals("Odnosi") ||
                title.equals("Uspjeh i kako do njega") || title.equals("Mentalno zdravlje i što kažu stručnjaci")){
            relativeLayout.setBackgroundResource(R.color.colorOsobniRazvojB);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E2B4C9")));
        }

        if(title.equals("Mladi mladima") || title.equals("Stanovanje") || title.equals("Obrazovanje/edukacija") ||
                title.equals("Zapošljavanje") || title.equals("Financije") || title.equals("Socijalna mreža") ||
                title.equals("Zdravlje") || title.equals("Praktične vještine") || title.equals("Slobodno vrijeme")
        || title.equals("Podrška mladima od mladih")){
            relativeLayout.setBackgroundResource(R.color.colorMladiMladimaB);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B7E3C7")));
        }

        if(title.equals("Studenti")){
            relativeLayout.setBackgroundResource(R.color.colorStudentiB);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#98BEEE")));
        }

        if(title.equals("Mi smo")){
            relativeLayout.setBackgroundResource(R.color.colorMiSmoB);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E7E992")));
        }

    }

    /**
     * @param title - naslov aktivnosti
     Metoda mijenja boju action bara konkretne aktivnosti, ovisno o kategoriji kojoj pripada
     */
    private void setActionBarColor(String title) {

        // Uses the same title groups as setBackgroundColor. getSupportActionBar is dereferenced
        // directly, so the activity theme must provide an action bar.
        if(title.equals("Kultura i eventi") || title.equals("Vijesti") || title.equals("Eventi")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EF8C8C")));
        }

        if(title.equals("Offline način rada")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F77035")));
        }

        if(title.equals("Osobni razvoj") || title.equals("Sasvim osobno") || title.equals("Odnosi") ||
                title.equals("Uspjeh i kako do njega") || title.equals("Mentalno zdravlje i što kažu stručnjaci")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E2B4C9")));
        }

        if(title.equals("Mladi mladima") || title.equals("Stanovanje") || title.equals("Obrazovanje/edukacija") ||
                title.equals("Zapošljavanje") || title.equals("Financije") || title.equals("Socijalna mreža") ||
                title.equals("Zdravlje") || title.equals("Praktične vještine") || title.equals("Slobodno vrijeme")
        || title.equals("Podrška mladima od mladih")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B7E3C7")));
        }

        if(title.equals("Studenti")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#98BEEE")));
        }

        if(title.equals("Mi smo")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E7E992")));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        // Returning true makes the menu inflated from R.menu.menu visible.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Category items pass a category id and the title that selects the colours to
        // goToCategory. The three "Mi smo" items open Vijest directly with a fixed post id, no
        // title or content, and the title "Mi smo". Unknown items fall through to the superclass.
        switch (item.getItemId()){
            case R.id.subitemKIE:
                goToCategory(12,"Kultura i eventi");
                return true;
            case R.id.subitemVijesti:
                goToCategory(158,"Vijesti");
                return true;
            case R.id.subitemEventi:
                goToCategory(159,"Eventi");
                return true;

            case R.id.subitemMladiMladima:
                goToCategory(131,"Mladi mladima");
                return true;
            case R.id.subitemSocijalnaMreža:
                goToCategory(133,"Socijalna mreža");
                return true;

            case R.id.subitemZapošljavanje:
                goToCategory(132,"Zapošljavanje");
                return true;
            case R.id.subitemStanovanje:
                goToCategory(135,"Stanovanje");
                return true;
            case R.id.subitemObrazovanje:
                goToCategory(161,"Obrazovanje/edukacija");
                return true;
            case R.id.subitemFinancije:
                goToCategory(140,"Financije");
                return true;
            case R.id.subitemZdravlje:
                goToCategory(141,"Zdravlje");
                return true;
            case R.id.subitemPraktične:
                goToCategory(134,"Praktične vještine");
                return true;
            case R.id.subitemSlobodnoVrijeme:
                goToCategory(142,"Slobodno vrijeme");
                return true;

            case R.id.itemStudenti:
                goToCategory(139,"Studenti");
                return true;

            case R.id.subitemSasvimOsobno:
                goToCategory(20,"Sasvim osobno");
                return true;
            case R.id.subitemOdnosi:
                goToCategory(137,"Odnosi");
                return true;
            case R.id.subitemUspjeh:
                goToCategory(136,"Uspjeh i kako do njega");
                return true;
            case R.id.subitemMentalno:
                goToCategory(138,"Mentalno zdravlje i što kažu stručnjaci");
                return true;
            case R.id.subitemOsobniRazvoj:
                goToCategory(163,"Osobni razvoj");
                return true;
            case R.id.subitemPodrškaMladima:
                goToCategory(162,"Podrška mladima od mladih");
                return true;
            case R.id.subitemMiSmo:
                goToVijest(32,null,null,"Mi smo");
                return true;
            case R.id.subitemKontaktirajte:
                goToVijest(377,null,null,"Mi smo");
                return true;
            case R.id.subitemPodržite:
                goToVijest(5530,null,null,"Mi smo");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * @param id - ID od kategorije u koju se želi otići
     * @param title - naslov od kategorije
     Metoda prosljeđuje ID i naslov
     */
    public void goToCategory(int id,String title){

        // Starts a new instance of this activity. Every id used by the menu is positive, so the
        // new screen always takes the online path, using the base URL held in the static field.
        Intent intent = new Intent(this,news_feed.class);
        intent.putExtra("ID",id);
        intent.putExtra("URL",URL);
        intent.putExtra("title",title);
        startActivity(intent);
    }

    /**
     * @param postID - ID od vijest koji se prosljeđuje
     * @param naslov - naslov vijesti koja se prosljeđuje
     * @param sadrzaj - sadržaj vijesti koji se prosljeđuje
     Metoda prosljeđuje vijest na klasu Vijest
     */
    private void goToVijest(int postID, String naslov,String sadrzaj,String title){
        Intent intent = new Intent(this,Vijest.class);
        intent.putExtra("ID",postID);
        intent.putExtra("URL",URL);
        intent.putExtra("title",title);
        // A null title or content is sent as the string "-1". Online and menu calls pass nulls,
        // while offline calls pass the stored text, so Vijest always receives a string in both
        // extras.
        if(naslov==null)intent.putExtra("naslov","-1");
        else intent.putExtra("naslov",naslov);
        if(sadrzaj==null)intent.putExtra("sadrzaj","-1");
        else intent.putExtra("sadrzaj",sadrzaj);
        startActivity(intent);
    }

    /**
     * @param id - ID odabrane kategorije
     * @param title - naslov odabrane kategorije
     Metoda stvara zahtjev preko kojeg dohvaća naslove i ID-ove vijesti koje se nalaze u odabranoj kategoriji
     te ih prikazuje u listview-u
     */
    private void onlineRad(int id,String title){

        // The spinner is hidden after the response, and on a request or JSON error.
        final ProgressBar spinner= findViewById(R.id.progressBarNewsFeed);
        // Shown until the response or error listener hides it.
        spinner.setVisibility(View.VISIBLE);

        // For example, category 158 becomes URL + "posts_in_category/158".
        String finalURL= URL +sufix+id;

        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // GET with no request body. Volley calls both listeners on the main thread, so they can
        // touch views directly.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, finalURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        ListView list = findViewById(R.id.listView);

                        ArrayList<String> naslovi = new ArrayList<>();

                        try {

                            // Expects {"titles":[{"post_title":…,"ID":…},…]}. A missing key throws
                            // JSONException, the list stays without an adapter, and the spinner is
                            // still hidden below.
                            final JSONArray jsonArray = response.getJSONArray("titles");

                            for(int i=0;i<jsonArray.length();i++){

                                JSONObject jsonObjectTMP = jsonArray.getJSONObject(i);
                                // A missing "post_title" in any single entry aborts the whole
                                // list, because the exception skips setting the adapter.
                                naslovi.add(jsonObjectTMP.getString("post_title"));
                            }

                            // Titles keep the array order, so row i corresponds to jsonArray
                            // element i.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1,naslovi);

                            list.setAdapter(adapter);

                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                    // Finds the array index equal to the tapped position and reads
                                    // "ID" from that same element; tapping the third row, for
                                    // example, reads jsonArray[2].ID.
                                    for(int i=0;i<jsonArray.length();i++) {
                                        if (position == i) {

                                            try {
                                                int postID = jsonArray.getJSONObject(i).getInt("ID");

                                                // title here is this screen's category title, so the
                                                // Vijest screen gets the same colours.
                                                goToVijest(postID,null,null,title);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        spinner.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error is only logged; the spinner is hidden and the list stays
                // empty.
                error.printStackTrace();
                spinner.setVisibility(View.GONE);
            }
        });

        requestQueue.add(objectRequest);

    }

    /**
     * @param title - naslov odabrane aktivnosti
     Metoda dohvaća sve vijesti iz txt datoteke, nakon čega se listviewu prosljeđuju samo ID-ovi i naslovi vijesti
     na kojima može korisnik kliknuti ukoliko želi pročitati cijelu vijest
     Nakon toga nagon pritiska na vijest u listview-u, cijela vijest (korisnik je pritisnuo) se prosljeđuje na
     klasu Vijest
     */
    private void  offlineRad(String title){

        final ProgressBar spinner= findViewById(R.id.progressBarNewsFeed);
        spinner.setVisibility(View.VISIBLE);

        FileInputStream fis = null;

        try {
            // Throws FileNotFoundException when the file has never been saved, which leads to the
            // handler that returns to MainActivity.
            fis = openFileInput(FILE_NAME);

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            String line;

            // Concatenates every line, adding newlines back, so JSON that spans several lines
            // parses as one text.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

            // Expects an object whose "posts" array holds the stored entries.
            JSONObject jObject = new JSONObject(sb.toString());

            final JSONArray jsonArray = jObject.getJSONArray("posts");

            ArrayList<String> titles = new ArrayList<>();
            final ArrayList<Integer> ids = new ArrayList<>();

            for(int i=0;i<jsonArray.length();i++){

                // Each array element is read as a string and parsed again into its own JSONObject.
                JSONObject jsonObjectTMP = new JSONObject(jsonArray.getString(i));

                final JSONArray tmpJSONArray = jsonObjectTMP.getJSONArray("vijest");

                // Only the first object in each entry's "vijest" array supplies the title and ID.
                JSONObject tmpJSONObject = tmpJSONArray.getJSONObject(0);

                titles.add(tmpJSONObject.getString("post_title"));

                // titles and ids are appended in the same iteration, so they always have the same
                // length and order.
                ids.add(tmpJSONObject.getInt("ID"));


            }

            ListView list = findViewById(R.id.listView);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, titles);

            list.setAdapter(adapter);

            // Hidden as soon as the list has its adapter; the tap handler does no further loading.
            spinner.setVisibility(View.GONE);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // Position i in the list corresponds to ids index i, because both lists were
                    // filled in the same loop.
                    for(int i=0;i<titles.size();i++) {
                        if (position == i) {

                            try {
                                // The whole "posts" array is passed so goToVijestOffline can find
                                // the full content of the chosen ID.
                                goToVijestOffline(ids.get(i), jsonArray,title);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            });

        } catch (FileNotFoundException e) {
            // With no stored file, the user is told to save the data while online and is sent back
            // to MainActivity.
            spinner.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"Nema pohranjenih podataka. Kada budete imali internet vezu," +
                    " kliknite offline način rada kako biste spremili podatke.",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            e.printStackTrace();

        } catch (IOException | JSONException e) {
            // A read or parse error is logged and the spinner hidden. The list stays empty.
            e.printStackTrace();
            spinner.setVisibility(View.GONE);
        } finally {
            // Runs on every path. On the FileNotFoundException path fis is still null and is
            // skipped; otherwise the stream is closed after reading or failing.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * @param id - ID vijesti koju je korisnik odabrao (kliknuo)
     * @param jsonArray - Array sa svim vijestima koje se nalaze u txt datoteci
     * @param title - naslov aktivnosti
     @throws JSONException - ukoliko se pojavi pogreška prilikom rada sa JSONObject-om i Array-em
     Metoda dohvaća vijest koja je korisnik odabrao (na koju je kliknuo) i prosljeđuje ju na klasu Vijest
     */
    private void goToVijestOffline(int id,JSONArray jsonArray,String title) throws JSONException {

        // Both stay null if no entry matches, in which case goToVijest sends "-1" for each.
        String naslov = null;
        String sadrzaj = null;

        // Linear scan using the same per-entry parsing as offlineRad; the first entry whose "ID"
        // equals id wins, and break stops the scan.
        for(int i=0;i<jsonArray.length();i++){

            JSONObject jsonObjectTMP = new JSONObject(jsonArray.getString(i));

            final JSONArray tmpJSONArray = jsonObjectTMP.getJSONArray("vijest");

            JSONObject tmpJSONObject = tmpJSONArray.getJSONObject(0);

            if(tmpJSONObject.getInt("ID") == id){

                naslov = tmpJSONObject.getString("post_title");
                sadrzaj = tmpJSONObject.getString("post_content");
                break;

            }

        }

        // The ID is forwarded even when no match was found.
        goToVijest(id,naslov,sadrzaj,title);

    }
    /**
     * Metoda provjerava da li je uređaj povezan na internet mrežu
     */
    public boolean checkIfConnected(){

        boolean connected ;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // getNetworkInfo returns null for a network type that the device lacks, such as mobile on
        // a Wi-Fi-only tablet.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True when either the mobile or the Wi-Fi network is CONNECTED. Wi-Fi in CONNECTING with
        // no mobile network gives false, and other network types are not checked.
        if((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)){

            connected = true;
        }
        else{
            connected = false;
        }

        return connected;

    }

}
