/*
 * Declares the benefit options for plans 11 to 15 and turns the user's selection into one of those
 * five plan IDs. addBenefits fills the benefit list once. Later, validatePlan checks the selection
 * and, only if it passes, calls updateID to rewrite the shared _ID field. getFullName then reads
 * _ID to add a suffix to _name, so it reflects the last selection that passed validation.
 */
package com.gallador.caresnet.travel.data;

import com.gallador.caresnet.R;

public class PBCPlan_11_12_13_14_15 extends PBCPlan{
	public void addBenefits(PBCProfile profile){
		
		// Benefit 0 starts out selected.
		this.addBenefitOptions(false, 0, new String[]{"up to 10,000,000"}, new int[]{-1}).selectOptionAtIndex(0);
		this.addBenefitOptions(true, 2, new String[]{"up to 75,000"}, new int[]{-1});

		
		this.addBenefitOptions(true, 3, new String[]{"up to 25,000"}, new int[]{-1});
		
		
		// Benefit 4 is added with null labels and codes, so it has no option list.
		this.addBenefitOptions(false, 4, null, null);
		
		this.addBenefitOptions(false, 5, new String[]{"Unlimited"}, new int[]{-1});
		
		this.addBenefitOptions(true, 6, new String[]{"up to 500"}, new int[]{-1});
		
		
	}
	
	public String getFullName(){
		// IDs 11, or any other ID, return the bare name.
		if(_ID.equals("13")){
			return _name + " without cancellation/without interruption";
		}else if(_ID.equals("12")){
			return _name + " without cancellation/with interruption";
		}else if(_ID.equals("14")){
			return _name + " without medical expense";
		}else if(_ID.equals("15")){
			return _name + " without medical expense/cancellation/with interruption";
		}
		
		return _name;
	}
	
	public void updateID(){
		boolean isEMSelected = isBenefitSelected(5);
		boolean isTCSelected = isBenefitSelected(4);
		boolean isTISelected = isBenefitSelected(0);
		
		// Any combination that matches no branch leaves _ID unchanged. For example, with benefits
		// 0, 4 and 5 all selected, all three flags are true and the ID becomes 11.
		if(isEMSelected && isTISelected && isTCSelected){
			_ID = "11";
		}
		else if (isEMSelected && isTISelected && !isTCSelected){
			_ID = "12";
		}else if (!isEMSelected && isTISelected && !isTCSelected){
			_ID = "13";
		}else if (isEMSelected && !isTISelected && isTCSelected){
			_ID = "14";
		}else if (isEMSelected && !isTISelected && !isTCSelected){
			_ID = "15";
		}
	}
	
	/**
	 * Runs the checks in order: first at least one benefit, then benefit 4 only together with
	 * benefit 5. Because updateID runs only after both checks pass, _ID never encodes a rejected
	 * selection.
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
