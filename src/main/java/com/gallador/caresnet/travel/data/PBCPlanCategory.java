/*
 * Builds one plan category from an XML element: its type, name, description, the plans it offers
 * and its travel options. Each travel option carries applicant, dependent and coverage
 * constraints. _selectedOption indexes _travelOptions and drives the constraint lookups and the
 * plan filter in getAvailablePlans. Plans are created by class name from each plan ID, so an ID
 * needs a matching PBCPlan_ subclass or the plan is left out. validatePersonConstraints applies
 * age ranges, a senior rule for long single trips and a cap on visitor trip length.
 */
package com.gallador.caresnet.travel.data;

import android.app.Activity;
import android.content.Context;

import com.gallador.caresnet.R;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.util.XmlUtils;

public class PBCPlanCategory {

	// types
	public final static int CategoryType_SINGLETRIP = 0;
	public final static int CategoryType_MULTITRIP = 1;
	/**
	 * These are the values returned by getType and accepted by PBCCoverageConstraint.validate.
	 */
	public final static int CategoryType_VISTOR = 2;

	public final static int OptionType_VISITOR = 0;
	public final static int OptionType_STUDENT = 1;
	public final static int OptionType_IMMIGRANT = 2;
	public final static int OptionType_WORKER = 3;
	/**
	 * These are compared with _selectedOption, which is an index into _travelOptions, so they
	 * match only if TravelOptions lists its children in this order.
	 */
	public final static int OptionType_RETURNING = 4;
	
	// attributes
	public String _description;
	public String _image;
	public String _name;
	public String _type;
	public int _selectedOption;
	
	public ArrayList<PBCPlan> _plans;
	public ArrayList<PBCTravelOption> _travelOptions;

	public PBCPlanCategory(Element catElement) {
		_type = XmlUtils.getText(catElement, "type");
		_description = XmlUtils.getText(catElement, "description");
		_name = XmlUtils.getText(catElement, "name");
		loadPlans(catElement);
		loadTravelOptions(catElement);
		// Option 0 is the first parsed travel option, so at least one must exist before any
		// constraint lookup.
		_selectedOption = 0;
	}
	
	private void addApplicantConstraint(PBCTravelOption options, Element constraintElement) {
			
		int maxAge = XmlUtils.getInteger(constraintElement, "maxAge");
		int minAge = XmlUtils.getInteger(constraintElement, "minAge");
		// The applicant's range is added first, then dependent ranges in document order, and
		// _applicantConstraints keeps that order.
		options._applicantConstraints.add(new PBCPersonConstraint(minAge, maxAge));
	}
	
	private void loadCoverageConstraints(PBCTravelOption options, Element coverageConElement) {
		
		int maxLen = XmlUtils.getInteger(coverageConElement, "maxLen");
		int maxOffset = XmlUtils.getInteger(coverageConElement, "maxOffset");
		int minLen = XmlUtils.getInteger(coverageConElement, "minLen");
		int minOffset = XmlUtils.getInteger(coverageConElement, "minOffset");
		
		options._coverageConstraint = new PBCCoverageConstraint(minLen, maxLen, minOffset, maxOffset);
	}
	
	private void loadPlans(Element catElement) {
		
		_plans = new ArrayList<PBCPlan>();
		
		Element plansElement = (Element) XmlUtils.findValueNode(catElement, "plans");
		// getElementsByTagName matches dict elements at any depth under plans, so a dict nested
		// inside a plan would also be read as a plan.
		NodeList planNodes = plansElement.getElementsByTagName("dict");
		
		for(int i = 0; i < planNodes.getLength(); i++) {

			PBCPlan obj;
			Element planElement = (Element) planNodes.item(i);
			
			String ID = XmlUtils.getText(planElement, "ID");
			try {
				// each plan ID maps to its own PBCPlan_<ID> subclass
				obj = (PBCPlan) Class.forName("com.gallador.caresnet.travel.data.PBCPlan_" + ID).newInstance();
				obj.loadAttributes(planElement);
				_plans.add(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void loadTravelOptions(Element catElement) {
		
		_travelOptions = new ArrayList<PBCTravelOption>();
		
		Element travelOptionsElement = (Element) XmlUtils.findValueNode(catElement, "TravelOptions");
		// getChildNodes also returns whitespace text nodes, hence the element-type check below.
		NodeList options = travelOptionsElement.getChildNodes();
		
		for(int i = 0; i < options.getLength(); i++) {
			
			if(options.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) options.item(i);
				PBCTravelOption travelOptions = new PBCTravelOption();
				
				addApplicantConstraint(travelOptions, (Element) XmlUtils.findValueNode(elem, "ApplicantConstraints"));
				
				NodeList constraints = ((Element) XmlUtils.findValueNode(elem, "DependentConstraints")).getElementsByTagName("dict");			
				for(int j = 0; j < constraints.getLength(); j++) addApplicantConstraint(travelOptions, (Element) constraints.item(j));
				
				loadCoverageConstraints(travelOptions, (Element) XmlUtils.findValueNode(elem, "CoverageConstraints"));
				
				_travelOptions.add(travelOptions);
			}
		}
	}

	/**
	 * Throws IndexOutOfBoundsException if _selectedOption is outside the parsed option list; the
	 * same holds for constraintForApplicantOfType.
	 */
	public PBCCoverageConstraint constraintForCoverage() {
		
		return _travelOptions.get(_selectedOption).constraintForCoverage();
	}
	
	public PBCPersonConstraint constraintForApplicantOfType(int type) {
		return _travelOptions.get(_selectedOption).constraintForApplicantOfType(type);
	}
	
	public ArrayList<PBCPlan> getAvailablePlans(PBCProfile profile) {
		
		ArrayList<PBCPlan> plans = new ArrayList<PBCPlan>();
		// A null trip or destination counts as not Canada, which hides the PBCPlan_16_17_18 plans.
		boolean canada = profile._tripInfo != null && profile._tripInfo._destination != null && profile._tripInfo._destination.equalsIgnoreCase("Canada");
		
		for(int i = 0; i < _plans.size(); i++) {
			PBCPlan plan = _plans.get(i);
			
			if(plan instanceof PBCPlan_16_17_18 && !canada) continue;
			if(plan instanceof PBCPlan_6_7_8_9_10 && canada) continue;
			// PBCPlan_4 is offered only for the student option, and PBCPlan_5 only for the worker
			// or immigrant option.
			if(plan instanceof PBCPlan_4 && _selectedOption != PBCPlanCategory.OptionType_STUDENT) continue;
			
			if(plan instanceof PBCPlan_5 && _selectedOption != PBCPlanCategory.OptionType_WORKER &&
					_selectedOption != PBCPlanCategory.OptionType_IMMIGRANT) continue;
		
			plans.add(plan);
		}
			
		return plans;
	}
	
	public int getTravelOption() { 
		return _selectedOption;
	}

	public String getTitle(Context context) {
		// Matching is case-insensitive, and any other type string falls through to the visitor
		// title, as in getType.
		if(_type.equalsIgnoreCase("SINGLE_TRIP")) return context.getResources().getString(R.string.TitleSingleTrip);
		else if(_type.equalsIgnoreCase("MULTI_TRIP")) return context.getResources().getString(R.string.TitleMultiTrip);
		else  return context.getResources().getString(R.string.TitleTravelVisitor);
	}
	
	public int getType() {
		if(_type.equalsIgnoreCase("SINGLE_TRIP")) return PBCPlanCategory.CategoryType_SINGLETRIP;
		else if(_type.equalsIgnoreCase("MULTI_TRIP")) return PBCPlanCategory.CategoryType_MULTITRIP;
		else  return PBCPlanCategory.CategoryType_VISTOR;
	}
	
	public void setTravelOption(int option) { 
		_selectedOption = option;
	}

	public PBCError validatePersonConstraints(Activity activity, PBCProfile profile) {
		
		for(int i = 0; i < profile._applicants.size(); i++) {
			PBCPerson person = profile._applicants.get(i);
			
			PBCPersonConstraint personConstraint = constraintForApplicantOfType(person.getType());
			
			// On a single trip whose getLength() exceeds 60, an applicant older than 60 is refused
			// before the age range is checked. The message depends on whether that applicant is
			// the main one.
			if(person.age() > 60 && profile._tripInfo != null && profile._tripInfo.getLength() > 60 && getType() == PBCPlanCategory.CategoryType_SINGLETRIP)
				if(person.getType() == PBCPerson.PBCPersonType_MAIN)
					return new PBCError(R.string.ErrorPBCTitle, R.string.ErrorSeniorMainApplicant);
				else
					return new PBCError(R.string.ErrorPBCTitle, R.string.ErrorSeniorOthers);
			
			// Applicants are checked in list order and the first failure is returned; the template
			// is filled with the constraint's maximum age.
			if(!personConstraint.validate(person.getDateOfBirth())) {
				
				String msg = String.format(
						activity.getResources().getString(person.getType() == PBCPerson.PBCPersonType_MAIN ? R.string.ErrorMainApplicantDOBTemplate : R.string.ErrorOtherApplicantDOBTemplate),
						personConstraint.getMaxAge());

				return new PBCError(msg);
			}
		}
		
		// Reached only after every applicant passes. A visitor trip whose getLength() exceeds 365
		// gets a plan-constraint error, which PBCError.isPlanConstraint recognizes.
		if(profile._tripInfo != null && profile._tripInfo.getLength() > 365 && getType() == PBCPlanCategory.CategoryType_VISTOR)
			return new PBCError(R.string.ErrorPlanConstraintsTitle, R.string.ErrorVisitorCoverageTooLong);
		
		return null;
	}
}
