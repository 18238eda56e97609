/*
 * Holds the server endpoint addresses the app calls as string constants, grouped by path segment:
 * users, home, expand, order, route, easemob, withdraw and comment. Interface fields are
 * implicitly public static final, and each one here is set from a string literal, so they are
 * compile-time constants. The compiler copies them into the classes that use them, so a changed
 * address takes effect only after those classes are recompiled.
 */
package com.garvito.www.utils;

/**
 * Classes read these by name through the interface or by implementing it; the interface declares
 * no methods, so implementing it adds nothing to implement.
 */
public interface URLConstants {
	/**
	 * This address uses https, as do the password change, login and both registration addresses;
	 * every other constant here uses plain http, so changing the scheme means editing each
	 * constant separately.
	 */
	public static final String URL_FINDPASSWORD = "https://api.example/apis/users/findpassword";

	public static final String URL_GET_USER_BY_CODE = "http://api.example/apis/users/getuserinfo";

	public static final String ADD_USER_GETINFO = "http://api.example/apis/users/addusergeoinfo";

	public static final String URL_UPDATE_USER_NAME_AND_IMG = "http://api.example/apis/users/uploadportrait";

	public static final String URL_UPDATE_USER_NAME = "http://api.example/apis/users/updateusername";

	/**
	 * The user-code and ID-card existence checks sit side by side under the users path and differ
	 * only in their last path segment.
	 */
	public static final String ISPHONENUM_EXIST = "http://api.example/apis/users/isexistusercode";

	public static final String ISIDCARD_EXIST = "http://api.example/apis/users/isexistidcard";

	public static final String URL_CHANGE_PASSWORD = "https://api.example/apis/users/changepassword";


	public static final String REGISTDRIVERUSER = "https://api.example/apis/users/registerdriver";


	public static final String URL_UPLOAD_VERSION = "http://api.example/apis/home/getversions";

	/**
	 * Holds only the scheme and host with no path, unlike the endpoint constants around it.
	 */
	public static final String URL_GET_MATERIALINFO_IMAGEURL = "http://api.example";

	public static final String LOGIN = "https://api.example/apis/users/login";

	public static final String URL_GET_MSG_VERFY = "http://api.example/apis/users/getmsgkey";

   public static final String URL_CHECK_VERIFICATIONCODE = "http://api.example/apis/users/checkverificationcode";

	public static final String URL_GET_SERVER_DATE = "http://api.example/apis/users/getsystime";


	public static final String URL_GET_ADVERTISING = "http://api.example/apis/expand/getadvertising";
	public static final String URL_GET_CARDATA = "http://api.example/apis/order/getdicdatas";
	public static final String REGISTOFFICEUSER = "https://api.example/apis/users/registeroffice";

	public static final String URL_GET_OFFICEINFO = "http://api.example/apis/users/getofficeinfo";

	public static final String URL_GET_DRIVER_INDEX = "http://api.example/apis/home/getdriverindex";

	public static final String URL_CREATE_QUOTED = "http://api.example/apis/expand/createquoted";

	public static final String URL_GET_TRANSPORTER_QUOTEDS = "http://api.example/apis/expand/gettransporterquoteds";

	public static final String URL_CHANGE_QUOTED = "http://api.example/apis/expand/changequoted";

	public static final String URL_CANCEL_QUOTED = "http://api.example/apis/expand/cancelquoted";

	/**
	 * URL_GET_ORDER_BY_CODE and URL_GET_ORDER_INFO hold the identical address, so editing one
	 * leaves the other pointing at the old endpoint.
	 */
	public static final String URL_GET_ORDER_BY_CODE = "http://api.example/apis/order/getorder";

	public static final String URL_GET_ORDER_INFO = "http://api.example/apis/order/getorder";
	public static final String URL_SET_TODRIVER = "http://api.example/apis/users/appenddriverinfo";

	public static final String UPDATEDRIVER_LISENCE = "http://api.example/apis/users/uploadlicense";

	public static final String URL_ADD_CAR = "http://api.example/apis/users/addofficecar";

	public static final String URL_ADD_DRIVER = "http://api.example/";

	public static final String UPDATEOFFICE_LICENSE = "http://api.example/apis/users/updateofficephoto";

	public static final String URL_GET_ALLCAR = "http://api.example/apis/users/getofficecars";

	public static final String URL_GET_ALLDRIVER = "http://api.example/apis/users/getofficemembers";

	public static final String URL_DELETE_CAR = "http://api.example/apis/users/delofficecar";

	public static final String URL_DELETE_DRIVER = "http://api.example/apis/users/delofficemember";

	public static final String URL_UPDATEDRIVER_INFO = "http://api.example/apis/users/updatedriverinfo";

	public static final String URL_EDIT_DRIVER = "http://api.example/apis/users/editofficemember";

	/**
	 * Create, get, edit and delete for routes all share the route path segment, whatever the
	 * constant names say.
	 */
	public static final String URL_CREATE_ROUNTE = "http://api.example/apis/route/createroute";

	public static final String URL_GET_ORDER_BY_TYPE = "http://api.example/apis/order/getorders";

	public static final String URL_GET_CIRCUIT_OFFER_INFO = "http://api.example/apis/route/getroute";

	public static final String URL_DRIVER_EDIT_CIRCUIT = "http://api.example/apis/route/editroute";

	public static final String URL_DRIVER_DELETE_CIRCUIT = "http://api.example/apis/route/delroute";

	public static final String URL_DRIVER_DELETE_ORDER = "http://api.example/apis/order/delorder";


	/**
	 * The two easemob lookups differ only in getuserbyemid versus getusersbyemid, single versus
	 * plural user, in the final segment.
	 */
	public static final String URL_GET_USER_BY_EMUID = "http://api.example/apis/easemob/getuserbyemid";

	public static final String URL_GET_USERS_BY_EMUIDS = "http://api.example/apis/easemob/getusersbyemid";


	/**
	 * Driver-side order steps all live under the order path: wanting a load, accepting, rejecting,
	 * adjusting, uploading status, arriving, receiving money, and applying for, agreeing to or
	 * rejecting a cancellation.
	 */
	public static final String URL_DRIVER_WANT_LOADING = "http://api.example/apis/order/driverwantloading";

	public static final String URL_DRIVER_CONFIRM_ORDER = "http://api.example/apis/order/driveracceptorder";

	public static final String URL_DRIVER_CANCEL_ORDER = "http://api.example/apis/order/driverrejectorder";

	public static final String URL_DRIVE_ADJUEST_ORDER = "http://api.example/apis/order/driveradjustorder";

	/**
	 * Despite the LOCATION wording in the name, the path posts to uploadorderstatus.
	 */
	public static final String URL_DRIVE_LOCATION_UPTOSERVER = "http://api.example/apis/order/uploadorderstatus";

	public static final String URL_DRIVER_ARRIVED_DESTINATION = "http://api.example/apis/order/driverarriveddestination";
	public static final String URL_DRIVER_RECEIVED_MONEY = "http://api.example/apis/order/driverreceivedmoney";

	public static final String URL_DRIVE_APPLY_CANCEL_ORDER = "http://api.example/apis/order/applycancelorder";

	public static final String URL_DRIVE_AGREE_CANCEL_ORDER = "http://api.example/apis/order/agreecancelorder";

	public static final String URL_DRIVE_REJECT_CANCEL_ORDER = "http://api.example/apis/order/rejectcancelorder";

	public static final String URL_GET_COMMENT = "http://api.example/apis/comment/getcomments";

	public static final String URL_DRIVER_HAS_ORDEREVENT = "http://api.example/apis/order/hasorderevent";

	public static final String URL_GET_MARKET_ORDERS = "http://api.example/apis/order/getmarketorder";

	/**
	 * Withdrawal endpoints share the withdraw path: create, list together with income, list alone,
	 * and surplus.
	 */
	public static final String URL_CREAT_WITHDRAW = "http://api.example/apis/withdraw/createwithdraw";

	public static final String URL_GET_WITH_DRAWS_AND_INCOME = "http://api.example/apis/withdraw/getwithdrawandincomelist";

	public static final String URL_GET_WITH_DRAWS = "http://api.example/apis/withdraw/getwithdraws";

	public static final String URL_GET_SURPLUS = "http://api.example/apis/withdraw/getsurplus";
	public static final String URL_UPLOAD_ONLINETIME = "http://api.example/apis/users/uploadonlinetime";
	  public static final String URL_GET_DRIVERINFO = "http://api.example/apis/users/getdriverinfo";

}
