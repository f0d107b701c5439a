/*
 * Writes a list of purchases as a UTF-8 CSV file in the temporary cache folder through opencsv,
 * one header row then one row per item. It returns the file path, or null if writing fails.
 */
package com.lansanix.utils;

import com.lansanix.bean.BuyItem;
import com.lansanix.logic.GlobalVariable;
import com.opencsv.CSVWriter;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CSVBuilder {

	public static CSVBuilder mCSVBuilder;

	public final static String FILE_NAME = "buylist.csv";
	public final static String FILE_KEYS = "ASIN,NAME,COST PRICE,LIST PRICE,QUANTITY,DATE PURCHASED,SUPPLIER";

	public static CSVBuilder getInstance() {
		if (mCSVBuilder == null) {
			mCSVBuilder = new CSVBuilder();
		}
		return mCSVBuilder;
	}

	public String saveBuyList2CSV(List<BuyItem> items) {
		// items.size() runs before the try block, so a null list throws to the caller rather than
		// returning null.
		Logger.i("--->UN 总item个数：!" + items.size());

		String filepath = null;
		FileOutputStream os = null;
		try {
			filepath = GlobalVariable.getInstance().getTempCache() + FILE_NAME;
			os = new FileOutputStream(filepath);
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			CSVWriter writer = new CSVWriter(osw);

			writer.writeNext(new String[] { "ASIN", "NAME", "COST PRICE",
					"LIST PRICE", "QUANTITY", "DATE PURCHASED", "SUPPLIER" });
			// Prices get a "$" prefix, so a cost of 12.5 becomes "$12.5". The date is read as
			// epoch milliseconds and formatted as yyyy-MM-dd in the default time zone.
			for (BuyItem item : items) {
				writer.writeNext(new String[] {
						item.getAsin(),
						item.getWaresItem().getTitle(),
						"$" + String.valueOf(item.getCost()),
						"$" + item.getListPrice(),
						String.valueOf(item.getQuantity()),
						(new SimpleDateFormat("yyyy-MM-dd")).format(new Date(
								item.getDate())), item.getSupplier() });
			}
			// Closing the writer first flushes its buffered rows before the underlying streams
			// close.
			writer.close();
			osw.close();
			os.close();
		} catch (Exception e) {
			// 创建或写出文件时出错
			Logger.i("--->un build content ok!, start to write file!");
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception ignored) {
			}
			return null;
		}
		return filepath;
	}

	private String buildBuyValues(String asin, String name, String cost,
			String listPrice, String qty, String date, String supplier) {
		return buildValues(asin, name, cost, listPrice, qty, date, supplier);
	}

	/**
	 * Every value is followed by a comma, so ("a","b") gives "a,b," with a trailing separator.
	 */
	private String buildValues(String... s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length; i++) {
			sb.append(s[i]).append(",");
		}
		return sb.toString();
	}
}
