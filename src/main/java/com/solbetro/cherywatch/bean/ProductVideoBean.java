package com.solbetro.cherywatch.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of the product video list: its title and its preview picture.
 */
public class ProductVideoBean {
    private String title;
    /**
     * Unlike the server beans, this class does not extend BaseBean, and it holds a live Drawable.
     */
    private Drawable drawable;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
