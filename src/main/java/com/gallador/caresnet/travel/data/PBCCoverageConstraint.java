/*
 * Checks a proposed coverage start and end date against day limits loaded for one travel option.
 * validate picks a check by plan category type. Every check bounds the start by today shifted by
 * the min and max offsets, and the single-trip and visitor checks also bound the end date. Each
 * returns the first failure as a PBCError, or null when all checks pass or a date a check needs is
 * null.
 */
package com.gallador.caresnet.travel.data;

import android.app.Activity;

import com.gallador.caresnet.R;

import java.util.Date;

import app.util.DialogUtils;

public class PBCCoverageConstraint {

	/**
	 * All four limits are counts of days, added to today or to the start through
	 * DialogUtils.addDays.
	 */
	private int mMinLength;
	private int mMaxLength;
	private int mMinOffset;
	private int mMaxOffset;
	
	/**
	 * Package-private; PBCPlanCategory builds it from a CoverageConstraints entry.
	 */
	PBCCoverageConstraint(int minLength, int maxLength, int minOffset, int maxOffset) {
		mMinLength = minLength;
		mMaxLength = maxLength;
		mMinOffset = minOffset;
		mMaxOffset = maxOffset;
	}
	
	private PBCError validateMultiTrip(Activity activity, Date start) {
		
		if(start != null) {
			// With minOffset 1, a start of today fails because it is before today plus one day; a
			// start exactly on the limit passes, since before is strict.
			if(start.before(DialogUtils.addDays(DialogUtils.today(), mMinOffset)))
				return new PBCError(R.string.ErrorPBCTitle, R.string.ErrorDateTooEarly);
	
			// The template is filled with mMaxOffset, the number of days ahead the start may be.
			if(start.after(DialogUtils.addDays(DialogUtils.today(), mMaxOffset))) {
				String msg = String.format(activity.getResources().getString(R.string.ErrorDateTooLaterTemplate), mMaxOffset);

				return new PBCError(msg);				
			}
		}
		
		return null;
	}
	
	private PBCError validateSingleTrip(Activity activity, Date start, Date end) {
		if(start != null) {
			if(start.before(DialogUtils.addDays(DialogUtils.today(), mMinOffset)))
				return new PBCError(R.string.ErrorPBCTitle, R.string.ErrorDateTooEarly);

			if(start.after(DialogUtils.addDays(DialogUtils.today(), mMaxOffset))) {
				String msg = String.format(activity.getResources().getString(R.string.ErrorDateTooLaterTemplate), mMaxOffset);

				return new PBCError(msg);				
			}
		}
		
		if(start != null && end != null) {
			// Length counts from the start. With minLength 2 and maxLength 30, an end one day
			// after the start is too short and one 31 days after is too long.
			if(end.before(DialogUtils.addDays(start, mMinLength)))
				return new PBCError(R.string.ErrorPBCTitle, R.string.ErrorDateTooShort);
			
			if(end.after(DialogUtils.addDays(start, mMaxLength))) {
				String msg = String.format(activity.getResources().getString(R.string.ErrorCoverageTooLongTemplate), mMaxLength);

				return new PBCError(msg);				
			}
		}
		
		return null;
	}
	
	private PBCError validateVisitor(Activity activity, Date start, Date end) {

		if(start != null) {
			if(start.before(DialogUtils.addDays(DialogUtils.today(), mMinOffset)))
				return new PBCError(R.string.ErrorPBCTitle, R.string.ErrorStartDateTooEarly);
			
			if(start.after(DialogUtils.addDays(DialogUtils.today(), mMaxOffset))) {
				String msg = String.format(activity.getResources().getString(R.string.ErrorDateTooLaterTemplate), mMaxOffset);

				return new PBCError(msg);				
			}			
		}
		
		if(start != null && end != null) {
			// Unlike single trips, the visitor end date is held against today plus mMinLength, not
			// the start; the upper bound still counts from the start.
			if(end.before(DialogUtils.addDays(DialogUtils.today(), mMinLength)))
				return new PBCError(R.string.ErrorPBCTitle, R.string.ErrorEndDateTooEarly);
			
			if(end.after(DialogUtils.addDays(start, mMaxLength))) {
				String msg = String.format(activity.getResources().getString(R.string.ErrorCoverageTooLongTemplate), mMaxLength);

				return new PBCError(msg);				
			}
		}
		return null;
	}
	
	public PBCError validate(Activity activity, Date start, Date end, int type) {

		switch(type) {
		case PBCPlanCategory.CategoryType_SINGLETRIP:
			return validateSingleTrip(activity, start, end);
			
		case PBCPlanCategory.CategoryType_MULTITRIP:
			return validateMultiTrip(activity, start);

		case PBCPlanCategory.CategoryType_VISTOR:
		// Any type other than single or multi trip, including unknown values, gets the visitor
		// checks.
		default:
			return validateVisitor(activity, start, end);
		}
	}
	
}
