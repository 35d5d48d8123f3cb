/*
 * Configures plan 20. The duration choices shrink when more than one applicant is on the profile.
 * getAdditionalCodes adds an extra code when benefit 1 is selected, and the result depends on the
 * applicant type. Applicants older than 60 are rejected.
 */
package com.gallador.caresnet.travel.data;

import java.util.ArrayList;
import java.util.List;
import com.gallador.caresnet.R;

public class PBCPlan_20 extends PBCPlan{
	
	public void addBenefits(PBCProfile profile) {
		this.addBenefitOptions(true, 0, new String[]{"up to 10,000,000"}, new int[]{-1});
		
		this.addBenefitOptions(false, 1, null, null);
		
		
		
		String[] _defaultAddDurations = new String[]{"15", "30", "60", "90", "120", "150", "180"};
		String[] duration = null;
		
		// A null profile falls through to the full seven durations. With two or more applicants,
		// only 15 and 30 days are offered.
		if(profile != null && profile.getApplicantNumber() > 1){
			String[] item =  {"15", "30"};
			duration = item;
		} else{
			duration = _defaultAddDurations;
		}
		
		PBCBenefit durationBenefit = this.addBenefitOptions(false, 7, duration, new int[]{-1, -1, -1, -1, -1, -1, -1});
		
		durationBenefit.setNoneAddable(false);
		durationBenefit.setUnit("days");
		
	}
	
	/**
	 * The profile must be non-null once benefit 1 is selected, since its type is read directly.
	 * Individuals get 810 and every other known type gets 811. If benefit 1 is not selected, the
	 * list comes back empty.
	 */
	public List<String> getAdditionalCodes(PBCProfile profile) {
		List<String> codes = new ArrayList<String>();
		
		if(isBenefitSelected(1)) {
			int type = profile.getApplicantType();
			
			switch(type){
				case PBCProfile.TYPE_INDIVIDUAL:
					codes.add("810");

					break;
				case PBCProfile.TYPE_FAMILY: 
					codes.add("811");

					break;
				case PBCProfile.TYPE_COUPLE:
					codes.add("811");

					break;
				case PBCProfile.TYPE_SINGLE_PARENT:
					codes.add("811");

					break;
				default:
					break;
			}
		}
		
		return codes;
	}
	
	public PBCError isAvailable(PBCProfile profile) {
		if(profile.isThereOldPerson(60)){  //If selected a 60 age group member 
			return (new PBCError(R.string.plan_not_available_title, R.string.plan_not_available_age_message));
		}
		
		return super.isAvailable(profile);
	}
	
	

}
