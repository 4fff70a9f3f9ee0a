/*
 * One long scenario drives the draw page end to end against the local SdkServer. Ads are
 * registered in KsAdRegistry and a result callback is set before the game activity opens the page.
 * The page's JavaScript interface is then called by reflection, and each effect is checked in the
 * notch view, the WebView's last evaluated script, the collected results and the server's request
 * log. The game activity is then resumed to check statistics and a message ad there, and the page
 * is finally opened from a deep link.
 */
package com.drameVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.draraLia.API.R;
import com.kwad.sdk.api.KsAdRegistry;
import com.libVigame.VigameLoader;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.utils.AdUtils;
import com.vigame.ad.ADNative;
import com.vigame.tj.TJNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import testsupport.TestSettings;

/** The draw page opened by the game, its calls reaching the ad core and statistics, results going back. */
@RunWith(RobolectricTestRunner.class)
public class WbLuckyDrawWebTest {

    /** Calls a method of the page's JavaScript interface as the page would (only @JavascriptInterface ones). */
    public static Object call(Object js, String name, Object... args) throws Exception {
        // getMethods lists public methods, inherited ones too; the first annotated method with a
        // matching name is invoked whatever its parameter types, so overloads are not told apart.
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void pageCallsReachTheAdCoreAndItsResultsComeBack() throws Exception {
        SdkServer server = TestSettings.startServer();
        // The first ad carries no images; the second points its icon and image at files on the
        // test server.
        KsAdRegistry.register(5001000002L, new KsAdRegistry.Ad("t", "d", null, 0)); // position "plaque"
        KsAdRegistry.register(5001000005L, new KsAdRegistry.Ad("t", "d", server.url() + "/files/ks_icon.png", 2,
                server.url() + "/files/ks_img.png")); // position "msg"
        final List<String> results = new ArrayList<>();
        // Only close and open results are recorded, in arrival order, so the final list shows what
        // each call reached.
        ADNative.setAdResultCallback(new ADManager.AdParamCallback() {
            public void onStatusChanged(ADParam p, int status) {
                if (status == ADParam.ADStatus_Closed) {
                    results.add(p.getPositionName() + " closed");
                }
            }

            public void onRequestAddGameCoin(ADParam p, int i, int i1, String s) {
            }

            public void onClicked(ADParam p) {
            }

            public void onOpenResult(ADParam p, int result) {
                // A position opened without a rectangle has empty values here, which gives entries
                // such as "banner 1 x@,,".
                results.add(p.getPositionName() + " " + result + " " + p.getValue("width") + "x" + p.getValue("height")
                        + "@" + p.getValue("x") + "," + p.getValue("y"));
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WbLuckyDrawWeb draw = WbLuckyDrawWeb.getInstance(game, null);
        // With notch matching on, the page shows the notch strip, black by default, and
        // setNotchColor recolours it while the page is open.
        draw.setMatchNotchScreen(true);
        draw.openDrawWeb();
        ActivityController<WbWebDrawActivity> page = Robolectric.buildActivity(WbWebDrawActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        WbWebDrawActivity activity = page.get();
        View notch = activity.findViewById(R.id.fl_Notch);
        assertEquals(View.VISIBLE, notch.getVisibility());
        assertEquals(Color.BLACK, ((ColorDrawable) notch.getBackground()).getColor());
        draw.setNotchColor(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) notch.getBackground()).getColor());

        ShadowWebView web = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0));
        assertEquals(server.url() + "/draw", web.getLastLoadedUrl());
        Object js = web.getJavascriptInterface("WbDraw");

        // Ads load asynchronously, so the test waits for the plaque position before asking the
        // page.
        TestSettings.await(() -> ADNative.isAdReady("plaque"));
        assertEquals(true, call(js, "isAdReady", "plaque"));
        assertEquals(false, call(js, "isAdReady", "banner"));

        call(js, "openAd", "banner"); // never loads: fails to open, the result goes back to the page
        assertEquals("onAdResult(\"banner\",1,\"banner\")", web.getLastEvaluatedJavascript());
        ADNative.openAd("natVideo"); // the game's own position: not the page's
        assertEquals("onAdResult(\"banner\",1,\"banner\")", web.getLastEvaluatedJavascript());
        call(js, "openMsgAd", "natVideo", 10, 20, 100, 50); // the rectangle, 40 dp lower
        assertEquals("onAdResult(\"natVideo\",1,\"natVideo\")", web.getLastEvaluatedJavascript());
        call(js, "closeAd", "msg");
        // The callback sees every open result, the game's own natVideo call included, while only
        // the page's calls are echoed into the WebView. The page's rectangle arrives with y moved
        // down by 40 dp, converted through dip2px.
        assertEquals("[banner 1 x@,, natVideo 1 x@,, natVideo 1 100x50@10," + (20 + AdUtils.dip2px(activity, 40))
                + ", msg closed]", results.toString());

        // The JSON object's fields become query parameters, and an empty string adds none.
        call(js, "onEvent", "draw_open", "{\"prize\":\"coin\"}");
        call(js, "onEvent", "draw_show", "");
        TestSettings.await(() -> server.requests().contains("/tj?event=draw_open&prize=coin")
                && server.requests().contains("/tj?event=draw_show"));

        call(js, "closeDraw");
        assertTrue(activity.isFinishing());

        // The game resumes: it is the current activity again, for statistics and message ads.
        page.pause();
        // The page is paused and the game resumed before the page is destroyed, following the real
        // lifecycle order, so the game is the current activity when TJNative and the ad core next
        // read it.
        VigameLoader.activityOnResume(game);
        page.stop().destroy();
        TJNative.event("back");
        TestSettings.await(() -> server.requests().contains("/tj?event=back") && ADNative.isAdReady("msg"));
        ADNative.openAd("msg", 300, 100, 5, 5, 1);
        // The message ad's view is expected as the only child of the first view under the game's
        // content frame.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, overlay.getChildCount());

        // Opened by a link that names the page: that page is shown.
        String link = server.url() + "/draw?from=link";
        // The openUrl query parameter carries the encoded page address, and the page loads it
        // instead of the default /draw.
        activity = Robolectric.buildActivity(WbWebDrawActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("wbdraw://open?openUrl=" + Uri.encode(link)))).setup().get();
        web = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0));
        assertEquals(link, web.getLastLoadedUrl());
    }
}
