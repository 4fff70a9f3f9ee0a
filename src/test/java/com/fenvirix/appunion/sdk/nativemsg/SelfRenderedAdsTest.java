/*
 * Drives the SDK's self-rendered banner, icon, interstitial, interstitial video and reward video
 * ads the way a game calls them. It checks the listener events, the views built from each
 * placement's data and the report requests sent to the server. Each test creates an ad for a
 * placement id and loads it with a listener from rec. It then waits for the load event and
 * inspects its argument, or the dialog or activity the ad opens. Video length and preparation are
 * set per test through ShadowMediaPlayer's media info provider before the ad is loaded.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draraLia.API.R;
import com.fenvirix.appunion.sdk.VigameUtils;
import com.fenvirix.appunion.sdk.nativemsg.banner.BannerAd;
import com.fenvirix.appunion.sdk.nativemsg.icon.IconAd;
import com.fenvirix.appunion.sdk.nativemsg.plaque.Interstitial;
import com.fenvirix.appunion.sdk.nativemsg.plaque.InterstitialVideo;
import com.fenvirix.appunion.sdk.nativemsg.video.RewardVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;

import testsupport.TestSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-rendered ads from the SDK's server, as a game uses them. */
@RunWith(RobolectricTestRunner.class)
public class SelfRenderedAdsTest extends AdTestBase {

    /**
     * Reads the text of the TextView with this id under root; a missing id or a view of another
     * type fails the test with an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * True only when the ImageView holds a BitmapDrawable, so an image view left empty or holding
     * another kind of drawable counts as not loaded.
     */
    private static boolean hasImage(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void bannerLoadsShowsReportsAndCloses() throws Exception {
        // The banner listener's onBannerLoaded hands over the built view; its title, description,
        // icon and logo come from the b4_banner placement's data.
        new BannerAd(game, "b4_banner").loadAd(rec(BannerAd.BannerListener.class));
        awaitEvent("onBannerLoaded");
        View banner = (View) arg("onBannerLoaded");
        assertEquals("B4 title", text(banner, R.id.tv_tittle));
        assertEquals("B4 desc", text(banner, R.id.tv_desc));
        assertTrue(hasImage(banner, R.id.img_icon) && hasImage(banner, R.id.img_logo));

        // Once shown, the banner fires onBannerShow and sends a show report; the test names the
        // request only up to t=, whose value it leaves open.
        show(banner);
        awaitEvent("onBannerShow");
        awaitRequest("/report/show?id=b1&pid=b4prj&t=");
        // A click anywhere on the banner root is counted once and sends a click report for the
        // same id and pid.
        banner.performClick();
        assertEquals(1, count("onBannerClicked"));
        awaitRequest("/report/click?id=b1&pid=b4prj&t=");

        // The close image both fires onBannerClose and detaches the banner from its parent, so a
        // closed banner leaves no view behind.
        banner.findViewById(R.id.img_close).performClick();
        assertEquals(1, count("onBannerClose"));
        assertNull(banner.getParent());
    }

    /**
     * Waits for the generic onAdLoadFail event and returns its message; the name is removed first
     * so the next awaitFail in the same test does not find this failure already recorded.
     */
    private String awaitFail() throws Exception {
        awaitEvent("onAdLoadFail");
        events.remove("onAdLoadFail");
        return (String) arg("onAdLoadFail");
    }

    /**
     * Each case picks a placement whose data breaks a different rule: b4_plaque is not a banner,
     * b4_empty lists no ad, b4_plaque_bare lacks the picture URL and b4_none answers with HTTP
     * 404. The banner reports through onBannerLoadFail, the other kinds through onAdLoadFail.
     */
    @Test
    public void loadFailsOnWrongTypeEmptyListMissingImageAndErrorCode() throws Exception {
        new BannerAd(game, "b4_plaque").loadAd(rec(BannerAd.BannerListener.class));
        awaitEvent("onBannerLoadFail");
        assertEquals("PlacementId is not banner type", arg("onBannerLoadFail"));
        new IconAd(game, "b4_empty").loadAd(rec(IconAd.IconListener.class));
        assertEquals("No ad", awaitFail());
        new Interstitial(game, "b4_plaque_bare").loadAd(rec(Interstitial.InterstitialLoadListener.class));
        assertEquals("Picture url is null", awaitFail());
        new InterstitialVideo(game, "b4_none").loadAd(rec(InterstitialVideo.InterstitialVideoLoadListener.class));
        // Only the end of the message is fixed; any text before the status code is accepted.
        assertTrue(awaitFail().endsWith("Error code 404"));
    }

    @Test
    public void iconShowsImageOrMiniVideo() throws Exception {
        IconAd icon = new IconAd(game, "b4_icon");
        icon.loadAd(rec(IconAd.IconListener.class));
        awaitEvent("onAdLoaded");
        FrameLayout root = (FrameLayout) arg("onAdLoaded");
        // The image icon puts an ImageView holding the downloaded bitmap as the root's first
        // child.
        assertTrue(((ImageView) root.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        show(root);
        awaitEvent("onAdShow");
        awaitRequest("/report/show?id=i1");

        // A 1000 ms video with no preparation delay, so the player prepares at once and the icon
        // shows a MediaView instead of the image.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        // Cleared so the second icon's onAdLoaded is not matched by the image icon's earlier one.
        events.clear();
        new IconAd(game, "b4_minivideo").loadAd(rec(IconAd.IconListener.class));
        awaitEvent("onAdLoaded");
        assertTrue(((FrameLayout) arg("onAdLoaded")).getChildAt(0) instanceof MediaView);
    }

    @Test
    public void miniVideoThatFailsFallsBackToIconImage() throws Exception {
        // A preparation delay of -1 keeps the shadow player in PREPARING until the test acts, so
        // the error can be injected while it prepares.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, -1));
        new IconAd(game, "b4_minivideo").loadAd(rec(IconAd.IconListener.class));
        // the player reports an error while it prepares the downloaded video
        TestSettings.await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.PREPARING);
        // An error from the player makes the icon fall back to its image: the load still succeeds,
        // with an ImageView as first child.
        players.get(0).invokeErrorListener(1, 0);
        awaitEvent("onAdLoaded");
        assertTrue(((FrameLayout) arg("onAdLoaded")).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void plaqueShowsInDialogSizedFromBigImageAndCloses() throws Exception {
        Interstitial plaque = new Interstitial(game, "b4_plaque");
        plaque.loadAd(rec(Interstitial.InterstitialLoadListener.class));
        awaitEvent("onAdLoaded");
        plaque.showAd(game, rec(Interstitial.InterstitialOpenListener.class));
        // showAd opens a Dialog, and ShadowDialog.getLatestDialog returns the last one created,
        // which is the plaque's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        awaitEvent("onAdShow");
        // The plaque's layout is the first child of the dialog's content frame, and its layout
        // params carry the computed size.
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("B4 title", text(root, R.id.tv_tittle));
        assertTrue(hasImage(root, R.id.img_big));
        // The big image is set by the time the dialog shows, but the icon may arrive later, so it
        // is polled for.
        TestSettings.await(() -> hasImage(root, R.id.img_icon));
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        // Width is nine tenths of the shorter screen side: a 400 px short side gives 360. Height
        // adds 54 dp to the 8x6 big image scaled to that width, 360 * 6 / 8 = 270 px.
        int width = Math.min(dm.widthPixels, dm.heightPixels) * 9 / 10;
        assertEquals(width, root.getLayoutParams().width);
        // the big image is 8x6
        assertEquals(VigameUtils.dip2px(game, 54) + width * 6 / 8, root.getLayoutParams().height);

        // Closing hides the dialog and reports onAdClose once; the loaded ad stays usable, as the
        // second showAd shows.
        root.findViewById(R.id.img_close).performClick();
        assertEquals(1, count("onAdClose"));
        assertTrue(!dialog.isShowing());

        plaque.showAd(game, rec(Interstitial.InterstitialOpenListener.class)); // shown again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void plaqueVideoPlaysInApiActivityWithCountdownSoundAndDownloadButton() throws Exception {
        // A 3000 ms video; the interstitial video opens its own activity, and its player is
        // already started when onAdShow arrives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
        InterstitialVideo ad = new InterstitialVideo(game, "b4_plaquevideo");
        ad.loadAd(rec(InterstitialVideo.InterstitialVideoLoadListener.class));
        awaitEvent("onAdLoaded");
        ad.showInterstitial(rec(InterstitialVideo.InterstitialVideoOpenListener.class));
        Activity page = startedActivity();
        awaitEvent("onAdShow");
        TextView button = page.findViewById(R.id.tv_btn);
        assertEquals("下载", button.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // The sound toggle swaps the left volume between v and 1 - v: a player at 1.0 drops to
        // 0.0.
        float volume = players.get(0).getLeftVolume();
        page.findViewById(R.id.voice_selector).performClick();
        assertEquals(1 - volume, players.get(0).getLeftVolume(), 0);

        View close = page.findViewById(R.id.img_close);
        assertEquals(View.GONE, close.getVisibility());
        // The close button stays hidden during the countdown. After 5.1 s of main-looper time the
        // countdown view is gone and close is shown, though the video itself lasts 3 s.
        shadowOf(page.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(View.GONE, page.findViewById(R.id.countDownView).getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        // Close reports onAdClose once and finishes the activity.
        close.performClick();
        assertEquals(1, count("onAdClose"));
        assertTrue(page.isFinishing());

        events.clear();
        ad = new InterstitialVideo(game, "b4_plaquevideo_short"); // a one-character button text
        ad.loadAd(rec(InterstitialVideo.InterstitialVideoLoadListener.class));
        awaitEvent("onAdLoaded");
        ad.showInterstitial(rec(InterstitialVideo.InterstitialVideoOpenListener.class));
        // The short placement's one-character text is shown as it stands.
        assertEquals("载", text(startedActivity().getWindow().getDecorView(), R.id.tv_btn));
    }

    @Test
    public void rewardVideoCountsDownVideoLengthAndReportsFinish() throws Exception {
        // The reward video's countdown follows this 2000 ms length rather than a fixed time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
        RewardVideo ad = new RewardVideo(game, "b4_video");
        ad.loadAd(rec(RewardVideo.RewardVideoListener.class));
        awaitEvent("onAdLoaded");
        ad.showAd(rec(RewardVideo.RewardVideoOpenListener.class));
        Activity page = startedActivity();
        awaitEvent("onVideoShow");
        assertEquals("打开", text(page.getWindow().getDecorView(), R.id.tv_btn));
        // no icon URL: the logo stands in
        assertTrue(hasImage(page.getWindow().getDecorView(), R.id.img_icon));

        View close = page.findViewById(R.id.img_close);
        // At 1.9 s of main-looper time the video has not ended: close is still hidden and no
        // finish is recorded.
        shadowOf(page.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, close.getVisibility());
        assertTrue(!events.contains("onVideoFinished"));
        // Another 0.4 s, 2.3 s in all, passes the 2 s length, so onVideoFinished is recorded and
        // close becomes visible.
        shadowOf(page.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(events.contains("onVideoFinished"));
        awaitEvent("onVideoStart");
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertEquals(1, count("onAdClose"));
        assertTrue(page.isFinishing());

        events.clear();
        ad = new RewardVideo(game, "b4_video_short"); // an empty button text
        ad.loadAd(rec(RewardVideo.RewardVideoListener.class));
        awaitEvent("onAdLoaded");
        ad.showAd(rec(RewardVideo.RewardVideoOpenListener.class));
        // An empty action text leaves the button blank rather than falling back to a default.
        assertEquals("", text(startedActivity().getWindow().getDecorView(), R.id.tv_btn));
    }
}
