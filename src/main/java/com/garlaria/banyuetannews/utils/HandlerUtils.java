/*
 * Holds three Handler references by role (first, banner, main) so code that posts messages can
 * reach handlers registered elsewhere. Each setter replaces the previous handler, and each getter
 * returns null until its setter has been called.
 */
package com.garlaria.banyuetannews.utils;

import android.os.Handler;

public class HandlerUtils {
    private Handler firstHandler;
    private Handler bannerHandler;
    private Handler mainHandler;

    public Handler getBannerHandler() {
        return bannerHandler;
    }

    public void setBannerHandler(Handler bannerHandler) {
        this.bannerHandler = bannerHandler;
    }

    public Handler getFirstHandler() {
        return firstHandler;
    }

    public void setFirstHandler(Handler firstHandler) {
        this.firstHandler = firstHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

}
