/*
 * Stand-in for androidx.fragment.app.Fragment (AndroidX Fragment), which the registries here do not serve.
 * It is the platform's android.app.Fragment, so the platform's fragment manager shows it.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
