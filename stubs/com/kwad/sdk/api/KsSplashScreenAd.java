// Stand-in for the Kuaishou ad SDK's KsSplashScreenAd (com.kwad.sdk.api.KsSplashScreenAd). Not the real
// SDK: its fragment shows the ad's title on a plain background; the caller plays what the SDK reports
// (show start and end, skip, click, show error) through getInteractionListener().
package com.kwad.sdk.api;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class KsSplashScreenAd {
    private final KsAdRegistry.Ad ad;
    private SplashScreenAdInteractionListener listener;

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }

    KsSplashScreenAd(KsAdRegistry.Ad ad) {
        this.ad = ad;
    }

    public Fragment getFragment(SplashScreenAdInteractionListener listener) {
        this.listener = listener;
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putString("title", ad.title);
        fragment.setArguments(args);
        return fragment;
    }

    public SplashScreenAdInteractionListener getInteractionListener() {
        return listener;
    }

    /** The splash's plain view: the ad's title, white on dark blue, filling the container. */
    public static class SplashFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getArguments() == null ? "" : getArguments().getString("title"));
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(0x1a, 0x23, 0x7e));
            view.setGravity(Gravity.CENTER);
            return view;
        }
    }
}
