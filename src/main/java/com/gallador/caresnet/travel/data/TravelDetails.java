package com.gallador.caresnet.travel.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constant holds string resource ids for a title, a subtitle, an optional intro and ordered
 * bullet points. An intro of -1 means the package has no intro.
 */
public enum TravelDetails {

    /**
     * Several constants share a title id or a points array, so editing one entry's resources can
     * change other packages too.
     */
    SINGLE_BASIC(2131886204, 2131886558,
            -1, new int[] {2131887169, 2131887145}),
    SINGLE_STANDARD(2131887029, 2131887030,
            -1, new int[] {2131887169, 2131887203,
            2131887041, 2131887134, 2131887246,
            2131887253, 2131887068}),
    SINGLE_PLUS(2131886175, 2131886808,
            -1, new int[] {2131887169, 2131887040,
            2131887133, 2131887246, 2131887253,
            2131887067}),
    MULTI_BASIC(2131886204, 2131886187,
            -1, new int[] {2131887169, 2131887145}),
    MULTI_PLUS(2131886885, 2131886188,
            -1, new int[] {2131887169, 2131887040,
            2131887133, 2131887246, 2131887253,
            2131887067}),
    VISITORS_BASIC(2131886204, 2131887338,
            2131886420, new int[] {2131887170, 2131887141,
            2131887042, 2131887138, 2131887212, 2131887037}),
    VISITORS_STUDENT(2131886204, 2131887336,
            2131886420, new int[] {2131887170, 2131887141,
            2131887042, 2131887138, 2131887212, 2131887037}),
    VISITORS_IMMIGRANTS(2131886204, 2131887337,
            2131886420, new int[] {2131887170, 2131887141,
            2131887042, 2131887138, 2131887212, 2131887037}),
    CANADA_PACKAGE(2131886885, 2131887230,
            -1, new int[] {2131887169, 2131887203,
            2131887040, 2131887133, 2131887246,
            2131887253, 2131887067});

    private int mTitle;
    private int mSubtitle;
    private int mIntro;
    private int mPoints[];

    /**
     * The points array is kept as given, and its order is the display order.
     */
    TravelDetails(int title, int subtitle, int intro, int[] points) {
        mTitle = title;
        mSubtitle = subtitle;
        mIntro = intro;
        mPoints = points;
    }

    /**
     * Returns "" when context is null or the intro id is not positive, so the -1 entries give an
     * empty intro.
     */
    public String getIntro(Context context) {
        return ((context != null) && (mIntro > 0)) ? context.getString(mIntro) : "";
    }

    /**
     * A null context gives an empty list, never null.
     */
    public List<String> getPoints(Context context) {
        List<String> list = new ArrayList<>();
        if (context != null) {
            for (int point : mPoints) {
                list.add(context.getString(point));
            }
        }
        return list;
    }

    public String getSubtitle(Context context) {
        return ((context != null) ? context.getString(mSubtitle) : "");
    }

    public String getTitle(Context context) {
        return ((context != null) ? context.getString(mTitle) : "");
    }
}
