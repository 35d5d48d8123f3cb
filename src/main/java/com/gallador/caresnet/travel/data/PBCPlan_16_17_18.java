/*
 * Sets up plans 16 to 18 and picks among their IDs. The pick depends only on whether benefits 4
 * and 5 are selected. validatePlan gates updateID, and getFullName appends a suffix for IDs 17 and
 * 18.
 */
package com.gallador.caresnet.travel.data;

import com.gallador.caresnet.R;

public class PBCPlan_16_17_18 extends PBCPlan{
	
	public void addBenefits(PBCProfile profile) {
		
		this
		.addBenefitOptions(
				true,
				0,
				new String[] { "up to 10,000,000" },
				new int[] { -1 })
		.selectOptionAtIndex(0);
		

		this.addBenefitOptions(true, 2, new String[]{"up to 300,000"}, new int[]{-1});
		
		this.addBenefitOptions(true, 3, new String[]{"up to 100,000"}, new int[]{-1});
		
		this.addBenefitOptions(false, 4, null, null);
		
		this.addBenefitOptions(false, 5, new String[]{"Unlimited"}, new int[]{-1});
		
		this.addBenefitOptions(true, 6, new String[]{"up to 1,500"}, new int[]{-1});
	}
	
	public String getFullName(){
		if(_ID.equals("18")){
			return _name + " without cancellation/without interruption";
		}else if(_ID.equals("17")){
			return _name + " without cancellation/with interruption";
		}
		return _name;
	}
	
	public void updateID(){
		boolean isEMSelected = isBenefitSelected(5);
		boolean isTCSelected = isBenefitSelected(4);
		
		// Benefit 5 without benefit 4 gives 17. Without benefit 5 the ID is always 18, whatever
		// benefit 4 is.
		if(isEMSelected){
			if(isTCSelected){
				_ID = "16";
			}else{
				_ID = "17";
			}
		}else{
			_ID = "18";
		}
	}

	/**
	 * There is no minimum-count check here. The only rule is that benefit 4 needs benefit 5, and
	 * the ID is refreshed only when that rule holds.
	 */
	public PBCError validatePlan(PBCBenefit selectedBenefit) {
				
		if(!isBenefitSelected(5) && isBenefitSelected(4)){
			return(new PBCError(R.string.trip_cancellation_needs_medical_title, R.string.trip_cancellation_needs_medical_message));
		}else{
			updateID();
			return null;
		}
		
	}

}
