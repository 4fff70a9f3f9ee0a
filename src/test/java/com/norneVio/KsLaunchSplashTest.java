/*
 * Checks the launch splash opened by the game's start. With ad id 5001000010 registered in
 * KsAdRegistry, starting the game and draining the main looper starts KSSplashActivity without an
 * adparam extra. The status callback set on ADNative records position and status, and the test
 * drives the splash through the interaction listener of the last ad loaded for that id. It then
 * reopens the splash through KuaiShouAdapter.openSplash by its ids. There it checks that a show
 * error also closes the splash and that an empty registry entry ends in a load failure.
 */
package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kwad.sdk.api.KsAdRegistry;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.libVigame.VigameLoader;
import com.norneVio.ADAgents.KSSplashActivity;
import com.norneVio.adapter.KuaiShouAdapter;
import com.vigame.CoreNative;
import com.vigame.ad.ADNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The launch splash of the shipped settings, opened by the first start of the process. */
@RunWith(RobolectricTestRunner.class)
public class KsLaunchSplashTest {

    @Test
    public void launchSplashEndIsReportedToTheGame() {
        final List<String> statuses = new ArrayList<>();
        // Registers the ad data the splash load receives for this id.
        KsAdRegistry.register(5001000010L, new KsAdRegistry.Ad("Launch", "", "", 0));
        ADNative.setAdResultCallback(new ADManager.AdParamCallback() {
            @Override
            public void onStatusChanged(ADParam p, int status) {
                // Only status changes are recorded, as position and status, for example
                // launchSplash with ADStatus_Closed.
                statuses.add(p.getPositionName() + " " + status);
            }

            @Override
            public void onRequestAddGameCoin(ADParam p, int i, int i1, String s) {
            }

            @Override
            public void onClicked(ADParam p) {
            }

            @Override
            public void onOpenResult(ADParam p, int result) {
            }
        });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VigameLoader.activityOnCreate(game);
        VigameLoader.setCurrentActivity(game);
        CoreNative.init();
        // Draining the main looper lets the start finish opening the splash before the started
        // intent is read.
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(KSSplashActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("adparam"));
        // Robolectric only records started intents, so the splash activity is built from the
        // intent by hand.
        KSSplashActivity splash = Robolectric.buildActivity(KSSplashActivity.class, intent).setup().get();
        // The end of the show finishes the activity and reports launchSplash as closed.
        KsAdRegistry.<KsSplashScreenAd>last(5001000010L).getInteractionListener().onAdShowEnd();
        assertTrue(splash.isFinishing());
        assertTrue(statuses.contains("launchSplash " + ADParam.ADStatus_Closed));

        // Opened again by its ids: a show error, and then a load that finds no ad, end it too.
        statuses.clear();
        // Opening by the same ids reports under the launchSplash position again, as its statuses
        // show.
        new KuaiShouAdapter().openSplash("5001000010", "500100", "", "");
        ShadowLooper.idleMainLooper();
        splash = Robolectric.buildActivity(KSSplashActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // A show error finishes the splash and reports closed as well.
        KsAdRegistry.<KsSplashScreenAd>last(5001000010L).getInteractionListener().onAdShowError(1, "broken");
        assertTrue(splash.isFinishing());
        assertTrue(statuses.contains("launchSplash " + ADParam.ADStatus_Closed));
        // With no ad registered for the id, the next load finds none and the position reports
        // ADStatus_LoadFail instead of opening.
        KsAdRegistry.register(5001000010L, null);
        new KuaiShouAdapter().openSplash("5001000010", "500100", "", "");
        ShadowLooper.idleMainLooper();
        assertTrue(statuses.contains("launchSplash " + ADParam.ADStatus_LoadFail));
    }
}
