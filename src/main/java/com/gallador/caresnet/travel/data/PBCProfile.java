/*
 * Holds one quote's applicants, trip, discount and payment data, and derives facts from the
 * applicant list. It counts main applicants (types 0 and 1) against dependants, classifies the
 * group as individual, couple, family or single parent, and tests ages against thresholds. The
 * plan classes above read getApplicantType, getApplicantNumber and isThereOldPerson to choose
 * options. Age limits for a new applicant come first from the shared PBCPlanManager's current
 * plan, then from its category, then from the PersonConstraints entry in data/PlanData.plist.
 */
package com.gallador.caresnet.travel.data;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.util.XmlUtils;

public class PBCProfile {
	public ArrayList<PBCPerson> _applicants = new ArrayList<PBCPerson>();
	public PBCDiscountInfo _discountInfo;
	public PBCTripInfo _tripInfo;
	public PBCPaymentInfo _paymentInfo;
	
	/**
	 * The values 1 to 4 also serve as indexes into the labels in getApplicantTypeString.
	 */
	public static final int TYPE_INDIVIDUAL = 1;
	public static final int TYPE_COUPLE = 2;
	public static final int TYPE_FAMILY = 3;
	public static final int TYPE_SINGLE_PARENT = 4;
	
	public PBCPersonConstraint constraintForApplicantOfType(Context context, int type) {
		// Once any applicant exists, a fixed (0, 0) constraint is returned and no lookup happens.
		if(_applicants.size() > 0){
			return new PBCPersonConstraint(0, 0);
		}
		
		PBCPlanManager manager = PBCPlanManager.INSTANCE;
		PBCPlan currentPlan = manager._currentPlan;
		
		//First get min & max age constraints from the current plan, if not found, then get from the current category
		PBCPersonConstraint constraint = (currentPlan != null?currentPlan.constraintForApplicantOfType(type):null);
		if(constraint == null) {
			PBCPlanCategory currentCategory = manager._currentCategory;
			constraint = (currentCategory != null?currentCategory.constraintForApplicantOfType(type):null);			
		}
		
		if(constraint == null) {
			Element personConstraintsInfo = personConstraintsInfo(context);
			// Single parents always get (0, 0) from the file fallback. Every other type reads the
			// minimum and maximum ages from the plist.
			if(type != TYPE_SINGLE_PARENT) {
				int min = XmlUtils.getInteger(personConstraintsInfo, "Applicant_minAge");
				int max = XmlUtils.getInteger(personConstraintsInfo, "Applicant_maxAge");
				
				constraint = new PBCPersonConstraint(min, max);
			}
			else {
				constraint = new PBCPersonConstraint(0, 0);
			}
		}
		
		return constraint;
	}
	public ArrayList<PBCPerson> getApplicants() {
		return _applicants;
	}
	
	public List<String> getDependantsBirthdays() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CANADA);
		
		ArrayList<String> birthdays = new ArrayList<String>();
		for(PBCPerson applicant: _applicants) {
			// Includes every applicant whose type is not 0, each formatted as an eight-digit year,
			// month, day string.
			if(applicant.getType() != 0) {
				birthdays.add(df.format(applicant.getDateOfBirth()));
			}
		}
		return birthdays;
	}
	
	public int getApplicantNumber() {
		if(_applicants == null){
			return 0;
		}else{
			return _applicants.size();
		}
	}
	
	public int getApplicantType() {
		
		int type = PBCProfile.TYPE_INDIVIDUAL;	//Individual
		
		int mains = this.getApplicantNumber(true);
		
		int dependants = this.getApplicantNumber(false);
		
		// Applicants of types 0 and 1 count as mains. For example, two mains and one child give
		// FAMILY, and one main with no dependants, or an empty list, stays INDIVIDUAL.
		if(mains >= 2 && dependants > 0){
			type = PBCProfile.TYPE_FAMILY;
		}else if(mains >= 2 && dependants == 0){
			type = PBCProfile.TYPE_COUPLE;
		}else if(mains == 1 && dependants > 0){
			type = PBCProfile.TYPE_SINGLE_PARENT;
		}
		
		
		return type;
	}
	
	public PBCPerson getMainApplicant() {
		for(PBCPerson applicant: _applicants) {
			// Returns the first type-0 applicant, or null if there is none.
			if(applicant.getType() == 0) {
				return applicant;
			}
		}
		return null;
		
	}
	
	public String getApplicantTypeString() {
		String typeStrings[] = new String[]{"Undefined", "Single", "Couple", "Family", "Single Parent"};
		// The result is always 1 to 4, so "Undefined" at index 0 is never chosen.
		return typeStrings[getApplicantType()];
	}

	public boolean isThereOldPerson(int old) {
		boolean result = false;
		
		for(int i = 0; i< _applicants.size(); i++){
			// The comparison is strict: isThereOldPerson(64) is true for age 65 and up, not for
			// 64.
			if(_applicants.get(i).age() > old){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	Element personConstraintsInfo(Context context) {
		// Parses the plist on every call, with no caching.
		Document doc = XmlUtils.loadXml(context, "data/PlanData.plist");
		Element root = (Element)XmlUtils.findValueNode(doc.getDocumentElement(), "PersonConstraints");
		
		return root;
	}
	
	public int getApplicantNumber(boolean main) {
		
		if(_applicants == null) {
			return 0;
		}
		
		// person types 0 and 1 count as main applicants, all others as dependants
		int count = 0;
		for(int i = 0; i < _applicants.size(); i++){
			if( main && (_applicants.get(i).getType() == 0 || _applicants.get(i).getType() == 1)
			  || !main && (_applicants.get(i).getType() != 0 && _applicants.get(i).getType() != 1)
			) {
				count += 1;
			}
			
		}
		
		return count;
	}

	public int getAge(PBCPerson person){
		Date currentDate = new Date();
		
		int age = 0;
		
		if(person.getDateOfBirth() != null){
			// The year difference is the same whichever year base Date uses. It drops by one when
			// this year's birthday has not arrived. For example, a current month of 3 with a birth
			// month of 6 subtracts 1.
			age = currentDate.getYear() - person.getDateOfBirth().getYear();
			
			if(currentDate.getMonth() < person.getDateOfBirth().getMonth()) {
				age--;
			}else if(currentDate.getMonth() == person.getDateOfBirth().getMonth() && currentDate.getDate() < person.getDateOfBirth().getDate()) {
				age--;
			}
		}
		
		return age;
	}
		
	public void setApplicants(ArrayList<PBCPerson> applicants) {
		_applicants = applicants;
	}
	
	public void setPaymentInfo(PBCPaymentInfo paymentInfo) {
		_paymentInfo = paymentInfo;
	}
	
	public void setTripInfo(PBCTripInfo tripInfo) {
		_tripInfo = tripInfo;
	}
	public void setDiscountInfo(PBCDiscountInfo discountInfo) {
		_discountInfo = discountInfo;
	}
	public void setMainApplicant(PBCPerson mainApplicant) {
		// Replaces the first type-0 entry in place. If the list is empty, the applicant is
		// appended instead. A non-empty list with no type-0 entry is left unchanged.
		for(int i = 0; i< _applicants.size(); i++) {
			if(_applicants.get(i).getType() == 0) {
				_applicants.set(i, mainApplicant);
				break;
			}
		}
		if(_applicants.isEmpty()) {
			_applicants.add(mainApplicant);
		}
	}


}
