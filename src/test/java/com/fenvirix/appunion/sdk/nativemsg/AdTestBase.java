/*
 * Shared JUnit fixture for the self-rendered ad tests. Before each test it starts SdkServer, sets
 * the project id meta-data, creates the game activity, records every ShadowMediaPlayer created and
 * seeds DownLoader's folders with a stale file; after each test it stops the server. Subclasses
 * pass rec proxies as listeners, then wait on and inspect the recorded calls and the server's
 * request log with the helpers below.
 */
package com.fenvirix.appunion.sdk.nativemsg;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;
import testsupport.TestSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The game's activity, the SDK's server and recording listeners for the self-rendered ad tests. */
public abstract class AdTestBase {
    protected SdkServer server;
    protected Activity game;
    /**
     * Method names in call order, duplicates kept, so count can detect repeated callbacks.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * Holds only the latest arguments for each method name; an earlier call's arguments are
     * overwritten.
     */
    protected final Map<String, Object[]> args = new HashMap<>();
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = TestSettings.startServer();
        TestSettings.setMetaData("com.vigame.sdk.prjid", "b4prj");
        game = Robolectric.setupActivity(Activity.class);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // DownLoader makes its folders only on its first download in the process (and then empties them)
        for (File dir : new File[]{new File(game.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "videoDir"),
                new File(game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk")}) {
            dir.mkdirs();
            new File(dir, "old").createNewFile();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A listener of the type that records each call's method name and arguments. */
    @SuppressWarnings("unchecked")
    protected <T> T rec(Class<T> type) {
        // Object methods such as equals, hashCode and toString go to this plain object, so the
        // proxy works in collections and in log output instead of being recorded.
        Object self = new Object();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(self, a);
            }
            events.add(m.getName());
            args.put(m.getName(), a);
            // Boolean methods answer false because returning null for a primitive boolean would
            // throw on unboxing.
            return m.getReturnType() == boolean.class ? false : null;
        });
    }

    protected void awaitEvent(String name) throws Exception {
        TestSettings.await(() -> events.contains(name));
    }

    protected Object arg(String event) {
        // The first argument of the latest call; an event that was never seen throws
        // NullPointerException.
        return args.get(event)[0];
    }

    protected long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    /** Waits until the server received a request that starts with the text. */
    protected void awaitRequest(String start) throws Exception {
        // Prefix matching lets a caller ignore the query parameters that follow a path.
        TestSettings.await(() -> server.requests().stream().anyMatch(r -> r.startsWith(start)));
    }

    protected long requests(String start) {
        return server.requests().stream().filter(r -> r.startsWith(start)).count();
    }

    protected void show(View view) {
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(view);
    }

    protected static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The next activity the SDK started, created and resumed. */
    protected Activity startedActivity() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Fails the test unless the next activity the game started is VigameApiActivity.
        assertEquals(VigameApiActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VigameApiActivity.class, intent).setup().get();
    }
}
