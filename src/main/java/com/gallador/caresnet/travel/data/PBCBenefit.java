/*
 * Models one coverage benefit of a travel plan. It holds a type ID, whether the benefit comes
 * included, optional option labels with parallel codes and an optional unit, plus the index of the
 * chosen option. selectOptionAtIndex records the previous index so undoSelection can step back
 * once. The getters turn the chosen option into display text by prefixing amounts with "$" or
 * appending the unit.
 */
package com.gallador.caresnet.travel.data;

import android.content.Context;

import com.gallador.caresnet.R;

import java.io.Serializable;

import app.util.DialogUtils;

public class PBCBenefit implements Serializable {

	// types
	public final static int TYPE_HOSPITAL_MEDICAL = 0;
	public final static int TYPE_EMERGENCY_RETURN = 1;
	public final static int TYPE_AIR_FLIGHT_ACCIDENT = 2;
	public final static int TYPE_ACCIDENTAL_DEATH = 3;
	public final static int TYPE_TRIP_CANCELLATION = 4;
	public final static int TYPE_TRIP_INTERRUPTION = 5;
	public final static int TYPE_TRIP_BAGGAGE = 6;
	public final static int TYPE_MAX_TRIP_DURATION = 7;
	
	// attributes
	public int _ID;
	public boolean _bIncluded;
	/**
	 * -1 means not selected. Zero or more indexes _options, and for a benefit without options 0
	 * simply marks it as chosen.
	 */
	public int _selectedOption;
	/**
	 * Previous value of _selectedOption, written only by selectOptionAtIndex; a second undo
	 * restores the same value again.
	 */
	public int _lastSelection;
	public int[] _code;
	public String _unit;
	public int _parameter;
	public boolean _noneAddable;
	public boolean _visible;
	public String[] _options;
	
	// init
	PBCBenefit(int ID, boolean bIncluded) {
		_bIncluded = bIncluded;
		_ID = ID;
		// Included benefits start on their first option; optional ones start unselected.
		_selectedOption = bIncluded ? 0 : -1;
		_visible = true;
		_noneAddable = true;
	}
	
	public void undoSelection() {
		_selectedOption = _lastSelection;
	}

	public void setNoneAddable(boolean noneAddable) {
		_noneAddable = noneAddable;
		// Going through selectOptionAtIndex records the old index for undoSelection; if the index
		// is already 0, nothing changes.
		selectOptionAtIndex(0);
	}
	
	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public void setOptions(String[] optionList, int[] codeList) {
		_options = optionList;
		_code = codeList;
	}
	
	public void setUnit(String unit) {
		_unit = unit;
	}

	public void disableOption()  {
		_selectedOption = -1;
	}
	
	public boolean isSelected() {
		return _selectedOption >= 0;
	}

	public int getId() {
		return _ID;
	}
	
	public String getComments() {
		if(_options == null || _options.length == 0) return _bIncluded ? "Included" : "";
		else if(DialogUtils.startsWithDigit(_options[0])) return "up to $" + _options[0];
		else return _options[0];
	}
	
	public String getResource(Context context) {
		// indexed by benefit type
		int[] benefitNames = {
		    R.string.BenefitHospitalAndMedical_name,
		    R.string.BenefitOutOfProvinceEmergency_name,
		    R.string.BenefitAirFlightAccident_name,
		    R.string.BenefitAccidentalDeathAndDismemberment_name,
		    R.string.BenefitTripCancellation_name,
		    R.string.BenefitTripInterruption_name,
		    R.string.BenefitTravelBaggage_name,
		    R.string.BenefitMaxTripDuration_name,
		};
		
		// The array is indexed by the TYPE_ constants, so an ID outside 0 to 7 throws
		// ArrayIndexOutOfBoundsException.
		return context.getString(benefitNames[getId()]);
	}
	
	public boolean selectOptionAtIndex(int index) {
		if(index == _selectedOption) return false;

		_lastSelection = _selectedOption;
		_selectedOption = index;
		
		return true;
	}
	
	public String getSelectedValue() {
		// The "Selected" branch covers a benefit without options whose index is 0, such as an
		// included one.
		if(_options != null && _options.length > 0 && _selectedOption >= 0) 
			return getOptionString(_selectedOption);
		else if(_selectedOption == 0) return "Selected";
		else return null;
	}
	
	public String getOptionString(int index) {
		if(_options != null && _options.length > 0) {
			String option = _options[index];
			
			if(_unit != null) {
				return option + " " + _unit;
			}
			else {
				return DialogUtils.startsWithDigit(option) ? "$" + option : option;
			}
		}
		
		return "";
	}

	public int getOptionIndex(String option) {

		if(_options != null)
			for(int i = 0; i < _options.length; i++) {
				
				// Matches either the raw label or its formatted form, so with no unit both "500"
				// and the "$500" built by getOptionString find the same index.
				if(option.equalsIgnoreCase(_options[i]) || 
				   option.equalsIgnoreCase(getOptionString(i)))
					return i;
			}
				
		return -1;
	}
}
