/*
 * Plan 4 offers one fixed coverage and derives a single extra code from the applicant type: 3, 4
 * or 5.
 */
package com.gallador.caresnet.travel.data;

import java.util.ArrayList;
import java.util.List;

public class PBCPlan_4 extends PBCPlan{
	public void addBenefits(PBCProfile profile) {
		this.addBenefitOptions(true, 0, new String[]{"up to 100,000"}, new int[]{-1});
	}
	
	public List<String> getAdditionalCodes(PBCProfile profile) {
		List<String> codes = new ArrayList<String>();
		
		// The profile must be non-null. Couple and family share code 5, and an unmatched type
		// returns an empty list.
		int type = profile.getApplicantType();
		
		switch(type){
			case PBCProfile.TYPE_INDIVIDUAL:
				codes.add("3");
				break;
			case PBCProfile.TYPE_FAMILY: 
			case PBCProfile.TYPE_COUPLE:
				codes.add("5");
				break;
			case PBCProfile.TYPE_SINGLE_PARENT:
				codes.add("4");
			default:
				break;
		}
		
		return codes;
	}
}
