/*
 * Plain bean with no logic; each field stays null until its setter runs, so readers check offers
 * before iterating.
 */
package com.lansanix.bean;

import java.util.List;

/**
 * Offer listings for one product: its size tier, its product id and the market offers, which
 * stay null when the reply has no offers array.
 */
public class OfferListings {
	private String tier;
	private String productid;
	private List<OfferItem> offers;

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public List<OfferItem> getOffers() {
		return offers;
	}

	/**
	 * The list is stored by reference, so later changes by the caller show here.
	 */
	public void setOffers(List<OfferItem> offers) {
		this.offers = offers;
	}

}
