/*
 * Maps a rule key from the survey to a new EligibilityRule, creating a fresh instance on every
 * call; a null, empty or unrecognised key yields null, so callers must check the result before
 * use.
 */
package app.quote.eligibility;

import android.text.TextUtils;

public abstract class RuleFactory {

    public static EligibilityRule forKey(String key) {
        if(TextUtils.isEmpty(key)){
            return null;
        }

        if(key.equals("sign_in")){
            return  new SignInRule();
        }

        if(key.equals("single_trip_duration")){
            return new SingleTripDurationRule();
        }

        if(key.equals("visitor_duration")){
            return new VisitorDurationRule();
        }

        if(key.equals("visitor_age")){
            return new VisitorAgeRule();
        }

        if(key.equals("multi_trip_age")){
            return new MultiTripAgeRule();
        }

        return null;
    }
}
