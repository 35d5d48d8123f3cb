/*
 * Base for a travel insurance plan: identity and quote fields, a status map and an ordered list of
 * PBCBenefit objects. The constructor calls reset, which creates or empties the benefit list and
 * then calls addBenefits, the place where a subclass fills its benefits through addBenefitOptions.
 * Lookup and filter methods read that list. isAvailable, validatePlan, getAdditionalCodes and
 * constraintForApplicantOfType return neutral defaults here.
 */
package com.gallador.caresnet.travel.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

import app.util.XmlUtils;

public class PBCPlan implements Serializable {
	
	// attributes
	public String _ID;
	public String _name;
	public String _image;
	public String _category;
	public String _quoteDiscount;
	public String _quoteDiscountPercent;
	public String _quotePremium;
	public String _quoteTotal;
	public String _quoteCurrency;
	public HashMap<String, String> _status;
	
	public ArrayList<PBCBenefit> _benefits;	
	
	// methods
	protected PBCBenefit addBenefitOptions(boolean isIncluded, int ID, String[] options, int[] optionCodes) {
		
		// With null options the benefit has no option list, so its display falls back to
		// "Included" or "Selected".
		PBCBenefit benefit = new PBCBenefit(ID, isIncluded);
		if(options != null) benefit.setOptions(options, optionCodes);
		_benefits.add(benefit);
		
		return benefit;
	}
	
	public PBCBenefit findBenefit(int ID) {
		
		// Linear scan that returns the first benefit with that ID, or null.
		for(int i = 0; i < _benefits.size(); i++)
			if(_benefits.get(i)._ID == ID) return _benefits.get(i);
		
		return null;
	}

	public boolean isBenefitSelected(int ID) {
		
		PBCBenefit benefit = findBenefit(ID);
		return benefit != null && benefit.isSelected();
	}
	
	public PBCError isAvailable(PBCProfile profile) {
		return null;
	}
	
	public String getFullName() {
		return _name;
	}

	public String getName() {
		return _name;
	}
	
	public void loadAttributes(Element planElement) {
		_ID = XmlUtils.getText(planElement, "ID");
		_name = XmlUtils.getText(planElement, "Name");
		_image = XmlUtils.getText(planElement, "Image");
	}

	public ArrayList<PBCBenefit> getBenefitsByType(boolean isIncluded) {
		ArrayList<PBCBenefit> benefitList = new ArrayList<PBCBenefit>();
		
		for(int i = 0; i < _benefits.size(); i++)
			if(_benefits.get(i)._bIncluded == isIncluded)
				benefitList.add(_benefits.get(i));
		
		return benefitList;
	}

	public ArrayList<PBCBenefit> getSelectedBenefits(boolean excludeDefault) {
		ArrayList<PBCBenefit> benefitList = new ArrayList<PBCBenefit>();
		
		for(int i = 0; i < _benefits.size(); i++)
			if(_benefits.get(i)._selectedOption >= 0 && (!excludeDefault || !_benefits.get(i)._bIncluded))
				benefitList.add(_benefits.get(i));
		
		return benefitList;
	}

	public List<String> getAdditionalCodes(PBCProfile profile) { 
		return new ArrayList<String>(); 
	}
	public PBCError validatePlan(PBCBenefit changedBenefit) { return null; }
	public void updateID() { } 
	public void addBenefits(PBCProfile profile) { }

	public PBCPlan() {
		// This runs during construction, so an overriding addBenefits executes before the
		// subclass's own field initializers and receives a null profile.
		reset(null);
	}
	
	public void reset(PBCProfile profile) {
		
		// After the first call the same list object is reused, so references taken from _benefits
		// see it emptied and refilled.
		if(_benefits == null) _benefits = new ArrayList<PBCBenefit>(); 
		else _benefits.clear();
		
		addBenefits(profile);
	}
	public PBCPersonConstraint constraintForApplicantOfType(int type) { return null; }
	
}
