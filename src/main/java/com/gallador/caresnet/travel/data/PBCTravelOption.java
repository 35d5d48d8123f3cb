/*
 * Describes a travel option: its type, its description, a coverage constraint and age constraints
 * for each applicant type.
 */
package com.gallador.caresnet.travel.data;

import java.util.ArrayList;

public class PBCTravelOption {
	public int _type;
	public String _description;
	public PBCCoverageConstraint _coverageConstraint;
	public ArrayList<PBCPersonConstraint> _applicantConstraints = new ArrayList<PBCPersonConstraint>();
	
	public PBCPersonConstraint constraintForApplicantOfType(int type) {
		// The type is used directly as a list index, so ArrayList.get throws
		// IndexOutOfBoundsException if the list has no entry at that position.
		return _applicantConstraints.get(type);
	}
	
	public PBCCoverageConstraint constraintForCoverage() {
		return _coverageConstraint;
	}
}
