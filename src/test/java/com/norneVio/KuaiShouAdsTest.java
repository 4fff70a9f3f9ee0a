/*
 * Checks the positions configured for the KsAdRegistry ads through ADNative. Each test registers
 * ad data per id and starts the game, so CoreNative loads every position. It then opens positions
 * and drives them through the interaction listener of the last ad loaded. The static GAME callback
 * records open results and clicks in EVENTS, and the latest status and error code per position in
 * STATUS and ERROR. The shared server serves the images and receives report requests. ready and
 * reload bring a position back to loaded between steps, and settle keeps a test from ending while
 * a load is pending.
 */
package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.sdk.api.KsAdRegistry;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.libVigame.VigameLoader;
import com.norneVio.ADAgents.KSSplashActivity;
import com.vigame.CoreNative;
import com.vigame.ad.ADNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import testsupport.TestSettings;

/** The Kuaishou ads of the shipped settings, asked through ADNative from the start, on the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KuaiShouAdsTest {
    /**
     * Ids SPLASH through VIDEO are consecutive, which the registration loop in start relies on;
     * each message position has an id of its own.
     */
    static final long SPLASH = 5001000001L, PLAQUE = 5001000002L, PLAQUE_VIDEO = 5001000003L, VIDEO = 5001000004L, MSG = 5001000005L,
            MSG_FULL = 5001000006L, MSG_NOBUTTON = 5001000007L;
    /**
     * Static because GAME is static and stays set between tests; start clears EVENTS, while STATUS
     * and ERROR keep the last value of every position seen in this process.
     */
    static final List<String> EVENTS = new ArrayList<>();
    static final Map<String, Integer> STATUS = new HashMap<>();
    static final Map<String, Integer> ERROR = new HashMap<>();
    /**
     * Open results are recorded as position, open and result, with the error code appended only
     * when the result is not 0, for example splash open 1 7.
     */
    static final ADManager.AdParamCallback GAME = new ADManager.AdParamCallback() {
        @Override
        public void onStatusChanged(ADParam p, int status) {
            STATUS.put(p.getPositionName(), status);
            ERROR.put(p.getPositionName(), p.getErrorCode());
        }

        @Override
        public void onRequestAddGameCoin(ADParam p, int i, int i1, String s) {
        }

        @Override
        public void onClicked(ADParam p) {
            EVENTS.add(p.getPositionName() + " clicked");
        }

        @Override
        public void onOpenResult(ADParam p, int result) {
            EVENTS.add(p.getPositionName() + " open " + result + (result == 0 ? "" : " " + p.getErrorCode()));
        }
    };
    /**
     * Started by the first test and reused by the later ones.
     */
    static SdkServer server;
    Activity activity;

    static KsAdRegistry.Ad ad(int material, String... images) {
        // Every ad shares title, description, icon URL and the action text Get; only material and
        // image URLs vary.
        KsAdRegistry.Ad ad = new KsAdRegistry.Ad("Title", "Desc", server.url() + "/files/ks_icon.png", material, images);
        ad.actionDescription = "Get";
        return ad;
    }

    @Before
    public void start() throws Exception {
        if (server == null) {
            server = TestSettings.startServer();
        }
        TestSettings.setMetaData("com.vigame.sdk.server", server.url());
        String img = server.url() + "/files/ks_img.png";
        // Splash, plaque, plaque video and video get material 0 with no images; the message ids
        // get materials 2, 3 and 1 with one, two and one image.
        for (long id = SPLASH; id <= VIDEO; id++) {
            KsAdRegistry.register(id, ad(0));
        }
        KsAdRegistry.register(MSG, ad(2, img));
        KsAdRegistry.register(MSG_FULL, ad(3, img, img));
        KsAdRegistry.register(MSG_NOBUTTON, ad(1, img));
        // The callback is set before the start, so the statuses of the start's loads reach STATUS.
        ADNative.setAdResultCallback(GAME);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VigameLoader.activityOnCreate(activity);
        VigameLoader.setCurrentActivity(activity);
        CoreNative.init();
        // Cleared after the start, so a test sees only the events of its own steps.
        EVENTS.clear();
    }

    /** Robolectric drops what is left on the main looper at a test's end: let every load answer first. */
    @After
    public void settle() throws Exception {
        // natVideo is left out because its status stays ADStatus_Loading, as the last test shows.
        TestSettings.await(() -> STATUS.keySet().stream().noneMatch(pos -> !pos.equals("natVideo") && loading(pos)));
    }

    static boolean loading(String pos) {
        // Comparing through Integer.valueOf handles a position that never reported: a null status
        // counts as not loading.
        return Integer.valueOf(ADParam.ADStatus_Loading).equals(STATUS.get(pos));
    }

    /** Has the core load a position again: a message ad once closed, any position once it fails to open. */
    static void reload(String pos) throws Exception {
        // A ready message ad loads again once closed, and a position that is not ready loads again
        // after a failed open; the close or open events are dropped afterwards.
        if (ADNative.isAdReady(pos)) {
            ADNative.closeAd(pos);
        } else {
            ADNative.openAd(pos);
        }
        TestSettings.await(() -> !loading(pos));
        EVENTS.clear();
    }

    static void ready(String pos) throws Exception {
        if (!ADNative.isAdReady(pos)) {
            reload(pos);
        }
        // The position name is the assertion's message, so a failure names the position.
        assertTrue(pos, ADNative.isAdReady(pos));
        EVENTS.clear();
    }

    /** The view the core shows over the activity (the only one, all message ads share the key "msg"). */
    View shown() {
        // The overlay is the last child of the content view; null means it holds no shown view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return overlay.getChildCount() == 0 ? null : overlay.getChildAt(0);
    }

    <T extends View> T find(View root, String id) {
        // Ids are looked up by name at run time from the activity package's resources.
        return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void startLoadsEveryShippedPosition() throws Exception {
        // Waits for each start load to settle first, so a pending load is not taken for a failure.
        for (String pos : new String[]{"splash", "plaque", "plaqueVideo", "video", "msg", "msg_fullscreen", "msg_nobutton"}) {
            TestSettings.await(() -> !loading(pos));
            ready(pos); // loaded by the start, or again if an earlier test of this process left it failed
        }
        // banner has no ready ad after the start.
        assertFalse(ADNative.isAdReady("banner"));
    }

    KSSplashActivity openSplash() throws Exception {
        ready("splash");
        ADNative.openAd("splash");
        // openAd starts KSSplashActivity; Robolectric only records the intent, so the activity is
        // built from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(KSSplashActivity.class, intent).setup().get();
    }

    @Test
    public void splashShowsInItsActivityAndClosesAtTheEnd() throws Exception {
        KSSplashActivity splash = openSplash();
        // The splash view is placed as the single child of the fragment container.
        ViewGroup container = splash.findViewById(com.kwad.sdk.R.id.splash_fragment_container);
        assertEquals(1, container.getChildCount());
        KsSplashScreenAd.SplashScreenAdInteractionListener sdk = KsAdRegistry.<KsSplashScreenAd>last(SPLASH).getInteractionListener();
        sdk.onAdShowStart();
        sdk.onAdClicked();
        sdk.onAdShowEnd();
        assertTrue(splash.isFinishing());
        // The show start gives open 0 and the click is reported; the show end adds no event but
        // finishes the activity, and the splash becomes ready again.
        assertEquals(Arrays.asList("splash open 0", "splash clicked"), EVENTS);
        TestSettings.await(() -> ADNative.isAdReady("splash"));

        splash = openSplash();
        // Skipping also finishes the splash.
        KsAdRegistry.<KsSplashScreenAd>last(SPLASH).getInteractionListener().onSkippedAd();
        assertTrue(splash.isFinishing());
        TestSettings.await(() -> ADNative.isAdReady("splash"));

        splash = openSplash();
        KsAdRegistry.<KsSplashScreenAd>last(SPLASH).getInteractionListener().onAdShowError(7, "broken");
        assertTrue(splash.isFinishing());
        // A show error reports open result 1 with the code 7 given to onAdShowError as the error
        // code.
        assertEquals(Arrays.asList("splash open 1 7"), EVENTS);
    }

    @Test
    public void splashWithoutDataFailsToLoad() throws Exception {
        KsAdRegistry.Ad none = ad(0);
        none.count = 0;
        openSplash();
        // Registered after the open, so only the reload after the skip receives the entry without
        // data and fails with Error_Load_No_Data.
        KsAdRegistry.register(SPLASH, none);
        KsAdRegistry.<KsSplashScreenAd>last(SPLASH).getInteractionListener().onSkippedAd();
        TestSettings.await(() -> !loading("splash"));
        assertEquals(ADParam.ADStatus_LoadFail, (int) STATUS.get("splash"));
        assertEquals(ADError.Error_Load_No_Data, (int) ERROR.get("splash"));
    }

    @Test
    public void plaqueAndPlaqueVideoPlayTheFullScreenVideo() throws Exception {
        ready("plaque");
        ADNative.openAd("plaque");
        KsFullScreenVideoAd ad = KsAdRegistry.last(PLAQUE);
        // The full-screen video is shown on the game activity itself.
        assertSame(activity, ad.getShownActivity());
        ad.getInteractionListener().onVideoPlayStart();
        ad.getInteractionListener().onAdClicked();
        // The start of play and the click are reported; dismissing adds no event.
        ad.getInteractionListener().onPageDismiss();
        assertEquals(Arrays.asList("plaque open 0", "plaque clicked"), EVENTS);
        TestSettings.await(() -> ADNative.isAdReady("plaque"));
        ready("plaqueVideo");
        ADNative.openAd("plaqueVideo");
        // A play error reports open result 1 with the first of the two codes, 3, as the error
        // code.
        KsAdRegistry.<KsFullScreenVideoAd>last(PLAQUE_VIDEO).getInteractionListener().onVideoPlayError(3, 9);
        assertEquals(Arrays.asList("plaqueVideo open 1 3"), EVENTS);
    }

    @Test
    public void plaqueNotEnabledFailsToOpenAndEmptyAnswerIsReported() throws Exception {
        ready("plaqueVideo");
        KsAdRegistry.Ad none = ad(0);
        none.count = 0;
        KsAdRegistry.register(PLAQUE_VIDEO, none);
        // Disabling the loaded ad makes the open fail at once with Error_Open_No_Data, and the
        // reload that follows receives the empty entry.
        KsAdRegistry.<KsFullScreenVideoAd>last(PLAQUE_VIDEO).setAdEnable(false);
        ADNative.openAd("plaqueVideo");
        assertEquals(Arrays.asList("plaqueVideo open 1 " + ADError.Error_Open_No_Data), EVENTS);
        TestSettings.await(() -> !loading("plaqueVideo"));
        assertEquals(ADError.Error_Load_No_Data, (int) ERROR.get("plaqueVideo"));
        // The failed load is also sent to the server as an ad event for plaqueVideo with
        // eventStatus=3.
        TestSettings.await(() -> server.requests().stream().anyMatch(r -> r.startsWith("/tj?")
                && r.contains("event=ad") && r.contains("position=plaqueVideo") && r.contains("eventStatus=3")));
    }

    @Test
    public void rewardVideoSucceedsOnlyWhenRewarded() throws Exception {
        ready("video");
        ADNative.openAd("video");
        KsRewardVideoAd ad = KsAdRegistry.last(VIDEO);
        assertSame(activity, ad.getShownActivity());
        // onRewardVerify before the dismiss makes the open a success; a dismiss without it reports
        // Error_Open_RewardVideo_Not_Rewarded.
        ad.getInteractionListener().onRewardVerify();
        ad.getInteractionListener().onPageDismiss();
        assertEquals(Arrays.asList("video open 0"), EVENTS);

        ready("video");
        ADNative.openAd("video");
        KsAdRegistry.<KsRewardVideoAd>last(VIDEO).getInteractionListener().onPageDismiss();
        assertEquals(Arrays.asList("video open 1 " + ADError.Error_Open_RewardVideo_Not_Rewarded), EVENTS);
    }

    @Test
    public void msgSingleImageIsPlacedAtTheRectAndClosedByItsButton() throws Exception {
        ready("msg");
        // The rect's width 720 and left 10 are kept by the single-image view, but its height 723
        // and top 910 do not follow the rect's 400 and 1000.
        ADNative.openAd("msg", 720, 400, 10, 1000, 1);
        View view = shown();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(720, 723, 10, 910), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        assertEquals("Title", this.<TextView>find(view, "tv_tittle").getText().toString());
        assertEquals("Get", this.<TextView>find(view, "tv_action").getText().toString());
        assertNotNull(this.<ImageView>find(view, "img_big").getDrawable());
        // Clicking the title counts as an ad click, and the close button removes the view.
        find(view, "tv_tittle").performClick();
        find(view, "close").performClick();
        assertNull(shown());
        assertEquals(Arrays.asList("msg open 0", "msg clicked"), EVENTS);
        TestSettings.await(() -> ADNative.isAdReady("msg"));

        ADNative.openAd("msg"); // no rect: sized from the screen width
        // Without a rect the sizes depend on the screen, so only that they are positive is
        // checked.
        assertTrue(find(shown(), "tv_desc").getLayoutParams().height > 0);
        assertTrue(this.<TextView>find(shown(), "tv_tittle").getTextSize() > 0);
    }

    @Test
    public void msgFullScreenShowsAnImageGroupAndIgnoresTheRect() throws Exception {
        ready("msg_fullscreen");
        // The same rect is passed but ignored: the view fills its parent.
        ADNative.openAd("msg_fullscreen", 720, 400, 10, 1000, 1);
        View view = shown();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        // The third child of media_container holds the group's two images.
        ViewGroup group = (ViewGroup) this.<ViewGroup>find(view, "media_container").getChildAt(2);
        assertEquals(2, group.getChildCount());
        find(view, "img_close").performClick();
        assertNull(shown());
        // Closing starts the next load at once, so the status is Loading right after.
        assertEquals(ADParam.ADStatus_Loading, (int) STATUS.get("msg_fullscreen"));
    }

    @Test
    public void msgNoButtonShowsTheVideoAndIsClosedByTheGame() throws Exception {
        ready("msg_nobutton");
        ADNative.openAd("msg_nobutton", 720, 400, 10, 1000, 1);
        View view = shown();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Here width, left and top follow the rect as passed, 720, 10 and 1000, while the height
        // is 540, not 400.
        assertEquals(Arrays.asList(720, 540, 10, 1000), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        assertEquals(2, this.<ViewGroup>find(view, "media_container").getChildCount());
        // The button container is 90 px high with this rect.
        assertEquals(90, find(view, "flButtonContainer").getLayoutParams().height);
        // The game closes this ad through ADNative; only the open is reported, with no close
        // event.
        ADNative.closeAd("msg_nobutton");
        assertNull(shown());
        assertEquals(Arrays.asList("msg_nobutton open 0"), EVENTS);

        ready("msg_nobutton");
        ADNative.openAd("msg_nobutton"); // no rect: sized from the screen width
        assertTrue(find(shown(), "flButtonContainer").getLayoutParams().height > 0);
        assertTrue(this.<TextView>find(shown(), "tv_btn").getTextSize() > 0);
    }

    @Test
    public void msgLoadFailsOnUnknownMaterialMissingOrBrokenImageAndNoData() throws Exception {
        // Each case registers data for MSG and reloads. Material 4 is an unknown type. Material 2
        // without images, and material 3 with an empty second URL, have empty image URLs. A URL
        // the server cannot serve fails the image load, and an entry with count 0 has no data.
        KsAdRegistry.Ad none = ad(2);
        none.count = 0;
        String img = server.url() + "/files/ks_img.png";
        Object[][] cases = {{ad(4), ADError.Error_Unknown_Type}, {ad(2), ADError.Error_Img_Url_is_Empty},
                {ad(3, img, ""), ADError.Error_Img_Url_is_Empty},
                {ad(2, server.url() + "/files/ks_none.png"), ADError.Error_Img_Load_Failed}, {none, ADError.Error_Load_No_Data}};
        for (Object[] c : cases) {
            KsAdRegistry.register(MSG, (KsAdRegistry.Ad) c[0]);
            reload("msg");
            // Every case ends in LoadFail with its own error code and leaves msg not ready, so
            // reload takes the open path for the next case.
            assertEquals(ADParam.ADStatus_LoadFail, (int) STATUS.get("msg"));
            assertEquals(c[1], ERROR.get("msg"));
            assertFalse(ADNative.isAdReady("msg"));
        }
    }

    @Test
    public void unknownTypeFailsToLoadAndNatVideoDoesNothing() throws Exception {
        // The banner status is already LoadFail right after the open, without any wait.
        ADNative.openAd("banner");
        assertEquals(ADParam.ADStatus_LoadFail, (int) STATUS.get("banner"));
        // natVideo neither loads nor fails: its status stays Loading and it never becomes ready.
        ADNative.openAd("natVideo");
        TestSettings.await(() -> true);
        assertEquals(ADParam.ADStatus_Loading, (int) STATUS.get("natVideo"));
        assertFalse(ADNative.isAdReady("natVideo"));
        // Both opens fail with Error_Open_Not_Ready, recorded in call order.
        assertEquals(Arrays.asList("banner open 1 " + ADError.Error_Open_Not_Ready, "natVideo open 1 " + ADError.Error_Open_Not_Ready), EVENTS);
    }
}
