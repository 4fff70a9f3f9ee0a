/*
 * Describes one ad position together with its load state, last error and the values given when it
 * was opened. Adapters report through the result methods, which pass the id to ADManager.
 * ADManager then sets status, errorCode and errorMsg on the instance it registered and notifies
 * the callbacks.
 */
package com.norneVio;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One ad position of the settings. Its status and result methods go to ADManager by id, so a copy
 * (handed through an Intent) still reaches the position it stands for.
 */
public class ADParam implements Serializable {

    /**
     * Status path: None before any load, then Loading, then LoadSuccess or LoadFail; Opened after
     * a successful open and Closed after the ad ends.
     */
    public static final int ADStatus_None = 0;
    public static final int ADStatus_Closed = 1;
    public static final int ADStatus_Loading = 2;
    public static final int ADStatus_LoadSuccess = 3;
    public static final int ADStatus_LoadFail = 4;
    public static final int ADStatus_Opened = 5;

    /**
     * Shared by all instances; the constructor increments it under the class lock, so two params
     * built at the same time get different ids.
     */
    private static int sNextId = 1;

    private final int id;
    private final String positionName;
    private final String type;
    private final String code;
    private final String adapterName;
    private final int substyle;
    private final HashMap<String, String> values = new HashMap<String, String>();
    /**
     * Changed by ADManager.changeStatus, which also notifies the callbacks.
     */
    int status = ADStatus_None;
    int eventStatus;
    int errorCode;
    String errorMsg = "";

    public ADParam(String positionName, String type, String code, String adapterName, int substyle) {
        synchronized (ADParam.class) {
            this.id = sNextId++;
        }
        this.positionName = positionName;
        this.type = type;
        this.code = code;
        this.adapterName = adapterName;
        this.substyle = substyle;
    }

    public int getId() {
        return id;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public int getSubstyle() {
        return substyle;
    }

    /**
     * The value of the key, "" when absent.
     */
    public String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * Replaces the whole set, so keys left from an earlier open do not linger.
     */
    void setValues(HashMap<String, String> newValues) {
        values.clear();
        values.putAll(newValues);
    }

    public int getEventStatus() {
        return eventStatus;
    }

    /**
     * Sets the value here and, by id, on ADManager's registered param, so a copy and the original
     * agree.
     */
    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
        ADManager.getInstance().onEventStatus(id, eventStatus);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setStatusLoadSuccess() {
        ADManager.getInstance().onStatus(id, ADStatus_LoadSuccess, 0, "");
    }

    /**
     * Without details, the error becomes code 0 with an empty message.
     */
    public void setStatusLoadFail() {
        ADManager.getInstance().onStatus(id, ADStatus_LoadFail, 0, "");
    }

    public void setStatusLoadFail(int code, String msg) {
        ADManager.getInstance().onStatus(id, ADStatus_LoadFail, code, msg);
    }

    /**
     * ADManager starts loading the position again right after marking it closed.
     */
    public void setStatusClosed() {
        ADManager.getInstance().onStatus(id, ADStatus_Closed, 0, "");
    }

    public void openSuccess() {
        ADManager.getInstance().onOpenResult(id, true, 0, "");
    }

    public void openFail(int code, String msg) {
        ADManager.getInstance().onOpenResult(id, false, code, msg);
    }

    public void onClicked() {
        ADManager.getInstance().onClicked(id);
    }
}
