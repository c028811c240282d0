/*
 * Stand-in for the Appnext SDK, an ad service that is not rebuilt here: the settings are kept
 * and shown in the log.
 */
package com.appnext.ads.interstitial;

public class InterstitialConfig {

    private String orientation;
    private String creativeType;
    private boolean backButtonCanClose;
    private boolean autoPlay;
    private boolean mute;

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        this.backButtonCanClose = backButtonCanClose;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public String toString() {
        return orientation + "/" + creativeType + " back=" + backButtonCanClose + " autoPlay=" + autoPlay + " mute=" + mute;
    }
}
