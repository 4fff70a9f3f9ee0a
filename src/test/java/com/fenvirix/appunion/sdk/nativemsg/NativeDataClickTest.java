/*
 * Robolectric tests, on the AdTestBase fixture, of what NativeData does when clicked and when
 * shown. clickEffect turns the next activity the game started into one comparable string, and
 * opens VigameApiActivity to read its WebView's URL, so the eight ads of placement b4_clicks can
 * be checked in order against their expected actions. The second test re-attaches and
 * double-clicks an ad's view, then counts the listener calls and the server's report requests.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drameVio.WbLuckyDrawWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** NativeData's click actions and its show and click reports. */
@RunWith(RobolectricTestRunner.class)
public class NativeDataClickTest extends AdTestBase {

    @SuppressWarnings("unchecked")
    private List<NativeData> load(String placement, int num) throws Exception {
        // The recording listener's loadSuccess argument is the ad list, and it is awaited because
        // loading is asynchronous.
        new NativeAd(game, placement).loadAd(num, rec(NativeAd.NativeAdLoadListener.class));
        awaitEvent("loadSuccess");
        return (List<NativeData>) arg("loadSuccess");
    }

    /** What a click started: an app, a web page in VigameApiActivity, another activity or a view intent. */
    private String clickEffect(NativeData ad) {
        ad.customClickAd();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // No started activity means the click had no visible effect, as expected for ad 3.
        if (intent == null) {
            return null;
        }
        // An implicit intent has no component, so it is described by its action, data and target
        // package.
        if (intent.getComponent() == null) {
            return intent.getAction() + " " + intent.getData() + " " + intent.getPackage();
        }
        if (!intent.getComponent().getClassName().equals(VigameApiActivity.class.getName())) {
            return intent.getComponent().getClassName();
        }
        // The web page activity is created and set up to learn which URL its WebView loaded.
        Activity page = Robolectric.buildActivity(VigameApiActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) content(page)).getChildAt(0);
        return "web " + shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void eachClickTypeDoesItsAction() throws Exception {
        // Registers a launcher activity for the package, so ads that open an installed app find
        // com.example.b4app.Main.
        ComponentName app = new ComponentName("com.example.b4app", "com.example.b4app.Main");
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app, launcher);
        // the draw page's entry keeps the first context it was given
        ReflectionHelpers.setStaticField(WbLuckyDrawWeb.class, "instance", null);

        // Eight ads are clicked in list order, and each click's started activity is consumed
        // before the next click.
        List<NativeData> ads = load("b4_clicks", 8);
        String[] effects = new String[8];
        for (int i = 0; i < 8; i++) {
            effects[i] = clickEffect(ads.get(i));
        }
        String web = "web " + server.url() + "/draw";
        assertEquals(Arrays.asList(
                "com.example.b4app.Main", // 1: installed, opened
                web, // 2
                null, // 3: WeChat is not installed
                "android.intent.action.VIEW market://details?id=com.example.b4game com.example.store", // 4
                "com.example.b4app.Main", // 5
                "android.intent.action.VIEW b4game://open null", // 6
                "com.drameVio.WbWebDrawActivity", // 7
                web), // 8: no store for the params, the web page
                Arrays.asList(effects));
    }

    @Test
    public void showAndClickAreReportedOnce() throws Exception {
        NativeData ad = load("b4_banner", 1).get(0);
        FrameLayout view = new FrameLayout(game);
        ad.registerView(view, rec(NativeAd.NativeAdInteractionListener.class));
        show(view);
        awaitEvent("onShow");
        // Removing and re-adding the view detaches and re-attaches it, which must not count a
        // second show.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
        parent.addView(view);
        // Runs the pending main-looper tasks so that any second show would be posted before the
        // counts are taken.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        view.performClick();
        // Both clicks reach the listener, while the server is expected to get one click report.
        assertEquals(2, count("onClick"));
        awaitRequest("/report/click?id=b1");
        // After the first click report arrives, the pause lets any duplicate report reach the
        // server before the counts are taken.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("onShow"));
        assertEquals(1, requests("/report/show"));
        assertEquals(1, requests("/report/click"));
    }
}
