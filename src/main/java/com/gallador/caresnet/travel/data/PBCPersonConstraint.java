/*
 * Holds an age range for one kind of applicant and tests a birth date against it. The check comes
 * either as a yes/no answer or as a PBCError carrying a formatted message.
 */
package com.gallador.caresnet.travel.data;

import android.app.Activity;

import com.gallador.caresnet.R;

import java.util.Date;

import app.util.DialogUtils;

public class PBCPersonConstraint {

	private int mMinAge;
	private int mMaxAge;
	
	PBCPersonConstraint(int minAge, int maxAge) {
		mMinAge = minAge;
		mMaxAge = maxAge;
	}

	public int getMaxAge() {
		return mMaxAge;
	}

	public int getMinAge() {
		return mMinAge;
	}
	
	public boolean validate(Date dob) {
		Date today = DialogUtils.today();
		
		// With min 0 and max 85, a birth date exactly 86 years ago fails and one a day later
		// passes; any birth date after today fails the minimum.
		return dob.after(DialogUtils.addYears(today, -(mMaxAge + 1))) && !dob.after(DialogUtils.addYears(today, -(mMinAge)));
	}
	
	public PBCError validate(Activity activity, Date dob, int type, boolean bOnePerson) {
		Date today = DialogUtils.today();
		String typeName = PBCPerson.getTypeName(type);
		
		// The upper limit is skipped entirely when bOnePerson is true, leaving only the minimum
		// check.
		if((!bOnePerson && !dob.after(DialogUtils.addYears(today, -(mMaxAge + 1))))) {
			String msg = String.format(activity.getResources().getString(R.string.ErrorDOBTooLaterTemplate), typeName, mMaxAge + 1);

			return new PBCError(msg);			
		}
		
		if(dob.after(DialogUtils.addYears(today, -(mMinAge)))) {
			String msg = String.format(activity.getResources().getString(R.string.ErrorDOBTooEarlyTemplate), typeName, mMinAge);
			
			return new PBCError(msg);
		}
		
		return null;
	}
	
}
