/*
 * Shows a swipeable scene page with a round number badge that moves back to SceneEightActivity or
 * on to SceneTenActivity on a horizontal swipe. It loads an interstitial ad at creation and shows
 * it as soon as it arrives. The ad listener stores the show and close times in Globals, and the
 * close callback hands them to ValidateToAddUpdate. That method converts them to whole seconds
 * and, if UFP is set, the ad stayed open at least 20 seconds and a network exists, it starts
 * TryAddUpdateHistory to send UFP and the duration to the server. The menu offers share, rate and
 * about actions.
 */
package com.teltenex.drfraud;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.intrusoft.squint.DiagonalView;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Scene page that keeps no ad timing of its own; the times and duration sit in Globals, shared
 * with SceneFiveActivity.
 */
public class SceneNineActivity extends AppCompatActivity {

    LinearLayout lltop;
    DiagonalView profile_image;
    ImageView artilcenumber;

    //Google Interstitial Ad
    private InterstitialAd mInterstitialAd;

    /**
     * Order matters here: the views and badge are set up first, then the ad listener is attached
     * before requestNewInterstitial so the load and close callbacks are received.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_nine);

        // First let's track the overlay/view that will do the swipe
        lltop = findViewById(R.id.lltop);
        // A right swipe opens SceneEightActivity and a left swipe opens SceneTenActivity; since
        // this activity is not finished, repeated swipes stack new pages.
        lltop.setOnTouchListener(new OnSwipeTouchListener(SceneNineActivity.this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneNineActivity.this, SceneEightActivity.class);
                startActivity(intent);
            }
            public void onSwipeLeft() {
                Intent intent = new Intent(SceneNineActivity.this, SceneTenActivity.class);
                startActivity(intent);
            }
        });

        // Now let's track the overlay/diagonalView that will do the swipe
        profile_image = findViewById(R.id.profile_image);
        // Repeats the lltop handlers so a swipe that begins on the diagonal image behaves the
        // same.
        profile_image.setOnTouchListener(new OnSwipeTouchListener(SceneNineActivity.this) {
            public void onSwipeRight() {
                Intent intent = new Intent(SceneNineActivity.this, SceneEightActivity.class);
                startActivity(intent);
            }
            public void onSwipeLeft() {
                Intent intent = new Intent(SceneNineActivity.this, SceneTenActivity.class);
                startActivity(intent);
            }
        });


        artilcenumber = findViewById(R.id.artilcenumber);
        // Customize
        int colour = getResources().getColor(R.color.OrangeRed);
        // Draws the badge as a round OrangeRed circle with "9" in bold white 36 px text, used as
        // the artilcenumber image.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(36) /* size in px */
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound("9", colour);
        artilcenumber.setImageDrawable(drawable);

        //Create the interstitial ad instance
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit comes from the athena_fraud_factor_five string resource.
        mInterstitialAd.setAdUnitId(getString(R.string.athena_fraud_factor_five));
        mInterstitialAd.setAdListener(new AdListener() {
            // The ad is displayed immediately on load, and ADLOADTIME is taken just after show,
            // marking when the ad became visible.
            public void onAdLoaded() {
                mInterstitialAd.show();
                Globals.ADLOADTIME=new Date();
            }

            // ADENDTIME is set first because ValidateToAddUpdate computes the duration from it and
            // ADLOADTIME.
            public void onAdClosed() {
                Globals.ADENDTIME=new Date();

                ValidateToAddUpdate();
            }
        });
        // Triggers the single ad load for this page; no later load is requested.
        requestNewInterstitial();
    }

    /**
     * Gate for reporting an ad view. It assumes the ad listener has already set ADLOADTIME and
     * ADENDTIME, and it needs a non-empty UFP, at least 20 whole seconds and an active network
     * before it starts the upload.
     */
    public void ValidateToAddUpdate()
    {
        // An empty UFP skips everything, so Globals.DURA is left as it was.
        if(!Globals.UFP.equals("")) {
            long duration = Globals.ADENDTIME.getTime() - Globals.ADLOADTIME.getTime();
            // Truncates milliseconds to seconds and stores them in Globals.DURA, where
            // doInBackground picks the value up for the request.
            Globals.DURA = TimeUnit.MILLISECONDS.toSeconds(duration);

            // The threshold works on truncated seconds: an ad open for 20.9 s counts as 20 and is
            // reported, while one open for 19.9 s counts as 19 and is not.
            if (Globals.DURA >= 20) {
                // Without an active network no request is attempted and no toast appears.
                if(isNetworkConnected())
                {
                    // The activity serves as the context for the task's progress dialog.
                    TryAddUpdateHistory myupload = new TryAddUpdateHistory(SceneNineActivity.this, null);
                    myupload.execute();
                }
            }
        }
    }

    /**
     * Background upload of the ad duration: it shows a dialog, performs the GET off the UI thread,
     * then dismisses the dialog and shows a toast based on the reply text.
     */
    public class TryAddUpdateHistory extends AsyncTask<Void, Void, String> {

        /**
         * Context used to attach the progress dialog.
         */
        Context context;
        ProgressDialog mProgressDialog;

        public TryAddUpdateHistory(Context context, String action) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts; onPostExecute always dismisses it.
            mProgressDialog = ProgressDialog.show(context, "", "Processing, Please hold on...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String Response;

            // The request path carries SUFP and SDURA from Globals; a UFP of "abc" with DURA 31
            // yields "?SUFP=abc&SDURA=31" after the script path.
            String ToPass="/sparrow/scripts/advhistory.php?SUFP="+Globals.UFP+"&SDURA="+String.valueOf(Globals.DURA);

            //Make the HTTP Call
            try {
                Response = PlaceOKCall(Globals.SPARROWSERVER+ToPass);
            } catch (IOException e) {
                // On an I/O error the exception message, or "null", becomes the result so
                // onPostExecute always has text to check.
                Response = String.valueOf(e.getMessage());
            }

            return Response;

        }

        @Override
        protected void onPostExecute(String result) {

            mProgressDialog.dismiss();

            // The reply counts as success when ADDSUCCESS or UPDATESUCCESS appears anywhere in it;
            // any other text, including an error message, gives the failure toast.
            if (result.contains("ADDSUCCESS")||result.contains("UPDATESUCCESS")) {
                Toast.makeText(SceneNineActivity.this,"Transaction Successful.", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(SceneNineActivity.this,"Transaction Failed!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Performs a synchronous GET with a new OkHttpClient per call and returns the body as text. It
     * blocks, so it belongs on a worker thread, and error status codes come back as text rather
     * than as exceptions.
     */
    public String PlaceOKCall(String TargetURL) throws IOException {


        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(TargetURL)
                .build();

        Response response = client.newCall(request).execute();

        return response.body().string();

    }

    /**
     * Loads an ad with a default request; the listener shows it once loading finishes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever any active network is reported, which does not guarantee the server is
        // reachable.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Returning true makes the menu_main items show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        // this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Handles share, rate and about, and passes every item on to the superclass, whose result it
     * returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            //Share the application to social network
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = getString(R.string.sharebody);
            // The share subject joins app_name and companyshort with "by"; the text comes from the
            // sharebody string.
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " by " + getString(R.string.companyshort));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }

        // Tries the market scheme for the store app, and on ActivityNotFoundException opens the
        // same listing on the web store instead.
        if (id == R.id.action_rate) {
            //Open Play Store for this application review and rating purpose
            try {
                Intent rateIntent = rateIntentForUrl("market://details");
                startActivity(rateIntent);
            }
            catch (ActivityNotFoundException e) {
                Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
                startActivity(rateIntent);
            }
        }

        if (id == R.id.action_about) {
            //Open the about page
            Intent intent = new Intent(SceneNineActivity.this,AboutActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a view intent for the base with "?id=" and the package name appended, so both link
     * forms open this app's listing.
     */
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store off the back stack, and MULTIPLE_TASK with the document flag
        // opens it in a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // From API 21 FLAG_ACTIVITY_NEW_DOCUMENT is used; earlier versions get
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, its predecessor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

}
