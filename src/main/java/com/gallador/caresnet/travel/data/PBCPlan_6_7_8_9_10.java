/*
 * Configures plans 6 to 10, maps the selection of benefits 0, 4 and 5 to one of those IDs, and
 * suffixes the name to match. validatePlan runs the same checks as plans 11 to 15 before
 * refreshing _ID. Applicants older than 60 make the plan unavailable.
 */
package com.gallador.caresnet.travel.data;

import com.gallador.caresnet.R;

public class PBCPlan_6_7_8_9_10 extends PBCPlan{
	
	public void addBenefits(PBCProfile profile) {
		
		this
				.addBenefitOptions(
						false,
						0,
						new String[] { "up to 10,000,000" },
						new int[] { -1 })
				.selectOptionAtIndex(0);
		
				
		this.addBenefitOptions(true, 2,
				new String[] { "up to 300,000" }, new int[] { -1 });
		
		this.addBenefitOptions(
				true,
				3,
				new String[] { "up to 100,000" },
				new int[] { -1 });
		
		
		this.addBenefitOptions(false, 4, null,
				null);
		
		this.addBenefitOptions(false, 5,
				new String[] { "Unlimited" }, new int[] { -1 });
		
		this.addBenefitOptions(true, 6,
				new String[] { "up to 1,500" }, new int[] { -1 });
		
	}

	/**
	 * ID 6, or any other value, returns the bare name.
	 */
	public String getFullName(){
		if(_ID.equals("8")){
			return _name + " without cancellation/without interruption";
		}else if(_ID.equals("7")){
			return _name + " without cancellation/with interruption";
		}else if(_ID.equals("9")){
			return _name + " without medical expense";
		}else if(_ID.equals("10")){
			return _name + " without medical expense/without cancellation/with interruption";
		}
		return _name;
	}
	
	public PBCError isAvailable(PBCProfile profile) {
		if(profile.isThereOldPerson(60)){  //If selected a 60 age group member 
			return (new PBCError(R.string.plan_not_available_title, R.string.plan_not_available_age_message));
		}
		
		return super.isAvailable(profile);
	}
	
	
	/**
	 * Every path assigns an ID, so _ID is always one of 6 to 10 after this call.
	 */
	public void updateID(){

		boolean isEMSelected = isBenefitSelected(5);
		boolean isTCSelected = isBenefitSelected(4);
		boolean isTISelected = isBenefitSelected(0);
		
		// Benefit 0 without benefit 5 yields 8, whatever benefit 4 is. If benefit 0 is absent,
		// benefit 4 gives 9 and otherwise the result is 10. For example, selecting benefits 4 and
		// 5 gives 9, and selecting only 5 gives 10.
		if(isEMSelected && isTISelected){
			if(isTCSelected){
				_ID = "6";
			}else{
				_ID = "7";
			}
		}else if(isTISelected){
			_ID = "8";
		}else if(isTCSelected){
			_ID = "9";
		}else{
			_ID = "10";
		}
	}
	
	/**
	 * updateID runs only after the selection is non-empty and benefit 4 is accompanied by benefit
	 * 5.
	 */
	public PBCError validatePlan(PBCBenefit selectedBenefit) {
		int selectedNum = this.getSelectedBenefits(true).size();
		
		if (selectedNum < 1) {
			return(new PBCError(R.string.benefit_selection_required_title, R.string.benefit_selection_required_message));
		}else if(!isBenefitSelected(5) && isBenefitSelected(4)){
			return(new PBCError(R.string.trip_cancellation_needs_medical_title, R.string.trip_cancellation_needs_medical_message));
		}else{
			updateID();
			return null;
		}
	}
	
	
}
