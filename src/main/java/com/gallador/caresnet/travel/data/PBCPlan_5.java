/*
 * Picks plan 5's coverage limits and codes from the applicant type and from whether anyone is
 * older than 65. In every branch, the older-applicant variant drops the 300,000 tier.
 */
package com.gallador.caresnet.travel.data;

public class PBCPlan_5 extends PBCPlan{
	public void addBenefits(PBCProfile profile) {
		String[] coverages = {"up to 100,000", "up to 150,000", "up to 300,000"};
		int[] codes = {6, 53, 54};

		String[] coveragesOld = {"up to 100,000", "up to 150,000"};
		int[] codesOld = {6, 53};
		
		String[] familycoverages = {"up to 100,000", "up to 150,000", "up to 300,000"};
		int[] familycodes = {7, 55, 56};

		String[] familycoveragesOld = {"up to 100,000", "up to 150,000"};
		int[] familycodesOld = {7, 55};
		
		String[] coupleCoverages = {"up to 100,000", "up to 150,000", "up to 300,000"};
		int[] coupleCodes = {8, 57, 58};

		String[] coupleCoveragesOld = {"up to 100,000", "up to 150,000"};
		int[] coupleCodesOld = {8, 57};

		
		// A null profile, or an unmatched type, keeps the individual arrays (6, 53, 54). Family
		// and couple share the couple arrays (8, 57, 58), and single parent uses the family*
		// arrays (7, 55, 56). For example, a single parent with an applicant aged 66 gets codes 7
		// and 55 only.
		if(profile != null){
			switch(profile.getApplicantType()){
				case PBCProfile.TYPE_INDIVIDUAL:
					if(profile.isThereOldPerson(65)){
						codes = codesOld;
						coverages = coveragesOld;
					}
					break;
				case PBCProfile.TYPE_FAMILY:
				case PBCProfile.TYPE_COUPLE:
					if(profile.isThereOldPerson(65)){
						codes = coupleCodesOld;
						coverages = coupleCoveragesOld;
					}
					else{
						codes = coupleCodes;
						coverages = coupleCoverages;						
					}
					break;
				case PBCProfile.TYPE_SINGLE_PARENT:
					if(profile.isThereOldPerson(65)){
						codes = familycodesOld;
						coverages = familycoveragesOld;
					}
					else{
						codes = familycodes;
						coverages = familycoverages;
					}
					break;
				default:
					break;
			}
		}
		
		PBCBenefit benefit = this.addBenefitOptions(false, 0, coverages, codes);
		benefit.setNoneAddable(false);
		
	}
}
