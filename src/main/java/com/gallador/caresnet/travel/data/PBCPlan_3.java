/*
 * Gives plan 3 a single coverage benefit whose choice of limits narrows with the oldest
 * applicant's age. The plan is refused for trips longer than 365 days.
 */
package com.gallador.caresnet.travel.data;

import com.gallador.caresnet.R;

public class PBCPlan_3 extends PBCPlan{
	public void addBenefits(PBCProfile profile) {
		// Each coverage label lines up by position with a code, for example "up to 200,000" with
		// 50.
		String[] defaultCoverages = new String[]{"up to 100,000", "up to 150,000", "up to 200,000", " up to 300,000", "up to 500,000"};
		int[] defaultCodes = new int[]{1, 2, 50, 51, 52};
		String[] over65Coverages = new String[]{"up to 100,000", "up to 150,000", "up to 200,000"};
		int[] over65Codes = new int[]{1, 2, 50};
		String[] over75Coverages = new String[]{"up to 100,000"};
		int[] over75Codes = new int[]{1};
		String[] coverages = defaultCoverages;
		int[] codes = defaultCodes;
		
		// The stricter test must come first, because anyone over 74 is also over 64. An applicant
		// aged 75 gets only code 1, one aged 70 gets codes 1, 2 and 50, and a null profile keeps
		// all five.
		if(profile != null && profile.isThereOldPerson(74)) {
			coverages = over75Coverages;
			codes = over75Codes;
		}else if(profile != null && profile.isThereOldPerson(64)){
			coverages = over65Coverages;
			codes = over65Codes;
		}
		
		PBCBenefit benefit = this.addBenefitOptions(false, 0, coverages, codes);
		benefit.setNoneAddable(false);
		
	}
	
	public PBCError isAvailable(PBCProfile profile) {
		PBCTripInfo tripInfo = profile._tripInfo;
		// getLength truncates to whole days, so 366 full days is refused and 365 is accepted. A
		// null trip skips this check.
		if(tripInfo != null && tripInfo.getLength() > 365){
			return (new PBCError(R.string.plan_not_available_title, R.string.plan_not_available_trip_length_message));
		}

		return super.isAvailable(profile);
	}
}
