package testsupport;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

/** Shared test helpers: the host app's meta-data settings, the SDK's server stand-in, waiting for threads. */
public final class TestSettings {
    private TestSettings() {
    }

    /** Puts one host-app meta-data value on the application's ApplicationInfo (as the host's manifest would). */
    public static void setMetaData(String key, String value) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        // Both the package manager's record and the context's own ApplicationInfo get the value,
        // so a read through either finds it.
        ApplicationInfo[] infos = {info.applicationInfo, RuntimeEnvironment.getApplication().getApplicationInfo()};
        for (ApplicationInfo ai : infos) {
            // metaData stays null until a first value is put.
            if (ai.metaData == null) {
                ai.metaData = new Bundle();
            }
            ai.metaData.putString(key, value);
        }
    }

    /** Starts the server stand-in on a free loopback port with the test data, and points the SDK at it. */
    public static SdkServer startServer() throws Exception {
        SdkServer server = new SdkServer(new File("src/test/resources/sdkserver"));
        // Port 0 takes any free port, so the URL is read only after start.
        server.start(0);
        setMetaData("com.vigame.sdk.server", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds (background threads post back to it), at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            // Runs what background threads posted to the main thread; the sleep gives them time to
            // post more.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Runs what was posted while the condition became true.
        ShadowLooper.idleMainLooper();
    }
}
