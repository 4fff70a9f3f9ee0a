/*
 * Holds what an adapter gathered for one message ad: the SDK's own ad object, kept untyped, plus
 * the texts, bitmaps and video view used to lay it out. Every field stays null until it is set.
 */
package com.norneVio;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

/**
 * A loaded message ad: the SDK's ad object and the texts, pictures and video view shown for it.
 */
public class NativeBean {
    /**
     * The SDK's ad object stored as Object; a reader must cast it back to the type its adapter
     * stored.
     */
    private Object data;
    private Bitmap logo;
    private String tittle;
    private String desc;
    private String btnDesc;
    private Bitmap icon;
    private Bitmap img;
    /**
     * Several pictures, kept alongside the single img; either one stays null when it is not set.
     */
    private List<Bitmap> imgList;
    /**
     * A ready-made view for video content, added to a layout as it is rather than drawn from
     * bitmaps.
     */
    private View videoView;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBtnDesc() {
        return btnDesc;
    }

    public void setBtnDesc(String btnDesc) {
        this.btnDesc = btnDesc;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public List<Bitmap> getImgList() {
        return imgList;
    }

    public void setImgList(List<Bitmap> imgList) {
        this.imgList = imgList;
    }

    public View getVideoView() {
        return videoView;
    }

    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }
}
