/*
 * Stores the trip destination and dates, and derives display strings, an effective start and a
 * length in whole days.
 */
package com.gallador.caresnet.travel.data;

import java.util.Date;

import app.util.DialogUtils;

public class PBCTripInfo {
	
	public String _destination;
	public Date _startDate;
	public Date _endDate;
	private final static long ONE_DAY_IN_MILLISECONDS = 1000*60*60*24;
	
	public String getStartDate() {
		return DialogUtils.formatDate(getEffectiveDate());
	}
	
	public String getEndDate() {
		return DialogUtils.formatDate(_endDate);
	}
	
	/**
	 * _startDate must be set. A start date already in the past is replaced by the current moment.
	 */
	public Date getEffectiveDate() {
		Date currentDate = new Date();
		if(_startDate.before(currentDate)) {
			return currentDate;
		}
		
		return _startDate;
	}
	
	public int getLength() {
		if(_startDate != null && _endDate != null) {
			long difference = _endDate.getTime() - _startDate.getTime();
			
			// Integer division truncates toward zero, so 36 hours counts as 1 day. Either date
			// missing gives 0.
			return (int)(difference / ONE_DAY_IN_MILLISECONDS);
		}
		
		return 0;
	}
	
}
