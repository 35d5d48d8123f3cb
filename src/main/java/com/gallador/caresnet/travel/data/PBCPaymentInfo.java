/*
 * Public-field holder for card name, number, expiry date, security code and type.
 */
package com.gallador.caresnet.travel.data;

import java.util.Date;

public class PBCPaymentInfo {

	// attributes
	public String _authName;
	public String _number;
	public Date _expiryDate;
	public String _secCode;
	public String _type;

}
