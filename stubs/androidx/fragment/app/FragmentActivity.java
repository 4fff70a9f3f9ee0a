/*
 * Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment), which the registries here do not serve.
 * Only the member the SDK calls: getSupportFragmentManager hands on to the platform's fragment manager.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // New wrapper per call, unlike AndroidX.
        return new FragmentManager(getFragmentManager());
    }
}
