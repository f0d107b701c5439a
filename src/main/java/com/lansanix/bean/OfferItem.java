/*
 * Keeps one market offer as a value that cannot change: the constructor fixes all four fields and
 * only getters follow.
 */
package com.lansanix.bean;

public class OfferItem {
	private double landedPriceAmount;		//市场价格amount值 
	private String itemCondition;		//新旧品
	private String fulfillmentChannel;  //AMAZON或者MECHAMT
	private String itemSubcondition;    //新旧品子分类 例如新品的（New,mint,very good等）
	
	/**
	 * The three String parameters share a type, so passing them in the wrong order still compiles;
	 * the order is condition, fulfillment channel, then subcondition.
	 */
	public OfferItem(double landedPriceAmount, String itemCondition,String fulfillmentChannel,String itemSubcondition) {
		this.landedPriceAmount = landedPriceAmount;
		this.itemCondition = itemCondition;
		this.fulfillmentChannel=fulfillmentChannel;
		this.itemSubcondition=itemSubcondition;
	}

	public double getLandedPriceAmount() {
		return landedPriceAmount;
	}

	public String getItemCondition() {
		return itemCondition;
	}

	public String getFulfillmentChannel() {
		return fulfillmentChannel;
	}

	public String getItemSubcondition() {
		return itemSubcondition;
	}

	@Override
	public String toString() {
		return "OfferItem [landedPriceAmount=" + landedPriceAmount + ", itemCondition=" + itemCondition
				+ ", fulfillmentChannel=" + fulfillmentChannel + ", itemSubcondition=" + itemSubcondition + "]";
	}

}
