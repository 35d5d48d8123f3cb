/*
 * Public-field holder for a discount code along with a group ID and a member ID.
 */
package com.gallador.caresnet.travel.data;

public class PBCDiscountInfo {

	// attributes
	public String _discountCode;
	public String _PBCGroupID;
	public String _PBCMemberID;
}
