/*
 * Immutable record of one purchase together with the searched product it belongs to; no setters
 * exist, so an entry changes only by being replaced.
 */
package com.lansanix.bean;

import java.io.Serializable;

/**
 * One purchase in the buy list. Serializable because the list is saved to disk; values are set
 * only through the constructor.
 */
public class BuyItem implements Serializable {
	/**
	 * Fixed, so buy list files written before a change to this class can still be read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Same fields as BuyDialogBean, kept as float, text and epoch milliseconds.
	 */
	private float quantity;
	private float cost;
	/**
	 * Text, like WaresItem's list price, rather than a number.
	 */
	private String listPrice;
	/**
	 * Purchase time in epoch milliseconds.
	 */
	private long date;
	private String supplier;
	private String productId;
	private String asin;
	/**
	 * WaresItem must stay Serializable, or writing a non-null one here fails with
	 * NotSerializableException.
	 */
	private WaresItem waresItem;

	public BuyItem(float quantity, float cost, String listPrice, long date, String supplier,
			String productId, String asin, WaresItem waresItem) {
		this.quantity = quantity;
		this.cost = cost;
		this.listPrice = listPrice;
		this.date = date;
		this.supplier = supplier;
		this.productId = productId;
		this.asin = asin;
		this.waresItem = waresItem;
	}

	public float getQuantity() {
		return quantity;
	}

	public float getCost() {
		return cost;
	}

	public String getListPrice() {
		return listPrice;
	}

	public long getDate() {
		return date;
	}

	public String getSupplier() {
		return supplier;
	}

	public String getProductId() {
		return productId;
	}

	public String getAsin() {
		return asin;
	}

	public WaresItem getWaresItem() {
		return waresItem;
	}

}
