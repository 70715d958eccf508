/*
 * Holds one history row's three display strings, which ExchangeHistoryAdapter in the same package
 * reads directly.
 */
package com.beltedex.custom.homechild;

/**
 * 兑换 / 提现记录的一行：时间、数量、金额（显示用的文字）
 */
public class ExchangeHistory {
	final String time;
	final String number;
	final String money;

	public ExchangeHistory(String time, String number, String money) {
		this.time = time;
		this.number = number;
		this.money = money;
	}
}
