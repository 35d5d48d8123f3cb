/*
 * Holds a person's contact details in private string fields reached through plain getters and
 * setters, with a separate set of fields for a mailing address. Nothing is validated or derived;
 * each setter stores its argument as given.
 */
package com.gallador.caresnet.travel.data;

public class PBCContactInfo {

	/**
	 * These fields have no initializer, so they start as null and their getters return null until
	 * a setter runs.
	 */
	private String _city;
	private String _country;
	private String _mailingCity;
	private String _mailingCountry;
	private String _mailingPostalCode;
	private String _mailingProvince;
	private String _mailingStreet;
	private String _workPhone;
	
	// attributes
	private String _street1 = "";
	private String _street2 = "";
	private String _province = "";
	private String _postalCode = "";
	private String _homePhone = "";
	private String _cellPhone = "";
	private String _email = "";
	
	// access
	public String getCellPhone() {
		return _cellPhone;
	}
	public String getCity() {
		return _city;
	}
	public String getEmail() {
		return _email;
	}
	public String getHomePhone() {
		return _homePhone;
	}
	public String getMailingCity() {
		return _mailingCity;
	}
	public String getMailingCountry() {
		return _mailingCountry;
	}
	public String getMailingPostalCode() {
		return _mailingPostalCode;
	}
	public String getMailingProvince() {
		return _mailingProvince;
	}
	public String getMailingStreet() {
		return _mailingStreet;
	}
	public String getPostalCode() {
		return _postalCode;
	}
	public String getProvince() {
		return _province;
	}
	public String getStreet1() {
		return _street1;
	}
	public String getStreet2() {
		return _street2;
	}
	/**
	 * Setters store null as given, replacing the empty-string default.
	 */
	public void setCellPhone(String cellPhone) {
		this._cellPhone = cellPhone;
	}
	public void setCity(String city) {
		this._city = city;
	}
	public void setEmail(String email) {
		this._email = email;
	}
	public void setHomePhone(String homePhone) {
		this._homePhone = homePhone;
	}
	public void setMailingCity(String mailingCity) {
		this._mailingCity = mailingCity;
	}
	public void setMailingCountry(String mailingCountry) {
		this._mailingCountry = mailingCountry;
	}
	public void setMailingPostalCode(String mailingPostalCode) {
		this._mailingPostalCode = mailingPostalCode;
	}
	public void setMailingProvince(String mailingProvince) {
		this._mailingProvince = mailingProvince;
	}
	public void setMailingStreet(String mailingStreet) {
		this._mailingStreet = mailingStreet;
	}
	public void setPostalCode(String postalCode) {
		this._postalCode = postalCode;
	}
	public void setProvince(String province) {
		this._province = province;
	}
	public void setStreet1(String street1) {
		this._street1 = street1;
	}
	public void setStreet2(String street2) {
		this._street2 = street2;
	}
}
