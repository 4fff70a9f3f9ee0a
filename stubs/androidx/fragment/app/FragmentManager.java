/*
 * Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment), which the registries here do not serve.
 * Hands on to the platform's android.app.FragmentManager.
 */
package androidx.fragment.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
