/*
 * Robolectric tests for what happens when the ad in scene five or nine is closed. Each test points
 * Globals.SPARROWSERVER at a fresh local SparrowServer (or at a socket that breaks off its answer)
 * and sets Globals.UFP. It then opens a scene and moves Globals.ADLOADTIME back to fake how long
 * the ad was open. Finally it closes the ad and checks the toast, and in one test also the total
 * the server stored. These Globals fields are shared static state, so @Before resets them before
 * every test.
 */
package com.teltenex.drfraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import sparrow.SparrowServer;

@RunWith(RobolectricTestRunner.class)
public class AdReportTest {

    private String server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free loopback port. A new server for each test means
        // totals never carry over from one test to the next.
        server = "http://127.0.0.1:" + new SparrowServer(0).port();
        Globals.SPARROWSERVER = server;
        Globals.UFP = "user-1";
        // the report's background work runs when it is started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // opens the scene, lets its ad load and show, and closes the ad after it was open for the given seconds
    private static String watchAd(Class<? extends Activity> scene, int seconds) {
        Robolectric.buildActivity(scene).setup();
        // Idling the main looper runs the onAdLoaded that loadAd posted, and the assertion below
        // needs the ad dialog showing by then.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The dialog's layout holds the unit text at index 0 and the Close button at index 1, in
        // the order InterstitialAd.show adds them.
        ViewGroup placeholder = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        // Moving the load time back makes the ad look open that long when it closes. For example,
        // 21 seconds moves it 21000 ms earlier, and the long multiplication keeps large values
        // from overflowing int.
        Globals.ADLOADTIME = new Date(Globals.ADLOADTIME.getTime() - seconds * 1000L);
        // Close dismisses the dialog, whose dismiss listener calls onAdClosed. The following idle
        // lets anything that posts run before the toast is read.
        placeholder.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns "Ad " plus the unit id, so callers can check which unit a scene used.
        return ((TextView) placeholder.getChildAt(0)).getText().toString();
    }

    @Test
    public void adOpenTwentySecondsIsReportedForTheUser() throws Exception {
        // Scene five's unit ends in /0000000003 and scene nine's in /0000000005. The 21 and 20
        // seconds are both reported for user-1, so 20 seconds is the shortest time that counts.
        assertTrue(watchAd(SceneFiveActivity.class, 21).endsWith("/0000000003"));
        assertEquals("Transaction Successful.", ShadowToast.getTextOfLatestToast());
        assertTrue(watchAd(SceneNineActivity.class, 20).endsWith("/0000000005"));
        assertEquals("Transaction Successful.", ShadowToast.getTextOfLatestToast());
        // SDURA=0 adds nothing and reads back the stored total, 21 + 20 = 41. UPDATESUCCESS shows
        // that user-1 already had an entry.
        Request total = new Request.Builder().url(server + "/sparrow/scripts/advhistory.php?SUFP=user-1&SDURA=0").build();
        assertEquals("UPDATESUCCESS 41", new OkHttpClient().newCall(total).execute().body().string());
    }

    @Test
    public void noReportWithoutUserOrUnderTwentySeconds() {
        // An empty user id with 60 seconds, and user-1 with 19 seconds, must both send nothing, so
        // no toast may appear at all.
        Globals.UFP = "";
        watchAd(SceneFiveActivity.class, 60);
        Globals.UFP = "user-1";
        watchAd(SceneNineActivity.class, 19);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void answerWithoutSuccessIsAFailedTransaction() {
        // The server has no handler under this extra path, so its answer lacks the success text
        // and the report must count as failed.
        Globals.SPARROWSERVER = server + "/elsewhere";
        watchAd(SceneFiveActivity.class, 30);
        assertEquals("Transaction Failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerBrokenOffIsAFailedTransaction() throws Exception {
        // a server that closes before the first chunk of its answer: the report's I/O error has no message
        ServerSocket broken = new ServerSocket(0);
        // The thread serves one connection after another until accept throws, which closing the
        // socket at the end causes.
        new Thread(() -> {
            while (true) {
                try (Socket socket = broken.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request headers up to the blank line, then sends only the header
                    // of a chunked answer and closes the connection.
                    while (!request.readLine().isEmpty()) { }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        Globals.SPARROWSERVER = "http://127.0.0.1:" + broken.getLocalPort();
        for (Class<? extends Activity> scene : Arrays.asList(SceneFiveActivity.class, SceneNineActivity.class)) {
            // Clearing toasts makes each scene's check see only the toast that scene raised.
            ShadowToast.reset();
            watchAd(scene, 30);
            assertEquals("Transaction Failed!", ShadowToast.getTextOfLatestToast());
        }
        broken.close();
    }
}
