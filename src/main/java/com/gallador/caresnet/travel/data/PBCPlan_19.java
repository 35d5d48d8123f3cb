/*
 * Builds plan 19's benefit list, which includes a priced four-option benefit and a duration choice
 * in days. It rejects profiles in which any applicant is older than 60 before deferring to the
 * base availability check.
 */
package com.gallador.caresnet.travel.data;

import com.gallador.caresnet.R;

public class PBCPlan_19 extends PBCPlan{
	
	public void addBenefits(PBCProfile profile) {
		
		this.addBenefitOptions(true, 0, new String[]{"up to 10,000,000"}, new int[]{-1});
		
		this.addBenefitOptions(true, 2, new String[]{"up to 300,000"}, new int[]{-1});
		
		this.addBenefitOptions(true, 3, new String[]{"up to 100,000"}, new int[]{-1});
		
		// The four option labels map one-to-one onto codes 1200 to 1203.
		PBCBenefit emBenefit = this.addBenefitOptions(false, 4, new String[]{"up to $1,500", "up to $2,000", "up to $2,500", "up to $5,000"}, new int[]{1200, 1201, 1202, 1203});
		
		emBenefit.setNoneAddable(false);
		
		this.addBenefitOptions(true, 5, new String[]{"Unlimited"}, new int[]{-1});
		
		this.addBenefitOptions(true, 6, new String[]{"up to 1,500"}, new int[]{-1});
		
		// Each of the seven day counts has code -1, one per label.
		PBCBenefit durationBenefit = this.addBenefitOptions(false, 7, new String[]{"15", "30", "60", "90", "120","150", "180"}, new int[]{-1, -1, -1, -1, -1, -1, -1});
		
		durationBenefit.setNoneAddable(false);
		durationBenefit.setUnit("days");
				
	}
	
	public PBCError isAvailable(PBCProfile profile) {
		// age() > 60 means an applicant of 61 or older makes the plan unavailable; 60 itself still
		// passes.
		if(profile.isThereOldPerson(60)){  //If selected a 60 age group member 
			return (new PBCError(R.string.plan_not_available_title, R.string.plan_not_available_age_message));
		}
		
		return super.isAvailable(profile);
	}
	
	/**
	 * Returns the constant 0 for every plan state.
	 */
	public int checkValid() {
		return 0;
		
	}
	
		
	
}
