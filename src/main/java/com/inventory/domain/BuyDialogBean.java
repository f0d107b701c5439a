/*
 * Mutable form state for one purchase entry: the editing dialog reads and updates quantity, cost,
 * price, date and supplier, while productId and asin stay fixed from the constructor.
 */
package com.inventory.domain;

/**
 * What BuyDialog edits: quantity, buy cost, list price, purchase date (epoch milliseconds, 0 for
 * unset), supplier, and the product it is for.
 */
public class BuyDialogBean {
	/**
	 * A float, so fractional amounts such as 1.5 are kept as entered.
	 */
	private float quantity;
	private float cost;
	/**
	 * The list price stays text, unlike cost.
	 */
	private String listPrice;
	private long date;
	private String supplier;
	/**
	 * productId and asin have no setters, so they identify the product for the bean's whole life.
	 */
	private String productId;
	private String asin;

	public BuyDialogBean(float quantity, float cost, String listPrice, long date, String supplier,
			String productId, String asin) {
		this.quantity = quantity;
		this.cost = cost;
		this.listPrice = listPrice;
		this.date = date;
		this.supplier = supplier;
		this.productId = productId;
		this.asin = asin;
	}

	public float getQuantity() {
		return quantity;
	}

	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public String getListPrice() {
		return listPrice;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public String getProductId() {
		return productId;
	}

	public String getAsin() {
		return asin;
	}
}
