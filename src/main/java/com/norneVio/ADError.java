/*
 * Error codes with their messages; each int is paired with a String constant of the same name plus
 * "_String". Codes in the 1000s describe load failures and codes in the 2000s open failures.
 * ADManager reports Error_Open_Not_Ready when a position that is not loaded is opened.
 */
package com.norneVio;

/**
 * Error codes the ad core and its adapters report, each with its message.
 */
public class ADError {
    public static final int Error_Load_No_Data = 1001;
    public static final String Error_Load_No_Data_String = "load no data";
    public static final int Error_Img_Load_Failed = 1002;
    public static final String Error_Img_Load_Failed_String = "image load failed";
    public static final int Error_Img_Url_is_Empty = 1003;
    public static final String Error_Img_Url_is_Empty_String = "image url is empty";
    public static final int Error_Unknown_Type = 1004;
    public static final String Error_Unknown_Type_String = "unknown type";
    public static final int Error_Open_No_Data = 2001;
    public static final String Error_Open_No_Data_String = "open no data";
    public static final int Error_Open_Not_Ready = 2002;
    public static final String Error_Open_Not_Ready_String = "open not ready";
    public static final int Error_Open_RewardVideo_Not_Rewarded = 2003;
    public static final String Error_Open_RewardVideo_Not_Rewarded_String = "reward video not rewarded";
}
