/*
 * Wraps the driver app's HTTP API in a singleton: init stores a Context and asks the server for
 * its clock, and only then does getInstance hand out the instance. Most public methods clear the
 * shared jsonMap, fill it with request fields and call createHttpRequestMap. That method
 * serializes the map through ApiHelper and adds a per-request Key, the stored VerifyKey and a
 * time-based VerifyCode, and the result goes with a callback to HttpUtils for a fixed endpoint.
 * The VerifyCode uses a clock offset that getServerTime reads from preferences, so requests before
 * requestServerTime succeeds use whatever value is stored there. Image uploads go through post or
 * UpLoadImage instead, and return a String rather than using a callback.
 */
package com.garvito.www.api;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.HttpUtils;
import com.cylelio.volley.ResponseListener;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.Md5Enctypt;
import com.garvito.www.bean.AdvertiseBean;
import com.garvito.www.bean.CommentBean;
import com.garvito.www.bean.DrawMoneyBean;
import com.garvito.www.bean.DriverCar;
import com.garvito.www.bean.DriverInfo;
import com.garvito.www.bean.LoginAndRegisterBean;
import com.garvito.www.bean.OfferJson;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.bean.OrderStatusCheckBean;
import com.garvito.www.bean.PriceList;
import com.garvito.www.bean.SurplusBean;
import com.garvito.www.hx.User;
import com.garvito.www.hx.utils.ImageUtils;
import com.garvito.www.utils.SharePreferenceUtils;
import com.garvito.www.utils.UpLoadImage;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
	/**
	 * Created eagerly when the class loads; getInstance guards on context rather than on this
	 * reference, so an instance exists before init but cannot be handed out until init has run.
	 */
	private static Api api = new Api();
	/**
	 * Form field names that every signed request carries: the serialized JSON, a per-request key,
	 * the stored verify key and the time-based verify code.
	 */
	private static final String DATA = "Data";
	private static final String KEY = "Key";
	private static final String VERIFYKEY = "VerifyKey";
	private static final String VERIFYCODE = "VerifyCode";

	public static final int PAGESIZE = 10;
	public static final int PAGEINDEX = 1;

	/**
	 * Milliseconds, so five minutes each; they only configure the client built in post, not
	 * requests sent through HttpUtils.
	 */
	public static final int CONNECTION_TIME_OUT = 300000;
	public static final int SO_TIMEOUT = 300000;

	public static final String HEAVEY_WEIGHT = "WEIGHT";
	public static final String LIGHT_WEIGHT = "VOLUME";
	
	/**
	 * One map reused by every request method, each of which clears it first and serializes it
	 * right away, so its contents only matter until createHttpRequestMap or ApiHelper.createJson
	 * has read them.
	 */
	private HashMap<String, Object> jsonMap = new HashMap<>();
	/**
	 * Null until init and again after destory; getInstance, getVerifykey and the preference reads
	 * all depend on it.
	 */
	private Context context = null;
	private Api() {
	} 

	/**
	 * 系统启动的时候要设置的
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Context must be set before requestServerTime, because that method calls getVerifykey,
		// which goes through getInstance and would throw IllegalStateException while context is
		// still null.
		api.context = context;
		requestServerTime();
	}

	/**
	 * 请求系统时间
	 */
	private static void requestServerTime(){
		// Unlike createHttpRequestMap, this request sends empty Key, Data and VerifyCode fields;
		// only the stored verify key, or an empty string, has a value.
		Map<String, String> map = new HashMap<>();
		map.put(KEY, "");
		map.put(DATA, "");
		map.put(VERIFYKEY, getVerifykey());
		map.put(VERIFYCODE, "");
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/getsystime", map, new ResponseListener() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// The offset is server time minus local time when the response arrives, so
					// network delay is included; for example a server value of 5000 and a local
					// clock of 4000 store 1000, and a false Result stores 0.
					DBApi.getInstance().setServerTime(api.context, jo.getBoolean("Result") ? getServerTimeByString(jo.getString("Data")) - System.currentTimeMillis(): 0);
				} catch (JSONException e) {
					// Invalid JSON or a missing Result or Data field ends up here, and
					// setServerTime is not called, so no new offset is stored.
					e.printStackTrace();
				}
			}
			// An error response does nothing, so no new offset is saved.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * 通过字符穿获取服务器时间
	 * @param str
	 * @return
	 */
	private static long getServerTimeByString(String str){
		// Drops the first six and the last two characters and parses what remains; for a
		// 20-character input, characters 6 through 17 are parsed as a long. Inputs shorter than
		// eight characters throw StringIndexOutOfBoundsException.
		String s = str.substring(6, str.length()-2);
		return Long.valueOf(s);
	}
	
	public static Api getInstance() {
		// Enforces the rule that init runs first; every instance method that reads context depends
		// on it.
		if (api.context == null)
			throw new IllegalStateException("The api must be initial befor use!");
		return api;
	}

	/**
	 * 系统关闭的时候清理
	 */
	public static void destory() {
		// Releases the context, the shared map and the singleton reference in that order.
		api.context = null;
		api.jsonMap.clear();
		api.jsonMap = null;
		api = null;
	}

	/**
	 * 生成日期的md5字符串
	 * 
	 * @return
	 */
	private String getMd5DateString() {
		// Local time shifted by the stored offset gives an estimate of the server's current time
		// in milliseconds.
		long time = getServerTime() + System.currentTimeMillis();
		String md5Str = time + "";
		StringBuffer sb = new StringBuffer(md5Str);
		// Removing the last four digits truncates to 10-second buckets, so the code changes only
		// every ten seconds; for example 123456789 becomes "12345", and so does any time up to
		// 123459999.
		StringBuffer encondeString = new StringBuffer(sb.substring(0, sb.length() - 4));
		md5Str = Md5Enctypt.Md5(encondeString.toString());
		// Uppercases the MD5 text before the character swap, so the swap works on uppercase text.
		String md5 = md5Str.toUpperCase(Locale.getDefault());
		// Swaps the two characters at positions 2–3 with those at positions 6–7 of the uppercased
		// digest.
		return getEncodeString(md5, 2, 6);
	}
	
	/**
	 * 返回按要求已给交换两个字符位置的字符串
	 * @param indexFirst
	 * 		第一次交换的起始位置
	 * @param indexSecond
	 * 		第二次交换的起始位置
	 * @return
	 * 		交换两处各两个字符后的字符串
	 */
	private String getEncodeString(String str, int indexFirst, int indexSecond){
		// Both ranges are two characters wide and the string keeps its length, so the second
		// replace still lines up after the first; for example "ABCDEFGHIJ" with 2 and 6 becomes
		// "ABGHEFCDIJ". A string shorter than indexSecond + 2 throws
		// StringIndexOutOfBoundsException.
		StringBuffer sb = new StringBuffer(str);
		String s1 = str.substring(indexFirst, indexFirst+2);
		String s2 = str.substring(indexSecond, indexSecond+2);
		sb.replace(indexFirst, indexFirst+2, s2);
		sb.replace(indexSecond, indexSecond+2, s1);
		return sb.toString();
	}
	
	/**
	 * 根据字符串返回一个GUID字符串
	 * @param str
	 * @return
	 */
	private final String getGenerateGUID(String str) {
		// 取时间 nameUUIDFromBytes方法返回GUID
		UUID id = UUID.nameUUIDFromBytes(new StringBuilder(String.valueOf(str)).append(System.currentTimeMillis()).toString().getBytes());
		// nameUUIDFromBytes builds an MD5-based (version 3) UUID from str followed by the current
		// milliseconds, so identical JSON sent in different milliseconds gets different keys. A
		// null str becomes "null" through String.valueOf, and getBytes uses the platform default
		// charset.
		return id.toString();
	}

	/**
	 * 获取与服务器的时间差
	 * 
	 * @return
	 */
	private long getServerTime(){
		// Returns the offset in milliseconds that getMd5DateString adds to the local clock.
		return SharePreferenceUtils.getInstance().readLongPreference(context, "public_path", "app_server_time");
	}

	/**
	 * Static so that requestServerTime can use it; it goes through getInstance, so it throws
	 * before init. A missing preference becomes an empty string rather than null.
	 */
	public static String getVerifykey(){
		String str =  SharePreferenceUtils.getInstance().readStringPreference(getInstance().context, "user_path", "user_verify_key");
		return str==null?"":str;
	}
	/**
	 * 创建HTTP请求需要的参数
	 * 
	 * @param jsonMap
	 *            JSON数据
	 * @return
	 */
	public Map<String, String> createHttpRequestMap(HashMap<String, Object> jsonMap) {
		// All four values are built from the same jsonMap snapshot: the Key is derived from the
		// JSON text, and the VerifyCode reflects the clock at the moment this is called.
		String jsonString = ApiHelper.createJson(jsonMap);
		Map<String, String> map = new HashMap<>();
		map.put(KEY, getGenerateGUID(jsonString));
		map.put(DATA, jsonString);
		map.put(VERIFYKEY, getVerifykey());
		map.put(VERIFYCODE, getMd5DateString());
		return map;
	}
	
	/**
	 * 获取广告
	 * @param volleyCallBack
	 */
	public void getAdvertiseMent(VolleyCallBack<AdvertiseBean> volleyCallBack){
		// Same pattern as the methods below: clear the shared map, put the fields, sign with
		// createHttpRequestMap, then send to the endpoint with the caller's typed callback.
		jsonMap.clear();
		jsonMap.put("AD_TYPE", "AppIndex");
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/expand/getadvertising", map, volleyCallBack);
	}
	
	/**
	 * 根据手机号和密码进行登录
	 * @param account
	 * @param password
	 * @param volleyCallBack
	 */
	public void login(String account, String password, VolleyCallBack<LoginAndRegisterBean> volleyCallBack){
		jsonMap.clear();
		// The password goes into the JSON exactly as given, while registeNewCompany and
		// registeNewUser MD5-hash theirs before sending.
		jsonMap.put("USER_CODE", account);
		jsonMap.put("USER_PASSWORD", password);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/login", map, volleyCallBack);
	}
	
	public void getCustomOrder(String orderCode , VolleyCallBack<OrderBean> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", orderCode);
		// USER_TYPE is always "DRIVER" here, as in the other order calls that send it.
		jsonMap.put("USER_TYPE", "DRIVER");
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/getorder", map, volleyCallBack);
	}

	/**
	 * 检查更新
	 * @param volleyCallBack
	 */
	public void updateAppVersion(int versionCode, final ResponseListener volleyCallBack){
		jsonMap.clear();
		jsonMap.put("APP_TYPE", 2);
		jsonMap.put("VERSION_CODE", versionCode);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		// Takes a plain ResponseListener, so the caller receives the raw response string and
		// handles the version data itself.
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/home/getversions", map, volleyCallBack);
	}
	
	/**
	 * 获取司机公司信息
	 * @param volleyCallBack
	 */
	public void getDriverInfo(final VolleyCallBack<DriverCar> volleyCallBack){
		jsonMap.clear();
		// With an empty jsonMap the request still carries the serialized empty map, a Key, the
		// verify key and a verify code.
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/getdriverinfo", map, volleyCallBack);
	}
	/**
	 * 获取订单列表
	 * 
	 * @param startIndex
	 *            开始页数
	 * @param stopIndex
	 *            显示页数
	 * @param searchText
	 *            搜索字符串：订单号/收货人/联系电话
	 * @param orderType
	 *            订单状态
	 * @param callback
	 *            回调接口：请求的响应回调
	 */
	public void getOrdersByUserCode(int startIndex, int stopIndex, String searchText, String orderType, final VolleyCallBack<OrderBean> callback) {
		jsonMap.clear();
		// Start and stop indices come straight from the caller and are sent without checks.
		jsonMap.put("START_INDEX", startIndex);
		jsonMap.put("STOP_INDEX", stopIndex);
		jsonMap.put("ORDER_TYPE", orderType);
		jsonMap.put("SEARCH_TEXT", searchText);
		jsonMap.put("USER_TYPE", "DRIVER");
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/getorders", map, callback);
	}
	
	/**
	 * 获取环信用户
	 * @param emUid
	 * 		环信用户UID
	 * @param volleyCallBack
	 * 		返回结果自定义接口
	 */
	public void getUserByEmUID(String emUid, final VolleyCallBack<User> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("EM_UID", emUid);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/easemob/getuserbyemid", map, volleyCallBack);
	}
	
	/**
	 * 获取环信集合，用于好友列表好有信息
	 * @param emUids
	 * @param volleyCallBack
	 */
	public void getUsersByEmUIDs(String emUids, final VolleyCallBack<User> volleyCallBack){
		jsonMap.clear();
		// emUids is sent as one string, exactly as the caller formatted it.
		jsonMap.put("LIST_EM_UID", emUids);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/easemob/getusersbyemid", map, volleyCallBack);
	}
	
	/**
	 * 获取环信用户
	 * @param userCode
	 * 		用户编号
	 * @param volleyCallBack
	 * 		返回结果自定义接口
	 */
	public void getUserByUserCode(String userCode, final VolleyCallBack<User> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", userCode);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/getuserinfo", map, volleyCallBack);
	}
	
	/**
	 * 获取司机线路列表
	 * @param volleyCallBack
	 */
	public void getOfferCircuit(String USER_CODE, final VolleyCallBack<OfferJson> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/route/getroute", map, volleyCallBack);
	}
	/**
	 * 报价列表添加
	 * @param routeCode
	 * 线路编号
	 * @param departureTime
	 * 出发时间
	 * @param fullPrice
	 * @param rec
	 * @param listPrices
	 * 报价集合
	 * @param volleyCallBack
	 */
	public void editOfferCircuit(String routeCode,String departureTime, Double fullPrice,int rec, List<PriceList> listPrices,final VolleyCallBack<OfferJson> volleyCallBack){
		     jsonMap.clear();
			 jsonMap.put("ROUTE_CODE", routeCode);
			 jsonMap.put("DEPARTURE_TIME", departureTime);
			 jsonMap.put("FULL_PRICE", fullPrice);
			 jsonMap.put("REC", rec);
			 // The PriceList objects are put in the map as they are, so their JSON form depends on
			 // how ApiHelper.createJson serializes them; initCircuitOffer and editCircuitData
			 // convert each one to a map with fixed keys instead.
			 jsonMap.put("LISTPRICE", listPrices);
			 Map<String, String> map = createHttpRequestMap(jsonMap);
			 HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/route/editroute", map, volleyCallBack);
	}
	

	
	
	/**
	 * 司机公司-初始化线路
	 * @param OUTSET 出发地
	 * @param DESTINATION 目的地
	 * @param FULL_PRICE 参考运价(元)价格
	 * @param FULL_PRICE_VOLUME 参考运价(元)体积
	 * @param TYPE 运价类型
	 * @param LISTPRICE 报价集合
	 * @param volleyCallBack
	 */
	public void initCircuitOffer(String outSet, String destiNaTion, String FullPrice,String FullPriceVolume,String Type, ArrayList<PriceList> priceList,
			final VolleyCallBack<OfferJson> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("OUTSET", outSet); 
		jsonMap.put("DESTINATION", destiNaTion);
		jsonMap.put("FULL_PRICE", FullPrice);
		jsonMap.put("FULL_PRICE_VOLUME", FullPriceVolume);
		jsonMap.put("TYPE", Type);
		
		// Each PriceList becomes a map with MEASURE_METHOD, RANGE_A, RANGE_B and PRICE keys, in
		// list order; an empty list sends an empty LISTPRICE array, and a null list throws
		// NullPointerException.
		ArrayList<Map<String, Object>> listPrice = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < priceList.size(); i++) {
			PriceList list =priceList.get(i);
			HashMap<String, Object> hashMap = new HashMap<>(); 
			hashMap.put("MEASURE_METHOD", list.getmeasureMethod());
			hashMap.put("RANGE_A", list.getweightRangeA());
			hashMap.put("RANGE_B", list.getweightRangeB());
			hashMap.put("PRICE",list.getPrice());
			listPrice.add(hashMap);
		}
		jsonMap.put("LISTPRICE", listPrice);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/route/createroute", map, volleyCallBack);
	}
	/**
	 * 司机公司创建新的公司账户接口
	 * @param account
	 * @param password
	 * @param verifyKey
	 * @param vCallBack
	 */
	public <T>void registeNewCompany(String account, String password, String verifyKey, String username, String recommendPhone, String officename, VolleyCallBack<T> vCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", account);
		// The password is MD5-hashed here before it goes into the JSON, so callers pass the plain
		// text.
		jsonMap.put("USER_PASSWORD", Md5Enctypt.Md5(password));
		jsonMap.put("KEY", verifyKey);
		jsonMap.put("USER_NAME", username);
		jsonMap.put("R_MOBILEPHONE", recommendPhone);
		jsonMap.put("OFFICE_NAME", officename);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/registeroffice", map, vCallBack);
	}
	
	/**
	 * 司机注册
	 * @param account
	 * 		司机手机号
	 * @param password
	 * 		用户密码
	 * @param verifyKey
	 * 		短信验证码
	 * @param vCallBack
	 * 		注册结果
	 */
	public <T>void registeNewUser(String account, String password, String verifyKey, String username,String recommendPhone, String city, String address, String idcard, String officename, VolleyCallBack<T> vCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", account);
		jsonMap.put("USER_PASSWORD", Md5Enctypt.Md5(password));
		jsonMap.put("KEY", verifyKey);
		jsonMap.put("USER_NAME", username);
		jsonMap.put("CITY", city);
		jsonMap.put("ADDRESS", address);
		jsonMap.put("ID_CARD", idcard);
		jsonMap.put("R_MOBILEPHONE", recommendPhone);
		jsonMap.put("OFFICE_NAME", officename);
		// Fixed values for fields this screen does not collect: an empty remark, zero coordinates
		// and IS_TEAM false.
		jsonMap.put("REMARK", "");
		jsonMap.put("LONGITUDE", 0);
		jsonMap.put("LATITUDE", 0);
		jsonMap.put("IS_TEAM", false);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/registerdriver", map, vCallBack);
	}
	
	/**
	 * 当前手机号码是否已经注册
	 * @param account
	 * @param vCallBack
	 */
	public <T>void isPhoneNumExist(String account, VolleyCallBack<T> vCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", account);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/isexistusercode", map, vCallBack);
	}
	
	/**
	 * 更新驾驶证
	 */
	public String updateDriverLicense(List<String> imageUri, ProgressListener listener){
		jsonMap.clear();
		jsonMap.put("LICENSE_TYPE", "DRIVER_LICENSE");
		// The signed fields go out as text parts of a multipart upload rather than through
		// HttpUtils, and the call blocks until post returns.
		Map<String, String> paramsMap = createHttpRequestMap(jsonMap);
		return post("http://freight-api.example/apis/users/uploadlicense", imageUri, "UTF-8", paramsMap, listener);
	}
	
	/**
	 * 注册成功以后更新用户数据
	 * @param carMode 车型
	 * @param carLength 车长
	 * @param carLoad 载重
	 * @param plateNumber 车牌
	 * @param vCallBack
	 */
	public <T>void updateDriver(String carMode, String carLength, String carLoad, String plateNumber, VolleyCallBack<T> vCallBack){
		jsonMap.clear();
		jsonMap.put("CAR_MODEL", carMode);
		jsonMap.put("CAR_MODEL_CODE", "");
		jsonMap.put("CAR_LENGTH", carLength);
		jsonMap.put("CAR_LOAD", carLoad);
		jsonMap.put("PLATE_NUMBER", plateNumber);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/updatedriverinfo", map, vCallBack);
	}
	
	/**
	 * @param paramsMap
	 * @Title: post
	 */
	public String post(String url, List<String> imageUris, String charSet, Map<String, String> paramsMap, ProgressListener listener) {
		String result = null;
		// A new client is built per call with five-minute connect and read timeouts, and up to
		// three retries that also apply to requests already sent.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		DefaultHttpRequestRetryHandler myRetryHandler = new DefaultHttpRequestRetryHandler(3, true);
		httpclient.setHttpRequestRetryHandler(myRetryHandler);
		HttpPost httppost = new HttpPost(url);
		try {
			CustomMultipartEntity reqEntity = new CustomMultipartEntity();
			// A null or empty params map simply adds no text parts.
			if (paramsMap != null && !paramsMap.isEmpty()) {
				Set<Map.Entry<String, String>> entries = paramsMap.entrySet();
				for (Map.Entry<String, String> entry : entries) {
					// Each signed field becomes a UTF-8 text part; a null value throws inside the
					// try and ends in the generic error message below.
					reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue().toString(), Charset.forName("UTF-8")));
				}
			}
			
			reqEntity.setProgressListener(listener);
			ContentBody cbFile;
			// Every image is added under the same part name "photo", in list order; a null list
			// throws inside the try and returns the generic error message.
			for (int i = 0; i < imageUris.size(); i++) {
				File file = new File(imageUris.get(i));
				// 大于300KB的图片先压缩，旋转90度的图片先转正
				if (file.length() / 1024 > 300) {
					byte[] byteBmp = ImageUtils.compressBitmapFromFile(imageUris.get(i));
					cbFile = new ByteArrayBody(byteBmp, "image/jpeg", "image" + ".jpg"/* filename就是图片的名字 */);
				}else if(CurstomUtils.getInstance().getExifOrientation(imageUris.get(i)) == 90){
					byte[] byteBmp = ImageUtils.degreeBitmapDec(imageUris.get(i));
					cbFile = new ByteArrayBody(byteBmp, "image/jpeg", "image" + ".jpg"/* filename就是图片的名字 */);
				}else{
					cbFile = new FileBody(new File(imageUris.get(i)));
				}
				reqEntity.addPart("photo", cbFile);
			}
			// Connection: Close asks the server to close the connection after the response, since
			// the client is shut down in finally anyway.
			httppost.setHeader("Charset", "UTF-8");
			httppost.setHeader("Connection", "Close");
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			// The body is decoded with the caller's charSet, while text parts and the Charset
			// header always use UTF-8.
			result = EntityUtils.toString(response.getEntity(), charSet);
		} catch (SocketTimeoutException e) {
			// Timeouts and unknown hosts return a user-facing message instead of a body, so
			// callers get a String either way and must tell the two apart by content.
			result = "您当前网络太差，请网络稍好后重试！";
			e.printStackTrace();
		} catch (UnknownHostException e) {
			result = "您当前网络太差，请网络稍好后重试！";
			e.printStackTrace();
		} catch (Exception e) {
			result = "当前服务器不稳定，请稍后再重试！";
			e.printStackTrace();
		} finally {
			// Runs after success or failure, so each call frees its client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	
	/**
	 * 当前是否有订单需要处理
	 * @param USER_CODE
	 * @param type
	 * 		0刚发布单子的；1获取过报价的
	 * @param volleyCallBack
	 */
	public void hasEvent(String USER_CODE, String type, VolleyCallBack<OrderStatusCheckBean> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		jsonMap.put("TYPE", type);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/hasorderevent", map, volleyCallBack);
	}
	
	/**
	 * 获取验证码
	 * @param mPhoneNum
	 * @param volleyCallBack
	 */
	public void getMsgCheckCode(String mPhoneNum, VolleyCallBack<Void> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", mPhoneNum);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/getmsgkey", map, volleyCallBack);
	}
	
	/**
	 * 更新用户名字
	 */
	public void updateUserInfo(String userName , VolleyCallBack<User> callback  ){
		jsonMap.clear();
		jsonMap.put("USER_NAME", userName);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/updateusername", map, callback);
	}
	/**
	 * 更新汽车图片
	 */
	public String updateCarImageUrl(String carModeCode, String carMode, String carLength, String carLoad, String plateNumber,  String urlUpdateUserNameAndImg, String imagePath, String imageName) {
		// Builds the same four signed fields as createHttpRequestMap, but in a Map of Object
		// values as UpLoadImage takes; any change to the signing must be made here and in the two
		// methods below as well.
		Map<String, Object> params = new HashMap<String, Object>();
		jsonMap.clear();
		jsonMap.put("CAR_MODEL_CODE", carModeCode);
		jsonMap.put("CAR_MODEL", carMode);
		jsonMap.put("CAR_LENGTH", carLength);
		jsonMap.put("CAR_LOAD", carLoad);
		jsonMap.put("PLATE_NUMBER", plateNumber);
		
		String jsonString = ApiHelper.createJson(jsonMap);
		params.put(KEY, getGenerateGUID(jsonString));
		params.put(DATA, jsonString);
		params.put(VERIFYKEY, getVerifykey());
		params.put(VERIFYCODE, getMd5DateString());

		// Upload target, file path and file name come from the caller rather than from a fixed
		// endpoint.
		return UpLoadImage.getInstance().uploadImage(urlUpdateUserNameAndImg, params, imagePath, imageName);
	}
	
	/**
	 * 更新用户名称图片
	 */
	public String updateUserImageUrl(String userName, String urlUpdateUserNameAndImg, String imagePath, String imageName){
		// Same manual signing as updateCarImageUrl, with only USER_NAME in the JSON.
		Map<String, Object> params = new HashMap<String, Object>();
		jsonMap.clear();
		jsonMap.put("USER_NAME", userName);
		String jsonString = ApiHelper.createJson(jsonMap);
		params.put(KEY, getGenerateGUID(jsonString));
		params.put(DATA, jsonString);
		params.put(VERIFYKEY, getVerifykey());
		params.put(VERIFYCODE, getMd5DateString());
		return UpLoadImage.getInstance().uploadImage(urlUpdateUserNameAndImg, params, imagePath, imageName);
	}
	
	/**
	 * 更新汽车更多图片
	 */
	public String updateCarPhotoUrl(String officeCarId,String urlUpdateUserNameAndImg, String imagePath, String imageName){
		// Same manual signing again, with only OFFICE_CAR_ID in the JSON.
		Map<String, Object> params = new HashMap<String, Object>();
		jsonMap.clear();
		jsonMap.put("OFFICE_CAR_ID", officeCarId);	
		String jsonString = ApiHelper.createJson(jsonMap);
		params.put(KEY, getGenerateGUID(jsonString));
		params.put(DATA, jsonString);
		params.put(VERIFYKEY, getVerifykey());
		params.put(VERIFYCODE, getMd5DateString());
		return UpLoadImage.getInstance().uploadImage(urlUpdateUserNameAndImg, params, imagePath, imageName);
	}
	
	/**
	 * 修改密码
	 * @param USER_CODE
	 * 		手机号码
	 * @param OLDPASSWORD
	 * 		用户旧密码
	 * @param NEWPASSWORD
	 * 		用户新密码
	 * @param vCallBack
	 * 		回调
	 */
	public void changePassword(String USER_CODE, String OLDPASSWORD, String NEWPASSWORD, VolleyCallBack<Void> vCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		// Both passwords are sent exactly as passed, with no hashing in this method.
		jsonMap.put("NEWPASSWORD", NEWPASSWORD);
		jsonMap.put("OLDPASSWORD", OLDPASSWORD);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/changepassword", map, vCallBack);
	}
	
	/**
	 * 获取司机首页统计数据
	 * @param USER_CODE
	 * 		司机手机号码
	 */
	public void getDriverHome(String USER_CODE, VolleyCallBack<DriverInfo> volleyCallBack ){
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/home/getdriverindex", map, volleyCallBack);
	}
	
	/**
	 * 找回密码
	 * @param USER_CODE
	 * 		手机号
	 * @param USER_PASSWORD
	 * 		新密码
	 * @param KEY
	 * 		验证码
	 * @param vCallBack
	 * 		返回结果
	 */
	public void findPassword(String USER_CODE, String USER_PASSWORD, String KEY, VolleyCallBack<Void> vCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", USER_CODE);
		// The new password is sent exactly as passed, unlike the registration methods, which hash
		// it.
		jsonMap.put("USER_PASSWORD", USER_PASSWORD);
		jsonMap.put("KEY", KEY);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/findpassword", map, vCallBack);
	}
	
	/**
	 * 司机确认订单
	 */
	public void getDriverConfirmOrder(String orderCode, VolleyCallBack<OrderBean>volleyCallBack ){
		jsonMap.clear();
		jsonMap.put("ORDER_CODE", orderCode);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/driveracceptorder", map, volleyCallBack);		
	}
	/**
	 * 司机调价
	 */
	public void getDriverAdjustOrder( String orderCode, String settleWeight ,String amount, int rec, VolleyCallBack<OrderBean>volleyCallBack){
		  jsonMap.clear();	                                
		  jsonMap.put("ORDER_CODE", orderCode);
		  jsonMap.put("SETTLE_WEIGHT", settleWeight);
		  jsonMap.put("REC", rec);
		  jsonMap.put("AMOUNT", amount);
		   // Amount and settle weight are sent as strings exactly as the caller formatted them.
		   Map<String, String> map   = createHttpRequestMap(jsonMap);
		   HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/driveradjustorder", map, volleyCallBack);		
	}
	/**
	 * 司机申请取消订单
	 */
	public void getDriverApplyCancelOrder(String orderCode, String reason ,int rec,  VolleyCallBack<OrderBean>volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("ORDER_CODE", orderCode);
		  // Cancellation requests identify the side making them with USER_TYPE "DRIVER", as the
		  // agree and reject calls below also do.
		  jsonMap.put("USER_TYPE", "DRIVER");
		  jsonMap.put("REASON", reason);
		  jsonMap.put("REC", rec);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/applycancelorder", map, volleyCallBack);
		  
	}
	/**
	 * 司机同意取消	(确定)
	 * @param orderCode
	 * @param rec
	 * @param volleyCallBack
	 */
	public void getDriveAgreeCancelOrder(String orderCode, int rec,  VolleyCallBack<OrderBean>volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("ORDER_CODE", orderCode);
		  jsonMap.put("USER_TYPE", "DRIVER");
		  jsonMap.put("REC", rec);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/agreecancelorder", map, volleyCallBack);		  
	}
	/**
	 * 司机拒绝取消
	 * @param orderCode
	 * @param rec
	 * @param reason
	 * @param volleyCallBack
	 */
	public void getDriveRefuseCancelOrder(String orderCode,int rec,String reason ,  VolleyCallBack<OrderBean>volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("ORDER_CODE", orderCode);
		  jsonMap.put("USER_TYPE", "DRIVER");
		  jsonMap.put("REASON", reason);
		  jsonMap.put("REC", rec);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/rejectcancelorder", map, volleyCallBack);		  
	}
	/**
	 * 司机拒绝订单
	 * @param orderCode
	 * @param reason
	 * @param volleyCallBack
	 */
	public void getDriverCancelOrder(String orderCode, String reason ,  VolleyCallBack<OrderBean>volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("ORDER_CODE", orderCode);
		  jsonMap.put("REASON", reason);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/driverrejectorder", map, volleyCallBack);		  
	}
	/**
	 * 司机运送中的运单	车的定位上传	
	 * @param ORDER_CODE String 订单编号
		PROVINCE String 位置-省
		CITY String 位置-市
		LONGITUDE Double 经度
		LATITUDE Double 纬度	
	 */
	public void getDriveUpdataLocation(String orderCode,double Longtitude, double Latitude,   VolleyCallBack<OrderBean>volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("ORDER_CODE", orderCode);
		  // Province and city are always sent empty; only the coordinates carry the position.
		  jsonMap.put("PROVINCE", "");
		  jsonMap.put("CITY", "");
		  jsonMap.put("LONGITUDE", Longtitude);
		  jsonMap.put("LATITUDE", Latitude);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/uploadorderstatus", map, volleyCallBack);		  
	}
	/**
	 * 上传司机定位
	 * @param Longtitude
	 * @param Latitude
	 * @param volleyCallBack
	 */
	public void updateUserLocation(double Longtitude, double Latitude,   VolleyCallBack<OrderBean>volleyCallBack){
		  jsonMap.clear();
		  // No order code is sent, so this reports a position for the signed-in user rather than
		  // for one order.
		  jsonMap.put("LONGITUDE", Longtitude);		 
		  jsonMap.put("LATITUDE", Latitude);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/addusergeoinfo", map, volleyCallBack);		  
	}

	
	/**
	 * 编辑已有价格
	 * @param routeCode 线路编号
	 * @param fullPrice 参考运价(元)价格
	 * @param fullVolumePrice 参考运价(元)体积
	 * @param rec
	 * @param listPrices 报价集合
	 * @param volleyCallBack
	 */
	public void editCircuitData(String routeCode, String fullPrice , String fullVolumePrice,int rec ,ArrayList<PriceList> listPrices,  VolleyCallBack<OfferJson> volleyCallBack){
	     jsonMap.clear();
	     jsonMap.put("ROUTE_CODE", routeCode);
	     jsonMap.put("FULL_PRICE", fullPrice);
	     jsonMap.put("FULL_PRICE_VOLUME", fullVolumePrice);
	     jsonMap.put("REC", rec);
	     // Converts each PriceList into the same four keys initCircuitOffer uses, so both send
	     // LISTPRICE in one shape; a null list throws NullPointerException.
	     ArrayList<Map<String, Object>> listprice = new ArrayList<>();
    
	     for (int i = 0; i < listPrices.size(); i++) {
			PriceList list=listPrices.get(i);
			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("RANGE_A", list.getweightRangeA());
			hashMap.put("RANGE_B", list.getweightRangeB());
			hashMap.put("PRICE", list.getPrice());
			hashMap.put("MEASURE_METHOD",list.getmeasureMethod());
			listprice.add(hashMap);
		}
		 jsonMap.put("LISTPRICE", listprice);

	     Map<String, String> map = createHttpRequestMap(jsonMap);
	     // Posts to the same editroute endpoint as editOfferCircuit, but with FULL_PRICE_VOLUME
	     // and converted price maps instead of DEPARTURE_TIME and raw PriceList objects.
	     HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/route/editroute", map, volleyCallBack);
  }
	
	
	
	
	
	/**
	 * 删除线路
	 */
	public void deleteCircuitRoute(String routeCode,int rec, VolleyCallBack<Void> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("ROUTE_CODE", routeCode);
		jsonMap.put("REC", rec);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/route/delroute", map, volleyCallBack);
	}
	/**
	 * 司机到达目的地
	 */
	public void getDriverArrivedDestination(String orderCode ,String finalPrice ,int Rec, VolleyCallBack<OrderBean> volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("ORDER_CODE", orderCode);
		  jsonMap.put("FINAL_PRICE", finalPrice);
		  // The final price is sent as a string with the caller's formatting.
		  jsonMap.put("REC", Rec);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/driverarriveddestination", map, volleyCallBack);		  
	}
	/**
	 * 司机去装货
	 */
	public void getDriverWantLoading(String orderCode, VolleyCallBack<OrderBean> volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("ORDER_CODE", orderCode);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/driverwantloading", map, volleyCallBack);
	}

	/**
	 * 司机收到回单
	 */
	public void getDriverReceiveMoney(String orderCode, int rec,VolleyCallBack<OrderBean> volleyCallBack){
		  jsonMap.clear();
		  jsonMap.put("REC", rec);
		  jsonMap.put("ORDER_CODE", orderCode);
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/driverreceivedmoney", map, volleyCallBack);
	}

	
	
	/**
	 * 司机删除单号   该删除只针对规定订单 即已完成 或已取消
	 */
	public void getDriverDeleteOrder(String orderCode,int rec, VolleyCallBack<OrderBean>volleyCallBack ){
		 jsonMap.clear();
		 // USER_TYPE "DRIVER" is sent along with the order code and REC.
		 jsonMap.put("REC", rec);
		 jsonMap.put("ORDER_CODE", orderCode);
		 jsonMap.put("USER_TYPE", "DRIVER");
		 Map<String, String> map = createHttpRequestMap(jsonMap);
		 HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/delorder", map, volleyCallBack);		
	}
	/**
	 * 根据上线时间 设置司机的状态
	 * @param second
	 * @param volleyCallBack
	 */
	public void upLoadOnlineTime(int second,VolleyCallBack<Void> volleyCallBack ){
		jsonMap.clear();
		// The count is sent as a whole number of seconds under SECONDS.
		jsonMap.put("SECONDS", second);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/uploadonlinetime", map, volleyCallBack);
	}
	
	/**
	 * 完善客服信息之后设置司机信息
	 */
	public void setCustomerDriver(VolleyCallBack<Void> volleyCallBack ){
		
		  jsonMap.clear();
		  // Sends only the signing fields with an empty JSON map, like getDriverInfo and
		  // getSurplus.
		  Map<String, String> map = createHttpRequestMap(jsonMap);
		  HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/appenddriverinfo", map, volleyCallBack);
	}
	
	/**
	 * 司机获取评论列表
	 * @param startIndex 开始位置索引
	 * @param stopIndex  停止这位置索引
	 * @param volleyCallBack
	 */
	public void getComments(int startIndex, int stopIndex,String driverCode, String type, VolleyCallBack<CommentBean> volleyCallBack){
		 jsonMap.clear();
		 // Paging indices and the filter TYPE are passed through unchanged, together with the
		 // driver code as USER_CODE.
		 jsonMap.put("START_INDEX", startIndex);
		 jsonMap.put("STOP_INDEX", stopIndex);
		 jsonMap.put("USER_CODE", driverCode);	
		 jsonMap.put("TYPE", type);
		 Map<String, String> map = createHttpRequestMap(jsonMap);
		 HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/comment/getcomments", map, volleyCallBack);
	}
	/**
	 * 司机应标市场 货源订单
	 * @param startIndex 开始坐标
	 * @param stopIndex	停止坐标 
	 * @param startCity 始发自
	 * @param stopCity 目的地
	 * @param goodType 货物
	 * @param qty 方量
	 * @param l
	 */
	public void getMarketOrders(int startIndex, int stopIndex,String startCity,String stopCity,String goodType,String qty,VolleyCallBack<OrderBean> l){
		jsonMap.clear();
		// TYPE is always "DRIVER" here, while the route filters and goods type come from the
		// caller.
		jsonMap.put("TYPE", "DRIVER");
		jsonMap.put("START_INDEX", startIndex);
		jsonMap.put("STOP_INDEX", stopIndex);
		 jsonMap.put("OUTSET", startCity);	
		 jsonMap.put("DESTINATION", stopCity);	
		 jsonMap.put("GOODS_TYPE", goodType);	
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/order/getmarketorder", map, l);
	}
	/**
	 * 创建报价
	 * @param orderCode 订单号
	 * @param l
	 */
	public void createQuoted(String orderCode,String driverCode, String quoted,VolleyCallBack<OrderBean> l){
		jsonMap.clear();
		// TYPE is always "DRIVER", and the quote amount is sent as a string with the caller's
		// formatting.
		jsonMap.put("TYPE", "DRIVER");
		jsonMap.put("DRIVER_CODE", driverCode);
		 jsonMap.put("ORDER_CODE", orderCode);	
		 jsonMap.put("QUOTED", quoted);	
		 Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/expand/createquoted", map, l);
	}
	/**
	 * 获取该用户的所有报价
	 * @param startindex
	 * @param stopindex
	 * @param type
	 * @param l
	 */
	public void getTransporterQuoteds(int startindex, int stopindex, String type,VolleyCallBack<OrderBean> l){
		jsonMap.clear();
		// USER_TYPE is always "DRIVER", and the caller's type value goes into TYPE.
		jsonMap.put("USER_TYPE", "DRIVER");
		jsonMap.put("TYPE", type);
		jsonMap.put("START_INDEX", startindex);
		jsonMap.put("STOP_INDEX", stopindex);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/expand/gettransporterquoteds", map, l);
	}
	/**
	 * 修改报价
	 * @param quotedCode
	 * @param quoted
	 * @param rec
	 * @param l
	 */
	public void changeQuoteds(String quotedCode, String quoted,int rec,VolleyCallBack<OrderBean> l){
		jsonMap.clear();
		jsonMap.put("USER_TYPE", "DRIVER");
		jsonMap.put("QUOTED_CODE", quotedCode);
		jsonMap.put("QUOTED", quoted);
		jsonMap.put("REC", rec);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/expand/changequoted", map, l);
	}	
	/**
	 * 删除报价
	 * @param quotedCode
	 * @param rec
	 * @param l
	 */
	public void cancelQuoted(String quotedCode,int rec, VolleyCallBack<Void> l){
		jsonMap.clear();
		// A quote is identified by its QUOTED_CODE together with REC.
		jsonMap.put("QUOTED_CODE", quotedCode);
		jsonMap.put("REC", rec);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/expand/cancelquoted", map, l);
	}
	
	/**
	 * 注册验证码确认
	 * @param mPhoneNum
	 * @param key
	 * @param volleyCallBack
	 */
	public void checkVerificationCode(String mPhoneNum, String key, VolleyCallBack<Void> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("USER_CODE", mPhoneNum);
		// The phone number goes in USER_CODE and the received code in KEY, the same field names
		// the registration calls use.
		jsonMap.put("KEY", key);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/users/checkverificationcode", map, volleyCallBack); 
	}
	
	/**
	 * 提现列表
	 * @param startIndex
	 * @param stopIndex
	 * @param volleyCallBack
	 */
	public void getWithDraws(int startIndex, int stopIndex,VolleyCallBack<DrawMoneyBean> volleyCallBack){
		jsonMap.clear();
		// Only the paging range is sent; the user comes from the signed verify key rather than
		// from a field in the JSON.
		jsonMap.put("START_INDEX", startIndex);
		jsonMap.put("STOP_INDEX", stopIndex);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/withdraw/getwithdraws", map, volleyCallBack);
	}
	
	/**
	 * 申请提现
	 * @param accout
	 * @param amount
	 * @param key
	 * @param l
	 */
	public void createWithdraw(String accout, String amount,String key, VolleyCallBack<SurplusBean> l){
		 jsonMap.clear();
		 // The caller's account, amount and verification code are sent exactly as passed.
		 jsonMap.put("ALIPAY_ACCOUNT", accout);
		 jsonMap.put("AMOUNT", amount);
		 jsonMap.put("KEY", key);
		 Map<String, String> map = createHttpRequestMap(jsonMap);
		 HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/withdraw/createwithdraw", map, l);
	}
	/**
	 * 司机可提现余额接口
	 * @param l
	 */
	public void getSurplus(VolleyCallBack<SurplusBean> l){
		 jsonMap.clear();
		 // The JSON body is an empty map, so the request carries only the signing fields.
		 Map<String, String> map = createHttpRequestMap(jsonMap);
		 HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/withdraw/getsurplus", map, l);
	}
	/**
	 * 司机余额明细
	 * @param startIndex
	 * @param stopIndex
	 * @param volleyCallBack
	 */
	public void getWithDrawsAndIncome(int startIndex, int stopIndex,VolleyCallBack<DrawMoneyBean> volleyCallBack){
		jsonMap.clear();
		jsonMap.put("START_INDEX", startIndex);
		jsonMap.put("STOP_INDEX", stopIndex);
		Map<String, String> map = createHttpRequestMap(jsonMap);
		// Uses the same paging fields as getWithDraws, but a different endpoint.
		HttpUtils.getInstance().requestHttp("http://freight-api.example/apis/withdraw/getwithdrawandincomelist", map, volleyCallBack);
	}
	
}
