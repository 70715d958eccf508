package com.beltedex.custom.toolservice;

import com.beltedex.custom.control.AppGlobal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//与服务器连接并返回数据;登录
public class InterService {
	/**
	 * "-1" means no login has stored a session yet; getResult sends no Cookie header while it
	 * holds this value.
	 */
	private static String PHP_SESSION = "-1";

	/**
	 * Logs in with a GET and keeps the server's session cookie for later requests. Returns the
	 * body, or null on a non-200 code or any exception.
	 */
	public static String getLoginResult(String path) {
		String resultData = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("GET");
			// cookie
			String cookie = conn.getHeaderField("Set-Cookie");
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			// 获取响应码,200为成功
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				// 获取字节数组
				byte[] data = null;
				try {
					data = readInputStream(inputStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 转换成字符串
				resultData = new String(data, "UTF-8");
				// cookie
				PHP_SESSION = cookie.split(";")[0];
				// PHP_SESSION holds only the part of Set-Cookie before the first ';', e.g.
				// "name=value; path=/" gives "name=value". AppGlobal.Cookie gets the same value.
				AppGlobal.Cookie = PHP_SESSION;
				System.out.println("成功登录");
			} else {
				System.out.println("连接失败" + responseCode);
			}
		} catch (Exception e) {
			System.out.println("-------InterService异常");
		}
		return resultData;
	}

	/**
	 * Same GET as login, with a shorter connect timeout. It sends the stored session cookie once a
	 * login has set one.
	 */
	public static String getResult(String path) {
		String resultData = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (!PHP_SESSION.equals("-1")) {
				conn.setRequestProperty("Cookie", PHP_SESSION);
			}
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			// 获取响应码,200为成功
			int responseCode = conn.getResponseCode();
			if (responseCode == 200) {
				// 获取字节数组
				byte[] data = null;
				try {
					data = readInputStream(inputStream);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 转换成字符串
				resultData = new String(data, "UTF-8");
			} else {
				System.out.println("连接失败" + responseCode);
			}
		} catch (Exception e) {
			System.out.println("-------InterService异常" + e.getMessage());
		}
		return resultData;
	}

	/**
	 * 从输入流中获取字节数组
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		// Reads in 1024-byte chunks until -1 and closes the input stream itself, so callers must
		// not read from it afterwards.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		outStream.close();
		return outStream.toByteArray();
	}
}
