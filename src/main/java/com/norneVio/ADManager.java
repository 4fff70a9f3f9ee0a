/*
 * Reads the ad settings from an asset, builds the adapters and positions, and tracks each position
 * through load, open and close. init creates each adapter by class name and has it set up its SDK.
 * A position loads once both its adapter has called onInitFinish and the positions are known,
 * whichever happens second. Adapters report back through ADParam methods, which reach onStatus,
 * onOpenResult and onClicked by id; each status change and open result goes to every registered
 * callback. A closed position, or one that failed to open, loads again by itself.
 */
package com.norneVio;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.libVigame.VigameLog;
import com.vigame.tj.TJNative;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ad core: creates the adapters and positions of assets/ad_config.json, loads each position,
 * opens and closes them for the game, shows the adapters' views over the current activity and
 * tells the callbacks every result.
 */
public class ADManager {

    public interface AdParamCallback {
        void onStatusChanged(ADParam adParam, int status);

        void onRequestAddGameCoin(ADParam adParam, int i, int i1, String s);

        void onClicked(ADParam adParam);

        /**
         * result 0: opened, 1: failed (the code and message stay on the param).
         */
        void onOpenResult(ADParam adParam, int result);
    }

    private static final String TAG = "ADManager";
    private static final String CONFIG = "ad_config.json";
    private static ADManager instance;

    private final Map<String, BaseAdapter> adapters = new LinkedHashMap<String, BaseAdapter>();
    /**
     * Names of adapters that called onInitFinish; init checks it after reading the positions, to
     * load for adapters that finished early.
     */
    private final Set<String> readyAdapters = new HashSet<String>();
    private final Map<String, ADParam> positions = new LinkedHashMap<String, ADParam>();
    /**
     * The same positions keyed by id, for results routed back from ADParam and its copies.
     */
    private final SparseArray<ADParam> params = new SparseArray<ADParam>();
    private final List<AdParamCallback> callbacks = new ArrayList<AdParamCallback>();
    private final Map<String, View> views = new HashMap<String, View>();
    private Activity mActivity;
    private FrameLayout mContainer;
    /**
     * Lives in neither positions nor params, so its status changes arrive only through
     * onSplashResult.
     */
    private ADParam launchSplash;
    private boolean inited = false;

    public static synchronized ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        // inited is set before parsing, so settings that fail to read are not retried by a later
        // init.
        if (inited || activity == null) {
            return;
        }
        inited = true;
        mActivity = activity;
        try {
            JSONObject config = new JSONObject(readAsset(activity, CONFIG));
            JSONArray sources = config.getJSONArray("sources");
            List<BaseAdapter> created = new ArrayList<BaseAdapter>();
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.getJSONObject(i);
                // Reflection needs a public no-argument constructor; a missing class or wrong type
                // throws and ends init there, keeping the adapters already created.
                BaseAdapter adapter = (BaseAdapter) Class.forName(source.getString("class")).newInstance();
                adapters.put(adapter.getName(), adapter);
                adapter.init(activity);
                adapter.loadAdSource(new ADSourceParam(source.optString("appid")));
                created.add(adapter);
            }
            JSONArray list = config.getJSONArray("positions");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                // name, type and adapter are required and throw when absent; code defaults to ""
                // and substyle to 0.
                ADParam param = new ADParam(p.getString("name"), p.getString("type"), p.optString("code"),
                        p.getString("adapter"), p.optInt("substyle"));
                positions.put(param.getPositionName(), param);
                params.put(param.getId(), param);
            }
            // An adapter that reported onInitFinish inside its own init found positions empty and
            // loaded nothing; this loop loads its positions now.
            for (BaseAdapter adapter : created) {
                if (readyAdapters.contains(adapter.getName())) {
                    loadPositions(adapter);
                }
            }
            JSONObject splash = config.optJSONObject("launchSplash");
            // The splash opens only if its adapter was created, and it opens directly, with no
            // load step first.
            if (splash != null && adapters.get(splash.optString("adapter")) != null) {
                launchSplash = new ADParam("launchSplash", "splash", splash.optString("adid"), splash.optString("adapter"), 0);
                adapters.get(launchSplash.getAdapterName()).openSplash(splash.optString("adid"), splash.optString("appname"),
                        splash.optString("appid"), splash.optString("extra"));
            }
        } catch (Exception e) {
            VigameLog.e(TAG, "ad settings failed: " + e);
        }
    }

    /**
     * An adapter finished its init: its positions load (now, or once the settings are read).
     */
    void onInitFinish(BaseAdapter adapter) {
        readyAdapters.add(adapter.getName());
        // While positions is empty the settings have not been read yet, and init's own loop loads
        // this adapter's positions later.
        if (!positions.isEmpty()) {
            loadPositions(adapter);
        }
    }

    private void loadPositions(BaseAdapter adapter) {
        for (ADParam param : positions.values()) {
            if (param.getAdapterName().equals(adapter.getName())) {
                load(param);
            }
        }
    }

    private void load(ADParam param) {
        BaseAdapter adapter = adapters.get(param.getAdapterName());
        // Skipping a position that is already Loading keeps one request in flight per position;
        // with an unknown adapter name the status stays as it was.
        if (adapter == null || param.status == ADParam.ADStatus_Loading) {
            return;
        }
        // The status becomes Loading, and callbacks hear it, before loadAD, so a result the
        // adapter reports synchronously is not overwritten.
        changeStatus(param, ADParam.ADStatus_Loading);
        adapter.loadAD(param);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        // The container belonged to the previous activity; dropping it makes addView build a new
        // one, while the old views stay with the old activity.
        mContainer = null;
        views.clear();
        for (BaseAdapter adapter : adapters.values()) {
            adapter.setActivity(activity);
        }
    }

    public void onResume(Activity activity) {
        for (BaseAdapter adapter : adapters.values()) {
            adapter.onResume(activity);
        }
    }

    public void addCallback(AdParamCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public boolean isAdReady(String position) {
        ADParam param = positions.get(position);
        return param != null && param.status == ADParam.ADStatus_LoadSuccess;
    }

    /**
     * Opens a ready position with these values (width, height, x, y); one not ready fails to open.
     */
    public void openAd(String position, HashMap<String, String> values) {
        ADParam param = positions.get(position);
        if (param == null) {
            VigameLog.e(TAG, "no position " + position);
            return;
        }
        param.setValues(values);
        if (param.status != ADParam.ADStatus_LoadSuccess) {
            // Goes through openFail, so callbacks get result 1 with the error on the param, and a
            // new load starts unless one is running. For example, a position at LoadFail is
            // reloaded, while one at Loading is left alone.
            param.openFail(ADError.Error_Open_Not_Ready, ADError.Error_Open_Not_Ready_String);
            return;
        }
        adapters.get(param.getAdapterName()).openAD(param);
    }

    public void closePosition(String position) {
        ADParam param = positions.get(position);
        if (param != null) {
            adapters.get(param.getAdapterName()).closeAD(param);
        }
    }

    /**
     * Shows an adapter's view over the current activity, one view per key.
     */
    public void addView(String key, View view, FrameLayout.LayoutParams lp) {
        // Removing an earlier view with the same key first keeps one view per key.
        closeAd(key);
        if (mContainer == null) {
            // Built with the first view and laid over the whole activity by addContentView, above
            // its existing content.
            mContainer = new FrameLayout(mActivity);
            mActivity.addContentView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mContainer.addView(view, lp);
        views.put(key, view);
    }

    /**
     * Takes the view of the key away.
     */
    public void closeAd(String key) {
        View view = views.remove(key);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Reports an ad statistic through TJNative.
     */
    public void onADTJ(ADParam param, int a, int b) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("position", param.getPositionName());
        map.put("type", param.getType());
        map.put("adapter", param.getAdapterName());
        map.put("eventStatus", String.valueOf(param.getEventStatus()));
        map.put("a", String.valueOf(a));
        map.put("b", String.valueOf(b));
        TJNative.event("ad", map);
    }

    void onEventStatus(int id, int eventStatus) {
        ADParam param = params.get(id);
        if (param != null) {
            param.eventStatus = eventStatus;
        }
    }

    void onStatus(int id, int status, int code, String msg) {
        ADParam param = params.get(id);
        if (param == null) {
            return;
        }
        if (status == ADParam.ADStatus_LoadFail) {
            param.errorCode = code;
            param.errorMsg = msg;
        }
        changeStatus(param, status);
        // A closed position starts loading again at once, so callbacks see Closed followed by
        // Loading.
        if (status == ADParam.ADStatus_Closed) {
            load(param);
        }
    }

    void onOpenResult(int id, boolean success, int code, String msg) {
        ADParam param = params.get(id);
        if (param == null) {
            return;
        }
        // A failed open records the error but leaves the status unchanged; the reload below then
        // starts unless the position is Loading.
        if (success) {
            changeStatus(param, ADParam.ADStatus_Opened);
        } else {
            param.errorCode = code;
            param.errorMsg = msg;
        }
        // Iterating over a copy lets a callback register another callback during the call without
        // a ConcurrentModificationException.
        for (AdParamCallback callback : new ArrayList<AdParamCallback>(callbacks)) {
            callback.onOpenResult(param, success ? 0 : 1);
        }
        if (!success) {
            load(param);
        }
    }

    void onClicked(int id) {
        ADParam param = params.get(id);
        if (param == null) {
            return;
        }
        for (AdParamCallback callback : new ArrayList<AdParamCallback>(callbacks)) {
            callback.onClicked(param);
        }
    }

    void onSplashResult(int status) {
        if (launchSplash != null) {
            changeStatus(launchSplash, status);
        }
    }

    private void changeStatus(ADParam param, int status) {
        param.status = status;
        for (AdParamCallback callback : new ArrayList<AdParamCallback>(callbacks)) {
            callback.onStatusChanged(param, status);
        }
    }

    private static String readAsset(Activity activity, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open(name)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        // Bytes are decoded only at the end, so a multi-byte UTF-8 character split across two
        // 4096-byte reads stays whole.
        return out.toString("UTF-8");
    }
}
