/*
 * Watches incoming SMS messages for one whose body contains the fixed SERVER_SMS text, takes the
 * six characters after the first "是", and puts them into the shared AppGlobal.yzmEt field, then
 * disables that field.
 */
package com.beltedex.custom.toolservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.beltedex.custom.control.AppGlobal;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class SMSBroadcastReceiver extends BroadcastReceiver {
	String SERVER_SMS = "您正在申请魔漫定制账号，验证码是";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each PDU is decoded separately, so a long message split across parts is checked part by
		// part.
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		for (Object pdu : pdus) {
			byte[] pdumsg = (byte[]) pdu;
			SmsMessage sms = SmsMessage.createFromPdu(pdumsg);
			String message = sms.getMessageBody();// 短信具体内容
			String date = new Date(sms.getTimestampMillis()).toLocaleString();
			// 获取短信的时间戳
			String SenderNumber = sms.getOriginatingAddress();// 短信来源号码
			if (message.indexOf(SERVER_SMS) != -1) {
				try {
					message = new String(message.getBytes(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				int indexA = message.indexOf("是");
				int indexB = indexA + 1;
				// Exactly six characters must follow the first "是"; a shorter tail throws
				// StringIndexOutOfBoundsException.
				String yzm = message.substring(indexB,indexB + 6);
				if (AppGlobal.yzmEt != null) {
					AppGlobal.yzmEt.setEnabled(false);
					AppGlobal.yzmEt.setText(yzm);
				}
			}
		}
	}
}
