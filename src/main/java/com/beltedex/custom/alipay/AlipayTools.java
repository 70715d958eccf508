/*
 * Builds an order string from the order id, subject, price and the AppGlobal.ALIPAY return URL,
 * then passes it to PayTask.pay on a new thread. When the call returns, a main-looper Handler
 * closes the optional wait dialog and shows a toast. isShowDialog must be set before toAlipay is
 * called.
 */
package com.beltedex.custom.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beltedex.custom.control.AppGlobal;

/**
 * 在线支付：生成订单信息，交给支付 SDK，支付结束后提示用户结果
 */
public class AlipayTools {
	//支付成功的状态码
	private static final String PAID_STATUS = "resultStatus={9000}";
	private final Activity activity;
	//1 支付时显示"请稍后"对话框
	public int isShowDialog = 0;

	public AlipayTools(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 在工作线程里支付，结果在主线程提示
	 * @param price 金额
	 * @param orderId 订单号
	 * @param subject 商品名称
	 */
	public void toAlipay(String price, String orderId, String subject) {
		// Each value is wrapped in double quotes, e.g. orderId "A1", subject "cup" and price
		// "0.01" give out_trade_no="A1"&subject="cup"&total_fee="0.01"&return_url="…".
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject
				+ "\"&total_fee=\"" + price + "\"&return_url=\"" + AppGlobal.ALIPAY + "\"";
		// Read once, so the dialog that was opened is the one closed even if isShowDialog changes
		// during payment.
		final boolean showDialog = isShowDialog == 1;
		if (showDialog) {
			AppGlobal.showLoadDialog(activity, "请稍后...");
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// pay blocks until the payment flow ends, so it must run off the main thread.
				final String result = new PayTask(activity).pay(orderInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (showDialog) {
							AppGlobal.dismissLoadDialog();
						}
						// A null result, or any result without the success code (a cancel, for
						// example), is shown as not completed.
						boolean paid = result != null && result.contains(PAID_STATUS);
						AppGlobal.showToast(activity, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT);
					}
				});
			}
		}.start();
	}
}
