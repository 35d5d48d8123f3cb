/*
 * Represents one applicant on a quote: name, initials, gender plus a flag telling whether it was
 * chosen, date of birth, a person type constant and a PBCContactInfo. The constructor creates that
 * PBCContactInfo. age derives a whole-year age from the birth date, and getTypeName supplies the
 * label that PBCPersonConstraint puts into its messages.
 */
package com.gallador.caresnet.travel.data;

import java.util.Date;

import app.util.DialogUtils;

public class PBCPerson {

	public static final int PBCPersonType_MAIN = 0;
	public static final int PBCPersonType_ADULT = 1;
	public static final int PBCPersonType_STUDENT = 2;
	public static final int PBCPersonType_CHILD = 3;
	public static final int PBCPersonType_HANDICAPPED = 4;
	
	/**
	 * Indexed by the PBCPersonType constants, so a type outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String getTypeName(int type) {
		String[] typeNames = {
			"Applicant",
			"Adult",
			"Student",
			"Child",
			"Handicapped"
		};
		
		return typeNames[type];
	}
	
	// subobjects
	private PBCContactInfo mContactInfo;

	// attributes
	private String mFirstName = "";
	private String mLastName = "";
	private String mInitials;
	private boolean mIsMale = true;
	/**
	 * mIsMale defaults to true, so isGenderSet is what tells whether that value was actually
	 * chosen.
	 */
	private boolean mIsGenderSet = false;
	
	private Date mDOB= DialogUtils.parseDate("");
	private int mType;

	public PBCPerson() {
		// Gives every person a contact record, so getContactInfo returns non-null unless
		// setContactInfo replaces it.
		mContactInfo = new PBCContactInfo();
	}
	
	/**
	 * Subtracts calendar years only and ignores month and day, so a birthday later this year
	 * already counts. A birth year in the future yields 0.
	 */
	public int age() {
		int birthY = mDOB.getYear(), curY = new Date().getYear();

		if(curY - birthY > 0) return curY - birthY;
		else return 0;
	}
	
	public PBCContactInfo getContactInfo() {
		return mContactInfo;
	}

	public Date getDateOfBirth() {
		return mDOB;
	}

	public String getFirstName() {
		return mFirstName;
	}
	
	public String getInitials() {
		return mInitials;
	}
	
	public String getLastName() {
		return mLastName;
	}
	
	public int getType() {
		return mType;
	}
	
	public boolean isGenderSet() {
		return mIsGenderSet;
	}

	public boolean isMale() {
		return mIsMale;
	}

	public void setContactInfo(PBCContactInfo contactInfo) {
		this.mContactInfo = contactInfo;
	}

	public void setDateOfBirth(Date dob) {
		this.mDOB = dob;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public void setGenderSet(boolean isGenderSet) {
		this.mIsGenderSet = isGenderSet;
	}

	public void setInitials(String initials) {
		this.mInitials = initials;
	}

	public void setIsMale(boolean isMale) {
		this.mIsMale = isMale;
	}
	
	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}
	
	public void setType(int type) {
		this.mType = type;
	}
	
}
