/*
 * Plain product bean filled from a search reply field by field and written into the saved history.
 * Sales rank and counts are longs, prices and package measures doubles, while the list price stays
 * text; fields that no setter has touched keep the Java defaults of null, 0 or 0.0.
 */
package com.lansanix.bean;

import java.io.Serializable;

/**
 * One product from a search. Serializable because the browsing history is saved to disk.
 */
public class WaresItem implements Serializable {
	/**
	 * Fixed, so history files written before a change to this class can still be read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Image address as text; nothing here loads or checks it.
	 */
	private String imgUrl;
	private String title;
	/**
	 * A long, so an unset rank reads as 0 rather than null, and callers cannot tell a missing rank
	 * from zero.
	 */
	private long salesRank;
	private String asin;
	private String author;
	/**
	 * Kept as the text the server sent.
	 */
	private String listPrice;
	private String productCategory;
	private long offersAny;
	private long offersNew;
	private long offersUsed;
	/**
	 * Doubles, so these prices are binary floating point; the list price text is not parsed into
	 * them.
	 */
	private double competitivePriceNew;
	private double competitivePriceUsed;
	private double packageLength;
	private double packageWidth;
	private double packageHeight;
	/**
	 * Units are whatever the reply used; nothing here converts them.
	 */
	private double packageWeight;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getSalesRank() {
		return salesRank;
	}

	public void setSalesRank(long salesRank) {
		this.salesRank = salesRank;
	}

	public String getAsin() {
		return asin;
	}

	public void setAsin(String asin) {
		this.asin = asin;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getListPrice() {
		return listPrice;
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	public String getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(String productCategory) {
		this.productCategory = productCategory;
	}

	public long getOffersAny() {
		return offersAny;
	}

	/**
	 * Setters assign without checks, so negative counts or prices are stored as given.
	 */
	public void setOffersAny(long offersAny) {
		this.offersAny = offersAny;
	}

	public void setOffersNew(long offersNew) {
		this.offersNew = offersNew;
	}

	public void setOffersUsed(long offersUsed) {
		this.offersUsed = offersUsed;
	}

	public double getCompetitivePriceNew() {
		return competitivePriceNew;
	}

	public void setCompetitivePriceNew(double competitivePriceNew) {
		this.competitivePriceNew = competitivePriceNew;
	}

	public void setCompetitivePriceUsed(double competitivePriceUsed) {
		this.competitivePriceUsed = competitivePriceUsed;
	}

	public void setPackageLength(double packageLength) {
		this.packageLength = packageLength;
	}

	public void setPackageWidth(double packageWidth) {
		this.packageWidth = packageWidth;
	}

	public void setPackageHeight(double packageHeight) {
		this.packageHeight = packageHeight;
	}

	public void setPackageWeight(double packageWeight) {
		this.packageWeight = packageWeight;
	}

}
