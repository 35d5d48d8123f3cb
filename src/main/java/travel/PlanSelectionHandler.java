/*
 * Turns the stored answers into plan-manager state and then reports back through the callback.
 * loadRecommendations picks a trip type from the membership and trip-count answers and selects the
 * matching plan category. For visitors it also sets the travel option from the visitor type. It
 * then fills trip dates and discount details on the shared profile, and only afterwards hands an
 * analytics summary to the callback.
 */
package travel;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import com.gallador.caresnet.model.certificate.PBCCertificate;
import com.gallador.caresnet.quote.AnswerStore;
import com.gallador.caresnet.quote.RecommendationCallback;
import com.gallador.caresnet.quote.model.DateAnswer;
import com.gallador.caresnet.quote.model.StringAnswer;
import com.gallador.caresnet.quote.model.VisitorType;
import com.gallador.caresnet.travel.data.PBCDiscountInfo;
import com.gallador.caresnet.travel.data.PBCPlanCategory;
import com.gallador.caresnet.travel.data.PBCPlanManager;
import com.gallador.caresnet.travel.data.PBCTripInfo;
import com.gallador.caresnet.util.AppUtils;

import app.claims.AccountManager;

public class PlanSelectionHandler extends AnswerStore {

    /**
     * Each index is a position in PBCPlanManager's category list, so that list must be ordered
     * single, multi, visitor.
     */
    private enum TripType {
        SINGLE(0), MULTI(1), VISITOR(2);

        private int mIndex;

        TripType(int idx) {
            mIndex = idx;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    @Override
    public void loadRecommendations(Context context,
                                    RecommendationCallback callback) {
        TripType tripType;

        // A visitor membership takes precedence over multiple trips. The matches ignore case, and
        // missing answers fall through to SINGLE.
        if (hasAnswer("membership") && getAnswer("membership").getId().equalsIgnoreCase("visitor")) {
            tripType = TripType.VISITOR;
        } else if (hasAnswer("how_many_trips") && getAnswer("how_many_trips").getId().equalsIgnoreCase("multiple_trip")) {
            tripType = TripType.MULTI;
        } else {
            tripType = TripType.SINGLE;
        }

        PBCPlanManager manager = PBCPlanManager.INSTANCE;
        List<PBCPlanCategory> cats = manager.getCategories();
        // List.get throws IndexOutOfBoundsException if the category list is shorter than the
        // chosen index.
        manager.selectPlanCategory(cats.get(tripType.getIndex()));

        if (tripType == TripType.VISITOR) {
            if (hasAnswer("who_are_you")) {
                VisitorType visitorType = VisitorType.getFromKey(getAnswer("who_are_you").getId());
                // When getFromKey returns null, the category's travel option is left as it was.
                if (visitorType != null) {
                    manager._currentCategory.setTravelOption(visitorType.getIndex());
                }
            }
        }

        PBCTripInfo tripInfo = new PBCTripInfo();
        tripInfo._destination = "";
        switch (tripType) {

            case SINGLE: {
                // The date answers are cast and read without a hasAnswer check, so the matching
                // questions must already hold DateAnswer values.
                DateAnswer startDateAnswer = (DateAnswer) getAnswer("single_trip_departure_date");
                DateAnswer endDateAnswer = (DateAnswer) getAnswer("single_trip_return_date");
                tripInfo._startDate = startDateAnswer.getDate();
                tripInfo._endDate = endDateAnswer.getDate();
            }
            break;
            case MULTI: {
                DateAnswer startDateAnswer = (DateAnswer) getAnswer("multi_trip_coverage_start");
                tripInfo._startDate = startDateAnswer.getDate();
                // For multiple trips the end date comes from the start date alone, so no
                // return-date answer is read.
                tripInfo._endDate = AppUtils.addOneYearMinusOneDay(startDateAnswer.getDate());
            }
            break;
            case VISITOR: {
                DateAnswer startDateAnswer = (DateAnswer) getAnswer("visitor_start_date");
                DateAnswer endDateAnswer = (DateAnswer) getAnswer("visitor_end_date");
                tripInfo._startDate = startDateAnswer.getDate();
                tripInfo._endDate = endDateAnswer.getDate();
            }
            break;

        }

        manager.getProfile().setTripInfo(tripInfo);

        PBCDiscountInfo discountInfo = new PBCDiscountInfo();
        if (hasAnswer("promo_code")) {
            StringAnswer ans = (StringAnswer) getAnswer("promo_code");
            // An empty promo code leaves _discountCode unset.
            if (!TextUtils.isEmpty(ans.getDisplayString()))
                discountInfo._discountCode = ans.getDisplayString();
        }

        PBCCertificate certificate = AccountManager.INSTANCE.getCurrentCertificate();

        // With a current certificate, its policy and number are set as the group and member ids on
        // the discount info.
        if (certificate != null) {
            discountInfo._PBCGroupID = certificate.getPolicy();
            discountInfo._PBCMemberID = certificate.getNumber();
        }

        manager.getProfile().setDiscountInfo(discountInfo);

        // The callback runs synchronously, only after the trip and discount info are set on the
        // profile.
        callback.onResultReady(buildAnalyticsSummary());
    }

}
