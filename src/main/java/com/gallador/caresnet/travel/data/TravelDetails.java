/*
 * Maps each travel package variant to string resource ids for its title, subtitle, optional intro
 * and bullet points, and turns those ids into display text on request. PackageDetailView picks one
 * constant from the current plan category, the plan's name and its list position, then reads its
 * strings. Each getter takes a Context and returns an empty string or an empty list when that
 * context is null.
 */
package com.gallador.caresnet.travel.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import com.gallador.caresnet.R;

public enum TravelDetails {

    /**
     * Each constant passes, in order, the title id, the subtitle id, the intro id (-1 when the
     * package has no intro) and the bullet ids in display order.
     */
    SINGLE_BASIC(R.string.travel_title_basic, R.string.travel_subtitle_single_basic,
            -1, new int[] {R.string.travel_point_emergency_medical, R.string.travel_point_medical_only}),
    SINGLE_STANDARD(R.string.travel_title_standard, R.string.travel_subtitle_single_standard,
            -1, new int[] {R.string.travel_point_emergency_medical, R.string.travel_point_trip_cancellation,
            R.string.travel_point_trip_interruption, R.string.travel_point_baggage_delay, R.string.travel_point_assistance,
            R.string.travel_point_accidental_death, R.string.travel_point_single_trip_length}),
    SINGLE_PLUS(R.string.travel_title_all_inclusive, R.string.travel_subtitle_single_plus,
            -1, new int[] {R.string.travel_point_emergency_medical, R.string.travel_point_cancellation_interruption,
            R.string.travel_point_baggage, R.string.travel_point_assistance, R.string.travel_point_accidental_death,
            R.string.travel_point_direct_billing}),
    MULTI_BASIC(R.string.travel_title_basic, R.string.travel_subtitle_multi_basic,
            -1, new int[] {R.string.travel_point_emergency_medical, R.string.travel_point_medical_only}),
    MULTI_PLUS(R.string.travel_title_plus, R.string.travel_subtitle_multi_plus,
            -1, new int[] {R.string.travel_point_emergency_medical, R.string.travel_point_cancellation_interruption,
            R.string.travel_point_baggage, R.string.travel_point_assistance, R.string.travel_point_accidental_death,
            R.string.travel_point_direct_billing}),
    /**
     * The three visitor constants share the same title, intro and bullets; only the subtitle
     * resource differs.
     */
    VISITORS_BASIC(R.string.travel_title_basic, R.string.travel_plan_visitors_to_canada,
            R.string.travel_intro_visitors, new int[] {R.string.travel_point_emergency_hospital, R.string.travel_point_coverage_start,
            R.string.travel_point_prescription_drugs, R.string.travel_point_diagnostics, R.string.travel_point_ambulance, R.string.travel_point_return_of_remains}),
    VISITORS_STUDENT(R.string.travel_title_basic, R.string.travel_plan_visitors_students,
            R.string.travel_intro_visitors, new int[] {R.string.travel_point_emergency_hospital, R.string.travel_point_coverage_start,
            R.string.travel_point_prescription_drugs, R.string.travel_point_diagnostics, R.string.travel_point_ambulance, R.string.travel_point_return_of_remains}),
    VISITORS_IMMIGRANTS(R.string.travel_title_basic, R.string.travel_plan_visitors_immigrants,
            R.string.travel_intro_visitors, new int[] {R.string.travel_point_emergency_hospital, R.string.travel_point_coverage_start,
            R.string.travel_point_prescription_drugs, R.string.travel_point_diagnostics, R.string.travel_point_ambulance, R.string.travel_point_return_of_remains}),
    CANADA_PACKAGE(R.string.travel_title_plus, R.string.travel_plan_canada_package,
            -1, new int[] {R.string.travel_point_emergency_medical, R.string.travel_point_trip_cancellation,
            R.string.travel_point_cancellation_interruption, R.string.travel_point_baggage, R.string.travel_point_assistance,
            R.string.travel_point_accidental_death, R.string.travel_point_direct_billing});

    private int mTitle;
    private int mSubtitle;
    /**
     * getIntro treats any non-positive value as "no intro", so the -1 used by most constants
     * yields an empty intro.
     */
    private int mIntro;
    /**
     * The array is stored as passed, and getPoints reads its ids in this order.
     */
    private int mPoints[];

    TravelDetails(int title, int subtitle, int intro, int[] points) {
        mTitle = title;
        mSubtitle = subtitle;
        mIntro = intro;
        mPoints = points;
    }

    /**
     * Looks up the intro only when a context exists and the id is positive; otherwise returns "".
     * For example, SINGLE_BASIC (intro -1) gives "" while VISITORS_BASIC gives its intro text.
     */
    public String getIntro(Context context) {
        return ((context != null) && (mIntro > 0)) ? context.getString(mIntro) : "";
    }

    /**
     * Builds a new list on every call, with one resolved string per id in array order; a null
     * context gives an empty list rather than null.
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

    /**
     * Like getTitle, this gives "" for a null context, so callers can set the result on a TextView
     * without a null check.
     */
    public String getSubtitle(Context context) {
        return ((context != null) ? context.getString(mSubtitle) : "");
    }

    public String getTitle(Context context) {
        return ((context != null) ? context.getString(mTitle) : "");
    }
}
