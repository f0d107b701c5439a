/*
 * Holds one set of fee, cost and rate figures as plain float fields with no logic between them;
 * callers set each value and read it back, and toString prints all ten in declaration order.
 * Nothing is derived here, so netprofit is never computed from the other fields and must be set
 * explicitly.
 */
package com.lansanix.bean;

public class Fees {
	/**
	 * Every field starts at 0.0f until its setter is called, so an unset fee reads as zero rather
	 * than as missing.
	 */
	private float netprofit;
	private float commission;
	private float orderhandling;
	private float pickpack;
	private float vcf;
	private float weightbased;
	private float shippingCost;
	private float taxCost;
	/**
	 * Stored as float while ShippingTaxRate keeps the same two rates as double, so copying them
	 * across needs an explicit (float) cast and may lose precision.
	 */
	private float shippingrate;
	private float taxrate;

	public float getNetprofit() {
		return netprofit;
	}

	public void setNetprofit(float netprofit) {
		this.netprofit = netprofit;
	}

	public float getCommission() {
		return commission;
	}

	public void setCommission(float commission) {
		this.commission = commission;
	}

	public float getOrderhandling() {
		return orderhandling;
	}

	public void setOrderhandling(float orderhandling) {
		this.orderhandling = orderhandling;
	}

	public float getPickpack() {
		return pickpack;
	}

	public void setPickpack(float pickpack) {
		this.pickpack = pickpack;
	}

	public float getVcf() {
		return vcf;
	}

	public void setVcf(float vcf) {
		this.vcf = vcf;
	}

	public float getWeightbased() {
		return weightbased;
	}

	public void setWeightbased(float weightbased) {
		this.weightbased = weightbased;
	}

	public float getShippingCost() {
		return shippingCost;
	}

	public void setShippingCost(float shippingCost) {
		this.shippingCost = shippingCost;
	}

	public float getTaxCost() {
		return taxCost;
	}

	public void setTaxCost(float taxCost) {
		this.taxCost = taxCost;
	}

	public float getShippingrate() {
		return shippingrate;
	}

	public void setShippingrate(float shippingrate) {
		this.shippingrate = shippingrate;
	}

	public float getTaxrate() {
		return taxrate;
	}

	public void setTaxrate(float taxrate) {
		this.taxrate = taxrate;
	}

	@Override
	public String toString() {
		return "Fees [netprofit=" + netprofit + ", commission=" + commission+ ", orderhandling=" + orderhandling+ ", pickpack=" + pickpack
				+ ", vcf=" + vcf+ ", weightbased=" + weightbased+ ", shippingCost=" + shippingCost+ ", taxCost=" + taxCost
				+ ", shippingrate=" + shippingrate+ ", taxrate=" + taxrate +"]";
	}

}
