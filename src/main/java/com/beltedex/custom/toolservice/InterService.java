package com.beltedex.custom.toolservice;

import com.beltedex.custom.control.AppGlobal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
	 * Logs in with a POST of the form fields in body (so the password is not in the URL) and keeps
	 * the server's session cookie for later requests. Returns the body, or null on a non-200 code
	 * or any exception.
	 */
	public static String getLoginResult(String path, String body) {
		String resultData = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("GET");
			send(conn, body);
			// cookie
			String cookie = conn.getHeaderField("Set-Cookie");
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			// 获取响应码,200为成功
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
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
	 * A GET, or a POST of the form fields in body when it is given, with a shorter connect timeout
	 * than login. It sends the stored session cookie once a login has set one.
	 */
	public static String getResult(String path, String body) {
		String resultData = null;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (!PHP_SESSION.equals("-1")) {
				conn.setRequestProperty("Cookie", PHP_SESSION);
			}
			send(conn, body);
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			// 获取响应码,200为成功
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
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

	/** Sends body as application/x-www-form-urlencoded POST fields; a null body leaves a GET. */
	private static void send(HttpURLConnection conn, String body) throws Exception {
		if (body == null) return;
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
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
