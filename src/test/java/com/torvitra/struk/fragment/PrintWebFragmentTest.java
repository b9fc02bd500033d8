/*
 * Tests of PrintWebFragment hosted in MainActivity. The first runs the whole capture loop: the
 * get-picture button starts WebActivity, which is built here from the captured intent, loads the
 * saved address and, on capture, writes a non-empty file whose Uri is stored under "screenUri" in
 * the "screenshot" preferences. Once the host resumes, the fragment is expected to show its web
 * text area, and print starts PreviewWeb with that Uri string as "sendResult". The host is paused
 * before WebActivity is built and resumed after it finishes, so the fragment reads the stored Uri
 * on resume. The second test expects print without a capture to toast and start nothing.
 */
package com.torvitra.struk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;

import com.torvitra.struk.MainActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.WebActivity;
import com.torvitra.struk.hosts.FdShadowImageDecoder;
import com.torvitra.struk.hosts.FragmentHost;
import com.torvitra.struk.hosts.MainScreen;
import com.torvitra.struk.preview.PreviewWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * WEB tab: WebActivity opens the pref_web address, captures it to a file whose Uri the tab reads
 * back and prints through PreviewWeb. Robolectric's WebView draws nothing, so the capture is blank.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FdShadowImageDecoder.class)
public class PrintWebFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCapturedPageIsPrintedThroughPreviewWeb() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_web", "struk.example/bayar").commit();
        ActivityController<MainActivity> host = FragmentHost.hostIn(PrintWebFragment.class);
        View page = MainScreen.shown(host.get()).requireView();
        page.findViewById(R.id.ll_get_pic).performClick();
        // The start of WebActivity is delayed, so the looper runs 300 ms of delayed tasks before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());

        host.pause();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals("http://struk.example/bayar", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.web_capture).performClick();
        // Capturing is expected to finish WebActivity, handing control back to the paused host.
        assertTrue(web.isFinishing());
        String stored = app.getSharedPreferences("screenshot", 0).getString("screenUri", "");
        // getPath turns the stored file Uri into a path. Only a non-zero file length is checked,
        // not the pixels.
        assertTrue(new File(Uri.parse(stored).getPath()).length() > 0);

        host.resume();
        // Runs the tasks posted while resuming, so the fragment has acted on the stored Uri before
        // its views are checked.
        FragmentHost.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_get_text_web).getVisibility());
        page.findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent print = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewWeb.class.getName(), print.getComponent().getClassName());
        // The extra must carry the Uri string exactly as it was stored.
        assertEquals(stored, print.getStringExtra("sendResult"));
    }

    @Test
    public void printingWithoutACaptureAsksForOne() {
        View page = FragmentHost.host(PrintWebFragment.class).requireView();
        page.findViewById(R.id.print).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // No capture is stored in this test, so print only shows this toast.
        assertEquals("Screenshoot terlebih dahulu", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
