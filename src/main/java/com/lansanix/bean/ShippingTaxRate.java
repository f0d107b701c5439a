/*
 * Holds a mutable pair of double rates and has no toString override, so printing it shows Object's
 * default class name and hash code.
 */
package com.lansanix.bean;

public class ShippingTaxRate {
	private double shippingrate;
	private double taxrate;
	
	public ShippingTaxRate(double shippingrate,double taxrate){
		this.shippingrate = shippingrate;
		this.taxrate = taxrate;
	}

	public double getShippingrate() {
		return shippingrate;
	}

	public void setShippingrate(double shippingrate) {
		this.shippingrate = shippingrate;
	}

	public double getTaxrate() {
		return taxrate;
	}

	public void setTaxrate(double taxrate) {
		this.taxrate = taxrate;
	}
	
	
}
