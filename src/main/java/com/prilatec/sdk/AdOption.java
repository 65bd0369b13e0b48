/*
 * Bundles the per-request ad options. The child-directed flag and mute are read by the AdMob
 * loaders here, and the class also holds a user id and a direct flag; reset sets every field back
 * to its default of false or "".
 */
package com.prilatec.sdk;

public class AdOption {
    private boolean childDirected = false;
    private boolean mute = false;
    private String userId = "";
    private boolean direct = false;

    public boolean isChildDirected() {
        return childDirected;
    }

    public void setChildDirected(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void reset() {
        childDirected = false;
        mute = false;
        userId = "";
        direct = false;
    }
}
