/*
 * Builds the primary and optional secondary health quotes from the session's answers on a
 * background thread. It reads three bundled assets: a recommendation tree resolved through
 * QuoteSession, plan details matched to each recommended plan type, and a price table. It then
 * derives the age group, family status and rationales from the answers and posts the result to the
 * main looper for delivery.
 */
package com.gallador.caresnet.quote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gallador.caresnet.quote.model.AgeGroup;
import com.gallador.caresnet.quote.model.Answer;
import com.gallador.caresnet.quote.model.FamilyStatus;
import com.gallador.caresnet.quote.model.PlanDetails;
import com.gallador.caresnet.quote.model.PlanType;
import com.gallador.caresnet.quote.model.PriceTable;
import com.gallador.caresnet.quote.model.Quote;
import com.gallador.caresnet.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RecommendationLoader implements Runnable {

    final QuoteSession session;
    final Context context;
    final RecommendationCallback callback;

    RecommendationLoader(QuoteSession session, Context context, RecommendationCallback callback) {
        this.session = session;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Asset reading and JSON parsing happen here, off the main thread, because
        // loadRecommendations runs this on a new Thread.
        JsonObject plan_recommendations = new JsonParser().parse(AppUtils.readAssetFile(context, "health_recommendation.json")).getAsJsonObject();
        AnswerStore.PlanRecommendation primaryRecommendation;
        AnswerStore.PlanRecommendation tmpPrimaryRecommendation;
        if (plan_recommendations.has("primary")) {
            try {
                // A NullPointerException from the tree walk and a null result both fall back to
                // HEALTH_AND_DENTAL, so the primary recommendation is never null.
                tmpPrimaryRecommendation = QuoteSession.parseRecommendation(session, plan_recommendations.get("primary").getAsJsonObject());
            } catch (NullPointerException ne) {
                Log.e(QuoteSession.class.getName(), "Error finding plan recommendation", ne);
                tmpPrimaryRecommendation = session.new PlanRecommendation(PlanType.HEALTH_AND_DENTAL);
            }
            if (tmpPrimaryRecommendation == null) {
                tmpPrimaryRecommendation = session.new PlanRecommendation(PlanType.HEALTH_AND_DENTAL);
            }
            primaryRecommendation = tmpPrimaryRecommendation;
        } else {
            primaryRecommendation = session.new PlanRecommendation(PlanType.HEALTH_AND_DENTAL);
        }
        if (plan_recommendations.has("secondary")) {
            try {
                // Unlike the primary, a null result here is kept; only an exception or a missing
                // secondary entry falls back to GUARANTEED_ACCEPTANCE.
                tmpPrimaryRecommendation = QuoteSession.parseRecommendation(session, plan_recommendations.get("secondary").getAsJsonObject());
            } catch (NullPointerException ne) {
                Log.e(QuoteSession.class.getName(), "Error finding plan recommendation", ne);
                tmpPrimaryRecommendation = session.new PlanRecommendation(PlanType.GUARANTEED_ACCEPTANCE);
            }
        } else {
            tmpPrimaryRecommendation = session.new PlanRecommendation(PlanType.GUARANTEED_ACCEPTANCE);
        }
        // A null secondary recommendation means no secondary quote is offered
        AnswerStore.PlanRecommendation secondaryRecommendation = tmpPrimaryRecommendation;
        PlanDetails primaryDetails = null;
        PlanDetails secondaryDetails = null;
        for (PlanDetails details : (List<PlanDetails>) AppUtils.createGson().fromJson(AppUtils.readAssetFile(context, "plan_details.json"), new TypeToken<List<PlanDetails>>() {
        }.getType())) {
            // Because of the else-if, a details entry matching the primary type is never also
            // taken as secondary. A secondary of the same plan type therefore ends with no details
            // and no secondary quote.
            if (details.getPlanType() == primaryRecommendation.getPlanType()) {
                primaryDetails = details;
            } else if (!(secondaryRecommendation == null || details.getPlanType() != secondaryRecommendation.getPlanType())) {
                secondaryDetails = details;
            }
        }
        Set primaryOptions = primaryRecommendation.getOptions();
        Set secondaryOptions = secondaryRecommendation == null ? new HashSet() : secondaryRecommendation.getOptions();
        PriceTable table = (PriceTable) AppUtils.createGson().fromJson(AppUtils.readAssetFile(context, "price_tables.json"), new TypeToken<PriceTable>() {
        }.getType());
        AgeGroup primaryGroup = null;
        AgeGroup secondaryGroup = null;
        if (session.getAnswers().containsKey("age_of_oldest")) {
            AgeGroup age = AgeGroup.getFromKey(((Answer) session.getAnswers().get("age_of_oldest")).getId());
            // The answer's age group supplies a minimum age, which getFromAge maps to a group
            // under each plan type. primaryDetails must be non-null here because its plan type is
            // read.
            primaryGroup = AgeGroup.getFromAge(age.getMinimum(), primaryDetails.getPlanType());
            if (secondaryRecommendation == null) {
                secondaryGroup = primaryGroup;
            } else {
                secondaryGroup = AgeGroup.getFromAge(age.getMinimum(), secondaryRecommendation.getPlanType());
            }
        } else {
            // Without an age_of_oldest answer, both quotes use A18_34.
            secondaryGroup = AgeGroup.A18_34;
            primaryGroup = AgeGroup.A18_34;
        }
        // Without a who_will_be_covered answer, the quotes use SINGLE.
        FamilyStatus familyStatus = session.getAnswers().containsKey("who_will_be_covered") ? FamilyStatus.fromKey(((Answer) session.getAnswers().get("who_will_be_covered")).getId()) : FamilyStatus.SINGLE;
        List arrayList = new ArrayList();
        // Rationales follow HashMap iteration order, not the order the questions were answered;
        // answers with an empty rationale are skipped.
        for (String questionKey : (Set<String>) session.getAnswers().keySet()) {
            String rationale = ((Answer) session.getAnswers().get(questionKey)).getRationaleString();
            if (!TextUtils.isEmpty(rationale)) {
                arrayList.add(rationale);
            }
        }
        Quote primaryQuote = new Quote(primaryDetails, table, primaryOptions, primaryGroup, familyStatus);
        // When no secondary details were found, whether from a null secondary recommendation or no
        // matching entry, the secondary quote is null.
        Quote secondaryQuote = secondaryDetails == null ? null : new Quote(secondaryDetails, table, secondaryOptions, secondaryGroup, familyStatus);
        // Posting to the main looper makes the callback run on the UI thread rather than on this
        // worker thread.
        new Handler(Looper.getMainLooper()).post(new RecommendationDeliveryRunnable(this, primaryQuote, secondaryQuote, table, arrayList));
    }
}
