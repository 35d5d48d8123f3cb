/*
 * Configures plan 21 with priced options for each benefit, and preselects benefit 0. validatePlan
 * enforces two rules: benefit 5 alone does not count as a selection, and benefit 1 requires
 * benefit 0. Benefit 1 also drives the extra code returned by getAdditionalCodes, and applicants
 * over 60 are refused with an individual-plan message.
 */
package com.gallador.caresnet.travel.data;

import java.util.ArrayList;
import java.util.List;
import com.gallador.caresnet.R;

public class PBCPlan_21 extends PBCPlan {
	
	public void addBenefits(PBCProfile profile) {
		// Benefit 0 has a single option, code 900, which is selected straight away.
		PBCBenefit benefit = this.addBenefitOptions(false, 0, new String[]{"up to 10,000,000"}, new int[]{900});
		
		benefit.selectOptionAtIndex(0);
		
		this.addBenefitOptions(false, 1, null, null);
		
		this.addBenefitOptions(false, 2, new String[]{"50,000", "100,000", "150,000"}, new int[]{940, 941, 942});
		
		this.addBenefitOptions(false, 3, new String[]{"50,000", "100,000", "150,000"}, new int[]{950, 951, 952});
		
		this.addBenefitOptions(false, 4, null, null);
		
		// Benefit 5 carries four priced options but is hidden from view through setVisible(false).
		this.addBenefitOptions(false, 5, new String[]{"800", "1,200", "1,500", "Unlimited"}, new int[]{920, 921, 922, 923}).setVisible(false);
		
		this.addBenefitOptions(false, 6, new String[]{"Up to $500", "1,000", "1,500", "2,000"}, new int[]{930, 931, 932, 933});
		
	}

	
	public List<String> getAdditionalCodes(PBCProfile profile) {
		List<String> codes = new ArrayList<String>();
		
		// Same mapping as plan 20: 810 for individuals, 811 for couples, families and single
		// parents. Any other type adds nothing.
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
		return (new PBCError(R.string.plan_not_available_title, R.string.individual_plan_not_available_age_message));
		}
		
		return super.isAvailable(profile);
	}
	
	/**
	 * Unlike the ID-based plans, this one never calls updateID.
	 */
	public PBCError validatePlan(PBCBenefit selectedBenefit) {
		int selectedNum = this.getSelectedBenefits(true).size();
		
		// Checks run in order. With zero selected, the first error is returned. With exactly one
		// selected and that one being benefit 5, the same error is returned. Otherwise benefit 1
		// without benefit 0 raises the dependency error.
		if (selectedNum < 1) {
			return(new PBCError(R.string.benefit_selection_required_title, R.string.benefit_selection_required_message));
		}else if(selectedNum == 1 && isBenefitSelected(5)){  //Benefit 5 alone is not a valid selection
			return(new PBCError(R.string.benefit_selection_required_title, R.string.benefit_selection_required_message));
			
		}else if(!isBenefitSelected(0) && isBenefitSelected(1)){
			return(new PBCError(R.string.benefit_dependency_title, R.string.benefit_dependency_message));
		}else{
			return null;
		}
	}
}
