/*
 * Holds one health tip's headline, images, body text and link. The fields have getters only, so
 * their values are set when the entry is read in and cannot be changed afterwards through this
 * class.
 */
package com.gallador.caresnet.membersarea;

/**
 * One entry of the asset health_and_wellness_tips.json. Image names are drawable resource names.
 */
public class HealthAndWellnessTip {

    public enum TipType {
        CONTENT,
        LINK
    }

    private String imageUrl;
    private String headline;
    private TipType type;
    private String bigImage;
    private String browserTitle;
    private String bodyText;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public TipType getType() {
        return type;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getBrowserTitle() {
        return browserTitle;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getUrl() {
        return url;
    }
}
