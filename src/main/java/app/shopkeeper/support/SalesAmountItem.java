package app.shopkeeper.support;

/**
 * Row model for SalesAmountAdapter: one shop's sales (salesMoney...) and income (salesIncome...)
 * for today, yesterday, this month and last month. Each ...Base value is the income of the period
 * before, against which the change in percent is shown. An idx of 0 hides the rank and logo; a
 * salesMoney of -1 or -2 means no data.
 */
public class SalesAmountItem {
	public int idx;
	public int iSiteNo;
	public String shopName;
	public int logoResId;
	public boolean hasSalesData;
	public int salesMoney;
	public int salesMoneyYesterday;
	public int salesMoneyThisMonth;
	public int salesMoneyLastMonth;
	public int salesIncome;
	public int salesIncomeYesterday;
	public int salesIncomeYesterdayBase;
	public int salesIncomeThisMonth;
	public int salesIncomeThisMonthBase;
	public int salesIncomeLastMonth;
	public int salesIncomeLastMonthBase;
}
