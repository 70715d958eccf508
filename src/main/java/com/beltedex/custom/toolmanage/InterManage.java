/*
 * Builds a request for each server route, sends it through InterService, and turns the text reply
 * into a JSONObject for the caller. Every route is appended to SERVER_URL after route=, so query
 * parameters join with a leading & rather than ?. Most methods build a GET URL and pass it to
 * toHandler, which logs the URL, fetches it, and gives null for no reply, unparsable JSON or an
 * empty object. register and resetPassword send their fields as a POST body through toHandler.
 * login and getPhoneCode call InterService themselves and parse the reply by their own rules.
 */
package com.beltedex.custom.toolmanage;

import android.util.Log;

import com.beltedex.custom.toolservice.InterService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterManage {
	/**
	 * Read once when the class loads: the server system property replaces the default host, and it
	 * must end with a slash because index.php?route= is appended directly. Example: with the
	 * property set to a base ending in /, getMe("5") requests base +
	 * index.php?route=account/customer&customer_id=5.
	 */
	public static final String SERVER_URL =System.getProperty("server", "https://203.0.113.1/")+"index.php?route="; 
	
	/**
	 * Numeric source codes, package-private so other classes in this package can read them; in
	 * this file only MOMAN (8) is sent, as source_id in register.
	 */
	static final int GUANFANG = 0;
	static final int DUOMENG =1;
	static final int MIDI = 2;
	static final int DIANLE = 3;
	static final int LUBING = 4;
	static final int XINLANG = 5;
	static final int LVSE = 6;
	static final int YINGYONGBAO = 7;
	static final int MOMAN = 8;
	static final int MEITU = 9;
	/**
	 * Every field goes through enCode before joining, so an & or = inside a name or password
	 * cannot split the body into extra fields. The result follows toHandler's null rules.
	 */
	public static JSONObject register(String uname,String pwd,String code,String phone){
		String s;
		String a =SERVER_URL+"account/register/register";  //注册请求
		// The fields go in a POST body, so the password is not in the URL.
		s = "username="+enCode(uname)+"&password="+enCode(pwd)
				+"&verify_code="+enCode(code)+"&mobile_number="+enCode(phone)+"&source_id="+MOMAN;
		return toHandler(a, s);
	}
	/**
	 * Percent-encodes with UTF-8; for example, "a b&c" becomes "a+b%26c". Every Java platform must
	 * support UTF-8, so the catch is not reached in practice, and if it were, the input would be
	 * returned unchanged.
	 */
	public static String enCode(String result){
		try {
			result = URLEncoder.encode(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * GET shorthand for the many read-only routes below.
	 */
	private static JSONObject toHandler(String url){
		return toHandler(url, null);
	}
	/** body: form fields to POST, or null for a GET. */
	private static JSONObject toHandler(String url, String body){
		//不在日志中输出密码
		System.out.println("请求------"+url.replaceAll("password=[^&]*", "password=***"));
		String result = InterService.getResult(url, body);
		JSONObject js;
		// No text came back, so callers must null-check every result of this method.
		if(result == null){
			js = null;
			System.out.println("空的000");
		}else{
			System.out.println("响应------"+result);
			try {
				js = new JSONObject(result);  //json解析请求
				// An empty object {} counts the same as no reply, so a non-null return always has
				// at least one key.
				if(js.length()<1){
					js = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				js =null;
			}
		}
		return js;
	}
	/**
	 * Returns only the status field as a string. It returns null when there is no reply, the reply
	 * is not JSON, or status is missing, because getString then throws a JSONException that is
	 * caught. number is appended without enCode, so it must already be URL-safe.
	 */
	public static String getPhoneCode(String number){  
		String s;
		String status = null;
		String a =SERVER_URL+"account/register/verifyMobile";  //获取注册验证的请求
		s = a + "&mobile_number="+number;
		System.out.println("请求："+s);
		String result = InterService.getResult(s, null);
		if(result != null){
			System.out.println("响应："+result);
			try {
				JSONObject js = new JSONObject(result);
				status = js.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	/**
	 * Uses InterService.getLoginResult instead of toHandler, so the raw reply is printed and an
	 * empty object {} is returned as is rather than turned into null.
	 */
	public static JSONObject login(String username,String userpwd){
		String a =SERVER_URL+"account/login";  //登录请求
		// The fields go in a POST body, so the password is not in the URL.
		String s = "username="+enCode(username)+"&password="+enCode(userpwd);
		JSONObject js;
		String result = InterService.getLoginResult(a, s);
		System.out.println("登录响应："+result);
		if(result == null){
			js = null;
		}else{
			try {
				js = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				js = null;
			}
		}
		return js;
	}
	public static JSONObject getMe(String id){
		String s;
		String a =SERVER_URL+"account/customer";  //我的模米界面请求
		// id is appended without enCode, unlike most siblings, so it must hold no & or =
		// characters.
		s = a + "&customer_id="+id;
		return toHandler(s);
	}
	/**
	 * Reads fourteen fixed keys from pm and encodes each value. Other map entries are ignored, and
	 * the parameter order comes from this code, not from the map.
	 */
	public static JSONObject saveMyInfo(HashMap<String,String> pm){
		String s;
		String a =SERVER_URL+"account/customer/info_save";  //保存用户我的信息请求
		s = a+"&customer_id="+enCode(pm.get("customer_id"))+"&sex="+
				enCode(pm.get("sex"))+"&nickname="+enCode(pm.get("nickname"))
				+"&birthdate="+enCode(pm.get("birthdate"))+"&love_status="+
				enCode(pm.get("love_status"))+"&industry="+enCode(pm.get("industry"))
				+"&interest="+enCode(pm.get("interest"))+"&mobile_number="+
				enCode(pm.get("mobile_number"))+"&qq="+enCode(pm.get("qq"))
				+"&weixin="+enCode(pm.get("weixin"))+"&weibo="+enCode(pm.get("weibo"))
				+"&school="+enCode(pm.get("school"))+"&major="+enCode(pm.get("major"))
				+"&class="+enCode(pm.get("class"));
		return toHandler(s);
	}
	public static JSONObject getMyinfo(String id){
		String s;
		String a =SERVER_URL+"account/customer/info";  //获取我的个人信息
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}

	public static JSONObject getThreeConsume(String id){
		String s;
		String a =SERVER_URL+"account/customer/getTotalByThreeMonth";  //我的3个月消费请求
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}

	/**
	 * Uses the same route as getThreeConsume and getIssuee; only the added type, page and
	 * payment_method parameters set this request apart.
	 */
	public static JSONObject getMyConsume(String id,String type,String page,String payMethod){
		String s;
		String a =SERVER_URL+"account/customer/getTotalByThreeMonth";  //我的消费列表请求
		s = a + "&customer_id="+enCode(id)+"&type="+enCode(type)+"&page="+enCode(page)+"&payment_method="+enCode(payMethod);
		return toHandler(s);
	}

	public static JSONObject getBank(String id){
		String s;
		String a =SERVER_URL+"account/customer/bank";  //获取我的银行卡信息
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject getDayGg(String id){
		String s;
		String a =SERVER_URL+"account/login/sign";  //日常签到请求
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject getGanen(String id){
		String s;
		String a =SERVER_URL+"account/customer/thanks";  //获取初始化感恩请求银行卡信息
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	/**
	 * coid is sent under the name mobile_number.
	 */
	public static JSONObject saveGanen(String id,String coid){
		String s;
		String a =SERVER_URL+"account/customer/thanks_save";  //保存感恩请求
		s = a + "&customer_id="+enCode(id)+"&mobile_number="+enCode(coid);
		return toHandler(s);
	}
	public static JSONObject getInitFree(String id){
		String s;
		String a =SERVER_URL+"lottery/lottery";  //获取初始化免费抽奖请求
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject getFreeRequest(String id){
		String s;
		String a =SERVER_URL+"lottery/lottery/start";  //免费抽奖请求
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject getMoneySum(String id){
		String s;
		String a =SERVER_URL+"bill/index";  //我的钱包首页请求
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject getMoneyGb(String id,String page){
		String s;
		String a =SERVER_URL+"bill/gold";  //我的模币请求列表
		// Page size is fixed at 10 here, as in the other paged lists, and page is appended raw, so
		// callers pass a plain number string such as "1".
		s = a+"&customer_id="+enCode(id)+"&page_size=10&page="+page;
		return toHandler(s);
	}
	public static JSONObject getMoneyGoldXj(String id,String page){
		String s;
		String a =SERVER_URL+"bill/rmb";  //我的现金请求列表
		s = a+"&customer_id="+enCode(id)+"&page_size=10&page="+page;
		return toHandler(s);
	}
	public static JSONObject getDuihuan(String id,String page){
		String s;
		String a =SERVER_URL+"bill/gold/exchange_init";  //模币兑换初始化
		s = a+"&customer_id="+enCode(id)+"&page_size=10&page="+page;
		return toHandler(s);
	}
	public static JSONObject saveDuihuan(String id,String el){
		String s;
		String a =SERVER_URL+"bill/gold/exchange";  //模币兑换请求
		// el is encoded and sent as gold.
		s = a+"&customer_id="+enCode(id)+"&gold="+enCode(el);
		return toHandler(s);
	}
	public static JSONObject selectOwe(String id){
		String s;
		String a =SERVER_URL+"account/customer/thanks_count";  //欠款总额请求
		// id goes raw, unlike getGanen and the other thanks routes, which encode it.
		s = a+"&customer_id="+id;
		return toHandler(s);
	}
	public static JSONObject getShopInfo(String categoryId, String filterType, String page, String sort, String order){
		String s;
		String a =SERVER_URL+"store/store";  //获取商店商品列表页
		// Only sort passes through enCode; categoryId, filterType, page and order are appended raw
		// and must already be URL-safe.
		s = a+"&category_id="+categoryId+"&filter_type="+filterType+"&page="+page+"&page_size=10&sort="+enCode(sort)+"&order="+order;
		return toHandler(s);
	}
	public static JSONObject getIssuee(String id){
		String s;
		String a =SERVER_URL+"account/customer/getTotalByThreeMonth";  //日常支出与月初总额请求
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject getDistrict(int parent_id){
		String s;
		String a =SERVER_URL+"account/district";  //城市多级联动
		// parent_id is an int, so it is appended as decimal digits and needs no encoding.
		s = a + "&parent_id="+parent_id;
		return toHandler(s);
	}
	public static JSONObject saveAddress(String id,String sname,int pid,int cid,int did,String address,String postcode,String mnumber){
		String s;
		String a =SERVER_URL+"account/customer/address_save";  //保存收货地址
		// Text fields are encoded, while the three ids are ints appended as digits: pid=11 adds
		// &province_id=11.
		s = a+"&customer_id="+enCode(id)+"&ship_name="+enCode(sname)+"&province_id="+pid+
				"&city_id="+cid+"&dist_id="+did+"&address="+enCode(address)
				+"&postcode="+enCode(postcode)+"&phone="+enCode(mnumber);
		return toHandler(s);
	}
	public static JSONObject getAddress(String id){
		String s;
		String a =SERVER_URL+"account/customer/address";  //获取收货地址
		s = a + "&customer_id="+id;
		return toHandler(s);
	}
	public static JSONObject getCinfo(String cid){
		String s;
		String a =SERVER_URL+"store/view";  //商品详情
		s = a + "&design_id="+cid;
		return toHandler(s);
	}
	public static JSONObject getCar(String id){
		String s;
		String a =SERVER_URL+"store/cart/address";  //获取购物车列表页
		s = a + "&customer_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject addGood(String id){  //添加商品到购物车
		String s;
		String a =SERVER_URL+"store/view/good";
		s = a + "&design_id="+enCode(id);
		return toHandler(s);
	}
	public static JSONObject getShopItem(String sb,String id){
		String s;
		String a =SERVER_URL+"store/cart/design";  //获取商品
		// design_list is encoded as one value, so any commas or & in sb stay inside that
		// parameter; id goes raw.
		s = a + "&customer_id="+id+"&design_list="+enCode(sb);
		return toHandler(s);
	}
	public static JSONObject makeIndent(String id,String sb,String way,String code){
		String s;
		String a =SERVER_URL+"store/checkout/create";  //生成订单
		// Only design_list is encoded; id, way and code are appended as given.
		s = a + "&customer_id="+id+"&design_list="+enCode(sb)+"&payment_method="+way+"&coupon_code="+code;
		return toHandler(s);
	}
	public static JSONObject getIndent(String customer_id,String status,String page){
		String s;
		String a =SERVER_URL+"account/customer/getOrderList";  //我的订单请求
		s = a + "&customer_id="+enCode(customer_id)+"&status="+status+"&page="+page+"&page_size=10";
		// The URL is printed here and again by toHandler, so it appears twice in the output.
		System.out.println(s+"------------");
		return toHandler(s);
	}
	public static JSONObject getDring(String rid){
		String s;
		String a =SERVER_URL+"bill/rmb/cash_init";  //提现初始化
		s = a + "&customer_id="+enCode(rid);
		return toHandler(s);
	}
	public static JSONObject deleteOrder(String customer_id,String rid){
		String s;
		String a =SERVER_URL+"account/order/delete";  //我的订单删除
		s = a+ "&customer_id="+enCode(customer_id)+"&order_id="+rid;
		return toHandler(s);
	}
	public static JSONObject share(String customer_id){
		String s;
		String a =SERVER_URL+"open/share/callback";  //分享回调
		s = a+ "&customer_id="+enCode(customer_id);
		System.out.println("-------"+s);
		return toHandler(s);
	}
	public static JSONObject saveBank(String id,String tname,String bname,String mnumber,int pid,int cid,String branchname){
		String s;
		String a =SERVER_URL+"account/customer/bank_save";  //保存银行卡信息
		// mnumber is sent as bank_code; pid and cid are ints appended as digits.
		s = a+ "&customer_id="+enCode(id)+"&real_name="+enCode(tname)+"&bank_name="+
				enCode(bname)+"&bank_code="+enCode(mnumber)+"&province_id="+pid
				+ "&city_id="+cid+"&branch_name="+enCode(branchname);
		return toHandler(s);
	}
	public static JSONObject getDrawingPhoneCode(String id){
		String s;
		String a =SERVER_URL+"bill/rmb/verify";  //获取发送现金提取验证码
		s = a+ "&customer_id="+enCode(id);
		System.out.println("-------"+s);
		return toHandler(s);
	}
	public static JSONObject getCaifuTiMoney(String id,String page){
		String s;
		String a =SERVER_URL+"bill/rmb/cash_log";  //获取提现记录
		s = a+ "&customer_id="+enCode(id)+"&page_size=10&page="+page;;
		return toHandler(s);
	}
	public static JSONObject doDrawing(String id,String money, String phoneCode){
		String s;
		String a =SERVER_URL+"bill/rmb/cash";  //提现请求
		// money and phoneCode are appended raw, so an amount such as 12.50 passes unchanged.
		s = a+ "&customer_id="+enCode(id)+"&cash_rmb="+money+"&verify_code="+phoneCode;
		return toHandler(s);
	}
	public static JSONObject getPhoneStyles(String id,String category_id){
		String s;
		String a =SERVER_URL+"custom/index/getStyle";  //获取手机型号
		s = a+ "&customer_id="+enCode(id)+"&category_id="+category_id;
		return toHandler(s);
	}
	public static JSONObject getMoBan(String category_id,String parent){
		String s;
		String a =SERVER_URL+"custom/index/getImg";  //获取模板
		s = a+"&category_id="+category_id+"&parent_id="+parent;
		return toHandler(s);
	}
	public static JSONObject getCategory(String parent_id){
		String s;
		String a =SERVER_URL+"custom/index/category";  //手机定制中logo列表接口
		s = a+"&parent_id="+parent_id;
		return toHandler(s);
	}
	public static JSONObject getNotice(String lostId, String uid,String ver){
		String s;
		String a =SERVER_URL+"system/notice";  //获取通知消息
		// lostId is sent as notice_id, and all three values go raw.
		s = a+"&notice_id="+lostId+"&customer_id="+uid+"&version="+ver;
		return toHandler(s);
	}
	public static JSONObject getAdopt(String uid){
		String s;
		String a =SERVER_URL+"product/publish/takeCount";  //获取通采纳的用户作品
		s = a+"&customer_id="+enCode(uid);
		return toHandler(s);
	}
	public static JSONObject getAdoptItem(String id,String status,String page){
		String s;
		String a =SERVER_URL+"product/publish/takeList";  //获取被采纳列表
		s = a+ "&customer_id="+enCode(id)+"&status="+status+"&page="+page+"&page_size=10";
		// Printed here and again in toHandler, as in getIndent.
		System.out.println(s+"------------");
		return toHandler(s);
	}
	public static JSONObject getMyDesign(String parent_id){
		String s;
		String a =SERVER_URL+"product/publish/category";  //设计师上传手机分类接口
		s = a+ "&parent_id="+parent_id;
		return toHandler(s);
	}
	public static JSONObject getDesignd(String customer_id,String status,String page){
		String s;
		String a =SERVER_URL+"product/publish/myDesign";  //设计师获取我的作品
		s = a+ "&customer_id="+customer_id+"&status="+status+"&page="+page
				+"&page_size=10";
		return toHandler(s);
	}
	public static JSONObject getMoneyCaifu(String id,String page){
		String s;
		String a =SERVER_URL+"bill/coupon";  //我的财富请求
		s =a+"&customer_id="+enCode(id)+"&page_size=10&page="+page;
		return toHandler(s);
	}
	public static JSONObject getCarDzq(String customer_id,String order_price){
		String s;
		String a =SERVER_URL+"store/cart/coupon";  //获取购物车列表页的优惠券接口
		// Both values go raw, so order_price should be a plain number string.
		s = a + "&customer_id="+customer_id+"&order_price="+order_price;
		return toHandler(s);
	}
	public static JSONObject selectDzq(String code,String total){  //判断优惠券是否过期
		String s;
		String a = SERVER_URL+"system/coupon/check";
		// code is encoded, while total is appended as given.
		s = a+"&code="+(enCode(code))+"&total="+total;
		return toHandler(s);
	}
	public static JSONObject getVerifyCode(String mobile_number){  //获取忘记密码页面的验证码
		String s;
		String a = SERVER_URL+"account/forget/getVerifyCode";
		// mobile_number goes raw, unlike in register.
		s = a+"&mobile_number="+mobile_number;
		return toHandler(s);
	}
	/**
	 * Posts through toHandler. Only password is encoded, so mobile_number and verify_code must
	 * already be URL-safe text.
	 */
	public static JSONObject resetPassword(String mobile_number,String verify_code,String password){  //重置密码接口
		String s;
		String a = SERVER_URL+"account/forget/resetPassword";
		// The fields go in a POST body, so the password is not in the URL.
		s = "mobile_number="+mobile_number+"&verify_code="+verify_code+"&password="+enCode(password);
		return toHandler(a, s);
	}
	public static JSONObject getCultivate(String id){  //获取我的培育页面
		String s;
		String a = SERVER_URL+"account/cultivate";
		s = a+"&customer_id="+enCode(id);
		// Logged with Android Log under the tag JSON, in addition to toHandler's own System.out
		// line.
		Log.i("JSON", s);
		return toHandler(s);
	}
	public static JSONObject getTicultivate(String id,String cultivate_id){  //获取我的培育活动接口
		String s;
		String a = SERVER_URL+"account/cultivate/get";
		s = a+"&customer_id="+enCode(id)+"&cultivate_id="+cultivate_id;
		return toHandler(s);
	}
	public static JSONObject dzTimer(String id,String cultivate_id){  //点赞接口
		String s;
		String a = SERVER_URL+"account/cultivate/active";
		s = a+"&customer_id="+enCode(id)+"&cultivate_id="+cultivate_id;
		return toHandler(s);
	}
	/**
	 * Uses the same route as makeIndent, but payment_method is always 2 and cultivate_id takes the
	 * place of coupon_code.
	 */
	public static JSONObject yangChengMakeIndent(String uid, String arrs,String id) {  //培育活动生成订单接口
		String s;
		String a =SERVER_URL+"store/checkout/create";  
		s = a + "&customer_id="+uid+"&design_list="+enCode(arrs)+"&payment_method="+2+"&cultivate_id="+id;
		return toHandler(s);
	}
	public static JSONObject zhongChengShenJiang(String uid,String category){  //钟成神将接口
		String s;
		String a =SERVER_URL+"account/rank/gold";  
		// uid and category are appended raw.
		s = a + "&customer_id="+uid+"&category="+category;
		return toHandler(s);
	}
	public static JSONObject caiFu(String uid){  //财富列表接口
		String s;
		String a =SERVER_URL+"account/rank/rmb";  
		s = a + "&customer_id="+uid;
		return toHandler(s);
	}
	public static JSONObject tuiGuang(String uid){  //推广榜接口
		String s;
		String a =SERVER_URL+"account/rank/refer1";  
		s = a + "&customer_id="+uid;
		return toHandler(s);
	}
	public static JSONObject shopAd(String type){  //商店广告接口
		String s;
		String a =SERVER_URL+"system/img";  
		// limit is always 3, and type is sent raw.
		s = a + "&limit=3&type="+type;
		return toHandler(s);
	}
	public static JSONObject shopAdContent(String img_id){  //广告内容接口
		String s;
		String a =SERVER_URL+"system/img/get";  
		s = a + "&img_id="+img_id;
		return toHandler(s);
	}
	/**
	 * Sends no parameters, so the URL ends at the route itself.
	 */
	public static JSONObject juhuasuan(){  //聚划算接口
		String s;
		String a =SERVER_URL+"store/game/juhuasuan";  
		s = a;
		return toHandler(s);
	}
	public static JSONObject getPkInfo(String customer_id,String date){  //聚划算获取现阶段信息
		String s;
		String a =SERVER_URL+"store/game/pkShow";  
		s = a+"&customer_id="+customer_id+"&date="+date;
		return toHandler(s);
	}
	public static JSONObject getPkReward(String customer_id,String date){  //聚划算获取现阶段奖品
		String s;
		String a =SERVER_URL+"store/game/pkReward";  
		s = a+"&customer_id="+customer_id+"&date="+date;
		return toHandler(s);
	}
	public static JSONObject sendFeedback(String customer_id,String qq,String content){  //意见反馈
		String s;
		String a =SERVER_URL+"system/message/feedback";  
		s = a+"&customer_id="+customer_id+"&qq="+qq+"&content="+enCode(content);
		return toHandler(s);
	}
	/**
	 * page_size comes from the caller here, unlike the fixed 10 used elsewhere.
	 */
	public static JSONObject seeComments(String design_id,String page,String page_size){  //查看评论
		String s;
		String a =SERVER_URL+"store/view/getWords";  
		s = a+"&design_id="+design_id+"&page="+page+"&page_size="+page_size;
		return toHandler(s);
	}
	public static JSONObject sendComments(String design_id,String content,String customer_id){  //发评论
		String s;
		String a =SERVER_URL+"store/view/createWords";  
		// Only content is encoded, so free text with spaces or & stays one value; design_id and
		// customer_id go raw.
		s = a+"&customer_id="+customer_id+"&content="+enCode(content)+"&design_id="+design_id;
		return toHandler(s);
	}
	public static JSONObject getAnnouncement(String page,String page_size){  //查看公告
		String s;
		String a =SERVER_URL+"system/news/getList";  
		// Both paging values come from the caller and are appended raw.
		s = a+"&page="+page+"&page_size="+page_size;
		return toHandler(s);
	}
}
