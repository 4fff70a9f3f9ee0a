/*
 * Checks the JavaScript bridge of IconDrawActivity, which loads the URL passed as openUrl into a
 * WebView and exposes an object named WbDraw. Calls on that object are handed to the
 * IconAd.AdListener registered under the hashCode extra. setAdListener stores the listener in the
 * static VigameUtils.mAdListenerMap. The test looks up the listener's key, opens the page with it
 * and invokes bridge methods by reflection through call. Each test gets its own SdkServer, started
 * before it and stopped after.
 */
package com.fenvirix.appunion.sdk.nativemsg.icon;

import static com.drameVio.WbLuckyDrawWebTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.VigameUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import testsupport.TestSettings;

/** The icon ad's draw page for apps without the game core: each page call goes to the AdListener set on the IconAd. */
@RunWith(RobolectricTestRunner.class)
public class IconDrawActivityTest {
    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSettings.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the activity through create, start and resume with the listener key and this test's
     * draw URL; the key may name no listener at all.
     */
    private IconDrawActivity open(String hashCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IconDrawActivity.class)
                .putExtra("hashCode", hashCode).putExtra("openUrl", server.url() + "/draw");
        return Robolectric.buildActivity(IconDrawActivity.class, intent).setup().get();
    }

    private Object page(IconDrawActivity activity) {
        // The WebView is the first child of webViewContainer; its last loaded URL is checked
        // first, so the bridge object returned is that of the page loaded from openUrl.
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0));
        assertEquals(server.url() + "/draw", web.getLastLoadedUrl());
        return web.getJavascriptInterface("WbDraw");
    }

    @Test
    public void pageCallsGoToTheListenerOfTheIcon() throws Exception {
        final List<String> calls = new ArrayList<>();
        final List<FrameLayout> msg = new ArrayList<>();
        IconAd.AdListener listener = new IconAd.AdListener() {
            public boolean isAdReady() {
                return true;
            }

            public void openAd(String id) {
                calls.add("open " + id);
            }

            public void openMsgAd(String id, FrameLayout layout) {
                layout.addView(new FrameLayout(layout.getContext()));
                msg.add(layout);
            }

            public void closeAd(String id) {
                calls.add("close " + id + " " + msg.get(0).getChildCount());
            }

            public void onDrawClose() {
                calls.add("draw closed");
            }

            public void onEvent(String name, Map<String, String> map) {
                calls.add(name + " " + map);
            }
        };
        // setAdListener puts the listener in the map under a key the test does not know, so the
        // key is found by identity.
        new IconAd(RuntimeEnvironment.getApplication(), "icon").setAdListener(listener);
        String hashCode = null;
        // The map is static and may hold listeners of other ads; comparing with == keeps only this
        // listener's key, and hashCode stays null if none matches.
        for (Map.Entry<String, IconAd.AdListener> e : VigameUtils.mAdListenerMap.entrySet()) {
            hashCode = e.getValue() == listener ? e.getKey() : hashCode;
        }
        IconDrawActivity activity = open(hashCode);
        Object js = page(activity);

        // isAdReady answers from the listener and is not recorded in calls.
        assertEquals(true, call(js, "isAdReady", "p1"));
        call(js, "openAd", "p1");
        // The four numbers become the left margin, top margin, width and height of the layout
        // handed to openMsgAd, in that order.
        call(js, "openMsgAd", "m1", 10, 20, 100, 50);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msg.get(0).getLayoutParams();
        assertEquals("10,20 100x50", lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
        // By the time closeAd reaches the listener the layout has been emptied, so it sees 0
        // children where one had been added.
        call(js, "closeAd", "m1");
        call(js, "openMsgAd", "m1", 0, 0, 80, 40); // the page may show it again
        // A second openMsgAd hands over the same FrameLayout instance, not a new one.
        assertSame(msg.get(0), msg.get(1));
        // The JSON string argument reaches onEvent as a map: {"k":"v"} arrives as {k=v}.
        call(js, "onEvent", "draw_show", "{\"k\":\"v\"}");
        // closeDraw calls onDrawClose and finishes the activity.
        call(js, "closeDraw");
        assertEquals("[open p1, close m1 0, draw_show {k=v}, draw closed]", calls.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAListenerAPageCallFails() throws Exception {
        // With no listener under the key, the bridge call throws a RuntimeException, which
        // reflection wraps in an InvocationTargetException.
        Object js = page(open("no-listener"));
        try {
            call(js, "isAdReady", "p1");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof RuntimeException);
        }
    }
}
