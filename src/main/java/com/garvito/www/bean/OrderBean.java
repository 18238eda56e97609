/*
 * An order record that serves three uses at once: Gson fills fields from server JSON through the
 * @SerializedName keys, ActiveAndroid stores the @Column fields as a table row through Model, and
 * Parcelable lets an instance travel between Android components. Order and payment states arrive
 * as short string codes, which the predicate methods test one code at a time. isBeforeTransport,
 * isReceivingGoods and isClosed then group those codes into phases. Pricing chooses one of three
 * stored unit prices from the measure method and the goods type. Time fields are kept as strings,
 * and the time helpers parse them as epoch milliseconds after cutting six leading and two trailing
 * characters. The partner list is neither a column nor parcelled, and saveMergers writes it as
 * separate rows.
 */
package com.garvito.www.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fields are package-private, apart from mergers, so that ActiveAndroid and Gson can set them by
 * reflection; code outside the package goes through the accessors.
 */
public class OrderBean extends Model implements Parcelable {
    /**
     * 待确认
     */
    public final static String STATUS_WAITING_ACCEPT = "1";
    /**
     * Status codes are compared with String.equals, so ORDER_STATUS must arrive as exactly these
     * strings: "01" or " 1" would match no predicate. This code and STATUS_TRANSPORTING belong to
     * none of the grouping predicates at the end of the class.
     */
    public final static String STATUS_EDITING = "0";
    /**
     * 已拒绝
     */
    public final static String STATUS_REFUSED = "2";
    /**
     * 司机待确认重量
     */
    public final static String STATUS_DRIVER_COMFIRM_WEIGHT = "3";
    /**
     * 客户待确认重量
     */
    public final static String STATUS_CUSTOMER_COMFIRM_WEIGHT = "4";

    /**
     * 客户拒绝确认重量
     */
    public final static String STATUS_CUSTOMER_REFUSE_COMFIRM_WEIGHT = "5";
    /**
     * 运输中
     */
    public final static String STATUS_TRANSPORTING = "6";
    /**
     * 客户申请取消订单
     */
    public final static String STATUS_CUSTOMER_APPLY_CANCEL_ORDER = "9";
    /**
     * 客户驳回取消订单
     */
    public final static String STATUS_CUSTOMER_REFUCE_CANCEL_ORDER = "10";
    /**
     * 司机申请取消订单
     */
    public final static String STATUS_DRIVER_APPLY_CANCEL_ORDER = "11";
    /**
     * 司机拒绝取消订单
     */
    public final static String STATUS_DRIVER_REFUCE_CANCEL_ORDER = "12";
    /**
     * 取消订单
     */
    public final static String STATUS_CANCEL = "13";
    /**
     * 等待收货
     */
    public final static String STATUS_WAITING_GOODES_RECIEVE = "7";
    /**
     * 待收款/待完成
     */
    public final static String STATUS_WAITING_MONEY_PAY = "8";
    /**
     * 已完成
     */
    public final static String STATUS_COMPLETED = "14";
    /**
     * 商户申请取消订单
     */
    public final static String STATUS_OFFICE_APPLY_CANCEL_ORDER = "15";

    /**
     * 商户拒绝取消订单
     */
    public final static String STATUS_OFFICE_REFUCE_CANCEL_ORDER = "16";
    /**
     * 客户拒绝最终价格
     */
    public final static String STATUS_CUSTOMER_REJECT_FINAL_PRICE = "17";

    /**
     * Matched against payType; havePay counts PAY_OFFLINE as paid whatever payStatus says, while
     * isPay looks at payStatus alone.
     */
    public final static String PAY_OFFLINE = "1";
    public final static String PAY_ZHIFUBAO = "2";
    public final static String PAY_WEIXIN = "3";
    public final static String PAY_BANK = "4";

    /**
     * The measureMethod value that makes isFullPrice true, which switches getOrderPriceUnit to the
     * whole-vehicle prices.
     */
    public final static String ALL = "ALL";
    /**
     * 订单编号
     */
    @Column
    @SerializedName("ORDER_NO")
    String orderId;
    /**
     * 订单状态
     */
    @Column
    @SerializedName("ORDER_STATUS")
    String orderStatus;
    /**
     * 订单类型
     */
    @Column
    @SerializedName("ORDER_TYPE")
    String orderTypes;
    /**
     * 发货人编码
     */
    @Column
    @SerializedName("CONSIGNOR_CODE")
    String srcAddressUserCode;
    /**
     * 发货人姓名
     */
    @Column
    @SerializedName("CONSIGNOR_NAME")
    String srcAddressUserName;
    /**
     * 发货人手机号码
     */
    @Column
    @SerializedName("CONSIGNOR_PHONE")
    String srcAddressUserMobile;
    /**
     * 发货城市
     */
    @Column
    @SerializedName("CONSIGNOR_CITY")
    String srcAddressCity;
    /**
     * 发货地址
     */
    @Column
    @SerializedName("CONSIGNOR_ADDRESS")
    String srcAddress;
    /**
     * 收货人姓名
     */
    @Column
    @SerializedName("CONSIGNEE_NAME")
    String desAddressUserName;
    /**
     * 收货人手机号码
     */
    @Column
    @SerializedName("CONSIGNEE_PHONE")
    String desAddressUserMobile;
    /**
     * 收货城市
     */
    @Column
    @SerializedName("CONSIGNEE_CITY")
    String desAddressCity;
    /**
     * 收货地址
     */
    @Column
    @SerializedName("CONSIGNEE_ADDRESS")
    String desAddress;
    /**
     * 下单重量
     */
    @Column
    @SerializedName("WEIGHT")
    double weight;
    /**
     * 下单金额
     */
    @Column
    @SerializedName("AMOUNT")
    double amount;

    /**
     * 确认重量
     */
    @Column
    @SerializedName("SETTLE_WEIGHT")
    double totalWeight;
    /**
     * 确认价格
     */
    @Column
    @SerializedName("SETTLE_AMOUNT")
    double totalAmount;

    /**
     * 货物类型
     */
    @Column
    @SerializedName("GOODS_TYPE")
    String goodsType;
    /**
     * 交货时间
     */
    @Column
    @SerializedName("DELIVERY_TIME")
    String deliveryTime;
    /**
     * 装货时间
     */
    @Column
    @SerializedName("LOAD_TIME")
    String loadTime;
    /**
     * 签收时间
     */
    @Column
    @SerializedName("SIGN_TIME")
    String signTime;
    /**
     * 乐观锁
     */
    @Column
    @SerializedName("REC")
    int rec;
    /**
     * 司机编码
     */
    @Column
    @SerializedName("DRIVER_CODE")
    String driverCode;
    /**
     * 司机姓名
     */
    @Column
    @SerializedName("DRIVER_NAME")
    String driverName;
    /**
     * 司机手机号码
     */
    @Column
    @SerializedName("DRIVER_MOBILEPHONE")
    String driverMobile;
    /**
     * 司机环信uid
     */
    @Column
    @SerializedName("DRIVER_EM_UID")
    String driverEmUid;
    /**
     * 线路单价
     */
    @Column
    @SerializedName("PRICE_UNIT")
    double linePrice;
    /**
     * 确认时间
     */
    @Column
    @SerializedName("CONFIRMED_TIME")
    String confirmTime;


    /**
     * Like the other time strings, this is meant to be read through formate, which takes its
     * digits from index 6 up to two characters before the end.
     */
    @Column
    @SerializedName("CREATE_TIME")
    String createTime;

    /**
     * 取消订单理由
     */
    @Column
    @SerializedName(value = "REASON")
    String reason;

    /**
     * 支付方式 1:线下支付 2:支付宝 3:微信支付 4:银行
     */
    @Column
    @SerializedName(value = "PAY_TYPE")
    String payType;

    /**
     * 支付状态 2:已支付
     */
    @Column
    @SerializedName(value = "PAY_STATUS")
    String payStatus;
    /**
     * The JSON key is UPDATE_TIME but the field and accessors use the name updateDate.
     */
    @Column
    @SerializedName(value = "UPDATE_TIME")
    String updateDate;

    /**
     * 是否已经评价了
     */
    @Column
    @SerializedName("IS_COMMENT")
    boolean isComment;

    /**
     * 货物名称
     */
    @Column
    @SerializedName("GOODS_NAME")
    String goodsName;

    /**
     * 车队联系电话
     */
    @Column
    @SerializedName("OFFICE_MOBILEPHONE")
    String officeMobile;

    /**
     * 车队头像
     */
    @Column
    @SerializedName("OFFICE_LOGO")
    String officeLogo;
    /**
     * 司机头像
     */
    @Column
    @SerializedName("DRIVER_LOGO")
    String driverImg;
    /**
     * 客户头像
     */
    @Column
    @SerializedName("CUSTOMER_LOGO")
    String customerImg;
    /**
     * 客户环信UID
     */
    @Column
    @SerializedName("CUSTOMER_EMUID")
    String customerUid;

    /**
     * 承运商编码
     */
    @Column
    @SerializedName("OFFICE_CODE")
    String officeCode;

    /**
     * 匹配到的司机编码
     */
    @Column
    @SerializedName("MATCH_DRIVER_CODE")
    String matchDriverCode;

    /**
     * 匹配到的司机名字
     */
    @Column
    @SerializedName("MATCH_DRIVER_NAME")
    String matchDriverName;
    /**
     * The MATCH_DRIVER_* fields sit beside the DRIVER_* fields, so an order can hold a matched
     * driver and an assigned driver separately.
     */
    @Column
    @SerializedName("MATCH_DRIVER_MOBILEPHONE")
    String matchDriverMobile;
    @Column
    @SerializedName("MATCH_DRIVER_EM_UID")
    String matchDriverEmuid;
    @Column
    @SerializedName("MATCH_DRIVER_LOGO")
    String matchDriverLogo;


    /**
     * 整车用车的时候的统一价格
     */
    @Column
    @SerializedName("PRICE_FULL")
    double fullPrice;

    /**
     * 发货经度
     */
    @Column
    @SerializedName("CONSIGNOR_LONGITUDE")
    double srcLongtitude;
    /**
     * 发货纬度
     */
    @Column
    @SerializedName("CONSIGNOR_LATITUDE")
    double srcLatitude;
    /**
     * 收货经度
     */
    @Column
    @SerializedName("CONSIGNEE_LONGITUDE")
    double desLongtitude;
    /**
     * 收货纬度
     */
    @Column
    @SerializedName("CONSIGNEE_LATITUDE")
    double desLatitude;


    /**
     * 计量方式 ALL整车
     */
    @Column
    @SerializedName("MEASURE_METHOD")
    String measureMethod;

    /**
     * 整车价格以方为单位
     */
    @Column
    @SerializedName("PRICE_FULL_VOLUME")
    double fullPriceVolume;

    /**
     * The USER_* keys describe the user who created the order, hence the createUser prefix on
     * these fields.
     */
    @Column
    @SerializedName("USER_CODE")
    String createUserCode;
    @Column
    @SerializedName("USER_NAME")
    String createUserName;
    @Column
    @SerializedName("USER_PHONE")
    String createUserPhone;
    @Column
    @SerializedName("USER_LOGO")
    String createUserLogo;
    @Column
    @SerializedName("USER_EM_UID")
    String createUserEMUID;

    @SerializedName("PARTNERS")
    private ArrayList<AttempterBean> mergers = new ArrayList<>();


    /**
     * The parcel stores this boolean as the int 3 for true and 4 for false, not 1 and 0.
     */
    @Column
    @SerializedName("IS_QUOTED")
    boolean isQuoted;
    @Column
    @SerializedName("QUOTED_NO")
    String quotedNo;
    @Column
    @SerializedName("TRANSPORTER_CODE")
    String transporterCode;
    @Column
    @SerializedName("TRANSPORTER_NAME")
    String transporterName;
    @Column
    @SerializedName("STATUS")
    String status;//1:待确认;2:已同意;3:已拒绝;4:重新报价
    /**
     * Held as a double and parcelled with writeDouble, so fractional star values survive the round
     * trip.
     */
    @Column
    @SerializedName("STAR_COUNT")
    double starCount;
    @Column
    @SerializedName("QUOTED")
    double quoted;

    /**
     * 是否是司机报价中
     */
    public boolean isQuotedWaiting() {
        // The literal is the receiver of equals, so a null status gives false instead of throwing.
        // The same holds for the three quote predicates that follow.
        return "1".equals(status);
    }

    /**
     * 是否是司机同意
     */
    public boolean isQuotedAgree() {
        return "2".equals(status);
    }

    /**
     * 是否是司机拒绝
     */
    public boolean isQuotedRefuse() {
        return "3".equals(status);
    }

    /**
     * 是否是司机重新报价
     */
    public boolean isChangeQuoted() {
        return "4".equals(status);
    }

    /**
     * Whole-vehicle unit price, which getOrderPriceUnit uses when the order is full-price and the
     * goods type is WEIGHT.
     */
    public double getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(double fullPrice) {
        this.fullPrice = fullPrice;
    }

    /**
     * Whole-vehicle price per cubic metre, which getOrderPriceUnit uses for full-price orders
     * whose goods type is anything but WEIGHT.
     */
    public double getFullPriceVolume() {
        return fullPriceVolume;
    }

    public void setFullPriceVolume(double fullPriceVolume) {
        this.fullPriceVolume = fullPriceVolume;
    }

    public boolean isTeam() {
        // officeCode is the receiver of equals, so it must be non-null here; an empty string means
        // the order has no team and gives false.
        return !officeCode.equals("");
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public void setOfficeCode(String officeCode) {
        this.officeCode = officeCode;
    }

    /**
     * The JSON key is spelled COMMNENT_COUNT and must keep that spelling to match the server. The
     * field is written last in the parcel, after customerUid.
     */
    @Column
    @SerializedName("COMMNENT_COUNT")
    int commentCount;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getMeasureMethod() {
        return measureMethod;
    }

    public void setMeasureMethod(String measureMethod) {
        this.measureMethod = measureMethod;
    }


    public String getMatchDriverCode() {
        return matchDriverCode;
    }

    public void setMatchDriverCode(String matchDriverCode) {
        this.matchDriverCode = matchDriverCode;
    }

    public String getMatchDriverName() {
        return matchDriverName;
    }

    public void setMatchDriverName(String matchDriverName) {
        this.matchDriverName = matchDriverName;
    }

    public String getMatchDriverMobile() {
        return matchDriverMobile;
    }

    public void setMatchDriverMobile(String matchDriverMobile) {
        this.matchDriverMobile = matchDriverMobile;
    }

    public String getMatchDriverEmuid() {
        return matchDriverEmuid;
    }

    public void setMatchDriverEmuid(String matchDriverEmuid) {
        this.matchDriverEmuid = matchDriverEmuid;
    }

    public String getMatchDriverLogo() {
        return matchDriverLogo;
    }

    public void setMatchDriverLogo(String matchDriverLogo) {
        this.matchDriverLogo = matchDriverLogo;
    }


    public String getOfficeMobile() {
        return officeMobile;
    }

    public void setOfficeMobile(String officeMobile) {
        this.officeMobile = officeMobile;
    }

    public String getOfficeLogo() {
        return officeLogo;
    }

    public void setOfficeLogo(String officeLogo) {
        this.officeLogo = officeLogo;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean isComment) {
        this.isComment = isComment;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderTypes() {
        return orderTypes;
    }

    public void setOrderTypes(String orderTypes) {
        this.orderTypes = orderTypes;
    }

    public String getSrcAddressUserCode() {
        return srcAddressUserCode;
    }

    public void setSrcAddressUserCode(String srcAddressUserCode) {
        this.srcAddressUserCode = srcAddressUserCode;
    }

    public String getSrcAddressUserName() {
        return srcAddressUserName;
    }

    public void setSrcAddressUserName(String srcAddressUserName) {
        this.srcAddressUserName = srcAddressUserName;
    }

    public String getSrcAddressUserMobile() {
        return srcAddressUserMobile;
    }

    public void setSrcAddressUserMobile(String srcAddressUserMobile) {
        this.srcAddressUserMobile = srcAddressUserMobile;
    }

    public String getSrcAddressCity() {
        return srcAddressCity;
    }

    public void setSrcAddressCity(String srcAddressCity) {
        this.srcAddressCity = srcAddressCity;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public String getDesAddressUserName() {
        return desAddressUserName;
    }

    public void setDesAddressUserName(String desAddressUserName) {
        this.desAddressUserName = desAddressUserName;
    }

    public String getDesAddressUserMobile() {
        return desAddressUserMobile;
    }

    public void setDesAddressUserMobile(String desAddressUserMobile) {
        this.desAddressUserMobile = desAddressUserMobile;
    }

    public String getDesAddressCity() {
        return desAddressCity;
    }

    public void setDesAddressCity(String desAddressCity) {
        this.desAddressCity = desAddressCity;
    }

    public String getDesAddress() {
        return desAddress;
    }

    public void setDesAddress(String desAddress) {
        this.desAddress = desAddress;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    /**
     * rec is the optimistic-lock counter from REC; updateRec raises it by one locally.
     */
    public int getRec() {
        return rec;
    }

    public boolean isQuoted() {
        return isQuoted;
    }

    public void setQuoted(boolean isQuoted) {
        this.isQuoted = isQuoted;
    }

    public void setRec(int rec) {
        this.rec = rec;
    }

    public String getDriverCode() {
        return driverCode;
    }

    public void setDriverCode(String driverCode) {
        this.driverCode = driverCode;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }

    public String getDriverEmUid() {
        return driverEmUid;
    }

    public void setDriverEmUid(String driverEmUid) {
        this.driverEmUid = driverEmUid;
    }

    public double getLinePrice() {
        return linePrice;
    }

    /**
     * 返回订单的计量单价。
     */
    public double getOrderPriceUnit() {
        // Both conditions pick the price. If measureMethod is "ALL" and goodsType is "WEIGHT", the
        // result is fullPrice. If it is "ALL" with any other goods type, the result is
        // fullPriceVolume. Otherwise it is linePrice. For example, measureMethod null, linePrice
        // 12.5 and fullPrice 800 give 12.5. Because of the short-circuit, goodsType is read only
        // for full-price orders.
        return isFullPrice() ? (isHeavyGoodsType() ? fullPrice : fullPriceVolume) : linePrice;
    }

    public boolean isHeavyGoodsType() {
        // goodsType must be non-null, since it is the receiver of equals; the test is exact and
        // case-sensitive.
        return goodsType.equals("WEIGHT");
    }

    public void setLinePrice(double linePrice) {
        this.linePrice = linePrice;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public String getDriverImg() {
        return driverImg;
    }

    public void setDriverImg(String driverImg) {
        this.driverImg = driverImg;
    }

    public String getCustomerImg() {
        return customerImg;
    }

    public void setCustomerImg(String customerImg) {
        this.customerImg = customerImg;
    }

    public double getSrcLongtitude() {
        return srcLongtitude;
    }

    public void setSrcLongtitude(double srcLongtitude) {
        this.srcLongtitude = srcLongtitude;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }

    public double getDesLongtitude() {
        return desLongtitude;
    }

    public void setDesLongtitude(double desLongtitude) {
        this.desLongtitude = desLongtitude;
    }

    public double getDesLatitude() {
        return desLatitude;
    }

    public void setDesLatitude(double desLatitude) {
        this.desLatitude = desLatitude;
    }

    public boolean isWaitingAccept() {
        // Every order-status predicate from here to isCustomerRejectFinalPrice calls equals on
        // orderStatus, so orderStatus must be non-null before any of them runs, including through
        // the grouping predicates.
        return orderStatus.equals(STATUS_WAITING_ACCEPT);
    }

    public boolean isRefused() {
        return orderStatus.equals(STATUS_REFUSED);
    }

    public boolean isWaitingDriverConfirmWeight() {
        return orderStatus.equals(STATUS_DRIVER_COMFIRM_WEIGHT);
    }

    public boolean iswaitingCustomerConfirmWeight() {
        return orderStatus.equals(STATUS_CUSTOMER_COMFIRM_WEIGHT);
    }

    public boolean isCurstomerRefuseConfirmWeight() {
        return orderStatus.equals(STATUS_CUSTOMER_REFUSE_COMFIRM_WEIGHT);
    }

    public boolean isTransporting() {
        return orderStatus.equals(STATUS_TRANSPORTING);
    }

    /**
     * 等待收货
     */
    public boolean isWaitingGoodsRecieve() {
        return orderStatus.equals(STATUS_WAITING_GOODES_RECIEVE);
    }

    /**
     * 待收款/待完成
     */
    public boolean isWaitingMoneyRecieve() {
        return orderStatus.equals(STATUS_WAITING_MONEY_PAY);
    }

    public boolean isDriverApplyCancelOrder() {
        return orderStatus.equals(STATUS_DRIVER_APPLY_CANCEL_ORDER);
    }

    public boolean isCustomerApplyCancelOrder() {
        return orderStatus.equals(STATUS_CUSTOMER_APPLY_CANCEL_ORDER);
    }

    public boolean isDriverRefuseCancelOrder() {
        return orderStatus.equals(STATUS_DRIVER_REFUCE_CANCEL_ORDER);
    }

    public boolean isCustomerRefuseCancelOrder() {
        return orderStatus.equals(STATUS_CUSTOMER_REFUCE_CANCEL_ORDER);
    }

    public boolean isCancelOrder() {
        return orderStatus.equals(STATUS_CANCEL);
    }

    public boolean isCompletedOrder() {
        return orderStatus.equals(STATUS_COMPLETED);
    }

    /**
     * 车队申请取消订单
     */
    public boolean isOfficeApplyCancelOrder() {
        return orderStatus.equals(STATUS_OFFICE_APPLY_CANCEL_ORDER);
    }

    /**
     * 车队拒绝取消订单。
     */
    public boolean isOfficeRefuseCancelOrder() {
        return orderStatus.equals(STATUS_OFFICE_REFUCE_CANCEL_ORDER);
    }

    /**
     * 是否是拒绝最终价格
     */
    public boolean isCustomerRejectFinalPrice() {
        return orderStatus.equals(STATUS_CUSTOMER_REJECT_FINAL_PRICE);
    }

    public boolean isFullPrice() {
        // The constant is the receiver, so a null measureMethod simply means not full-price.
        return ALL.equals(measureMethod);
    }

    /**
     * This changes only the in-memory counter; the row is not saved and the server is not told.
     */
    public void updateRec() {
        rec++;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUserCode() {
        return createUserCode;
    }

    public void setCreateUserCode(String createUserCode) {
        this.createUserCode = createUserCode;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateUserPhone() {
        return createUserPhone;
    }

    public void setCreateUserPhone(String createUserPhone) {
        this.createUserPhone = createUserPhone;
    }

    public String getCreateUserLogo() {
        return createUserLogo;
    }

    public void setCreateUserLogo(String createUserLogo) {
        this.createUserLogo = createUserLogo;
    }

    public String getCreateUserEMUID() {
        return createUserEMUID;
    }

    public void setCreateUserEMUID(String createUserEMUID) {
        this.createUserEMUID = createUserEMUID;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * A public no-argument constructor lets ActiveAndroid build instances when it loads rows. Gson
     * also uses it, so the mergers initializer runs for instances parsed from JSON.
     */
    public OrderBean() {
    }

    /**
     * Reads must follow writeToParcel field by field in the same order and with the same types,
     * because Parcel has no field names. A field added on one side only shifts every later value.
     * The Model row id and mergers are not transferred, so the copy carries neither.
     */
    private OrderBean(Parcel parcel) {
        orderId = parcel.readString();
        orderStatus = parcel.readString();
        orderTypes = parcel.readString();
        srcAddressUserCode = parcel.readString();
        srcAddressUserName = parcel.readString();
        srcAddressUserMobile = parcel.readString();
        srcAddressCity = parcel.readString();
        srcAddress = parcel.readString();
        desAddressUserName = parcel.readString();
        desAddressUserMobile = parcel.readString();
        desAddressCity = parcel.readString();
        desAddress = parcel.readString();
        weight = parcel.readDouble();
        amount = parcel.readDouble();
        totalWeight = parcel.readDouble();
        totalAmount = parcel.readDouble();
        goodsType = parcel.readString();
        deliveryTime = parcel.readString();
        loadTime = parcel.readString();
        signTime = parcel.readString();
        rec = parcel.readInt();
        driverCode = parcel.readString();
        driverName = parcel.readString();
        driverMobile = parcel.readString();
        driverEmUid = parcel.readString();
        linePrice = parcel.readDouble();
        confirmTime = parcel.readString();
        driverImg = parcel.readString();
        createTime = parcel.readString();
        reason = parcel.readString();
        payType = parcel.readString();
        payStatus = parcel.readString();
        updateDate = parcel.readString();
        // Any non-zero int is true, which matches writeToParcel writing 1 or 0.
        isComment = parcel.readInt() == 0 ? false : true;
        goodsName = parcel.readString();
        officeMobile = parcel.readString();
        officeLogo = parcel.readString();
        officeCode = parcel.readString();
        matchDriverCode = parcel.readString();
        matchDriverName = parcel.readString();
        matchDriverMobile = parcel.readString();
        matchDriverEmuid = parcel.readString();
        matchDriverLogo = parcel.readString();
        customerImg = parcel.readString();
        fullPrice = parcel.readDouble();
        srcLongtitude = parcel.readDouble();
        srcLatitude = parcel.readDouble();
        desLongtitude = parcel.readDouble();
        desLatitude = parcel.readDouble();
        measureMethod = parcel.readString();
        fullPriceVolume = parcel.readDouble();
        createUserCode = parcel.readString();
        createUserName = parcel.readString();
        createUserPhone = parcel.readString();
        createUserLogo = parcel.readString();
        createUserEMUID = parcel.readString();
        // Only the value 3 becomes true, matching the 3/4 encoding in writeToParcel; any other
        // int, including 1, reads as false.
        isQuoted = parcel.readInt() == 3;
        quotedNo = parcel.readString();
        transporterCode = parcel.readString();
        transporterName = parcel.readString();
        status = parcel.readString();
        starCount = parcel.readDouble();
        quoted = parcel.readDouble();
        customerUid = parcel.readString();
        // The last read; it must stay last so long as writeInt(commentCount) is the last write.
        commentCount = parcel.readInt();
    }

    public String getQuotedNo() {
        return quotedNo;
    }

    public void setQuotedNo(String quotedNo) {
        this.quotedNo = quotedNo;
    }

    public String getTransporterCode() {
        return transporterCode;
    }

    public void setTransporterCode(String transporterCode) {
        this.transporterCode = transporterCode;
    }

    public String getTransporterName() {
        return transporterName;
    }

    public void setTransporterName(String transporterName) {
        this.transporterName = transporterName;
    }

    /**
     * Returns the quote status, not the order status; use getOrderStatus for the latter.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getStarCount() {
        return starCount;
    }

    public void setStarCount(double starCount) {
        this.starCount = starCount;
    }

    public double getQuoted() {
        return quoted;
    }

    public void setQuoted(double quoted) {
        this.quoted = quoted;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each write below pairs with the read at the same position in the Parcel constructor, so
        // reorder, insert or remove fields on both sides together.
        parcel.writeString(orderId);
        parcel.writeString(orderStatus);
        parcel.writeString(orderTypes);
        parcel.writeString(srcAddressUserCode);
        parcel.writeString(srcAddressUserName);
        parcel.writeString(srcAddressUserMobile);
        parcel.writeString(srcAddressCity);
        parcel.writeString(srcAddress);
        parcel.writeString(desAddressUserName);
        parcel.writeString(desAddressUserMobile);
        parcel.writeString(desAddressCity);
        parcel.writeString(desAddress);
        parcel.writeDouble(weight);
        parcel.writeDouble(amount);
        parcel.writeDouble(totalWeight);
        parcel.writeDouble(totalAmount);
        parcel.writeString(goodsType);
        parcel.writeString(deliveryTime);
        parcel.writeString(loadTime);
        parcel.writeString(signTime);
        parcel.writeInt(rec);
        parcel.writeString(driverCode);
        parcel.writeString(driverName);
        parcel.writeString(driverMobile);
        parcel.writeString(driverEmUid);
        parcel.writeDouble(linePrice);
        parcel.writeString(confirmTime);
        parcel.writeString(driverImg);
        parcel.writeString(createTime);
        parcel.writeString(reason);
        parcel.writeString(payType);
        parcel.writeString(payStatus);
        parcel.writeString(updateDate);
        parcel.writeInt(isComment ? 1 : 0);
        parcel.writeString(goodsName);
        parcel.writeString(officeMobile);
        parcel.writeString(officeLogo);
        parcel.writeString(officeCode);
        parcel.writeString(matchDriverCode);
        parcel.writeString(matchDriverName);
        parcel.writeString(matchDriverMobile);
        parcel.writeString(matchDriverEmuid);
        parcel.writeString(matchDriverLogo);
        parcel.writeString(customerImg);
        parcel.writeDouble(fullPrice);
        parcel.writeDouble(srcLongtitude);
        parcel.writeDouble(srcLatitude);
        parcel.writeDouble(desLongtitude);
        parcel.writeDouble(desLatitude);
        parcel.writeString(measureMethod);
        parcel.writeDouble(fullPriceVolume);
        parcel.writeString(createUserCode);
        parcel.writeString(createUserName);
        parcel.writeString(createUserPhone);
        parcel.writeString(createUserLogo);
        parcel.writeString(createUserEMUID);
        // 3 stands for true and 4 for false; the reader treats only 3 as true.
        parcel.writeInt(isQuoted ? 3 : 4);
        parcel.writeString(quotedNo);
        parcel.writeString(transporterCode);
        parcel.writeString(transporterName);
        parcel.writeString(status);
        parcel.writeDouble(starCount);
        parcel.writeDouble(quoted);
        parcel.writeString(customerUid);
        parcel.writeInt(commentCount);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel parcel) {
            return new OrderBean(parcel);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };

    /**
     * 是否支付完成
     */
    public boolean havePay() {
        // payStatus is tested first with payStatus as the receiver, so it must be non-null even
        // for offline orders. An offline order with payStatus "1" counts as paid because the
        // second test passes.
        return payStatus.equals("2") || PAY_OFFLINE.equals(payType);
    }

    /**
     * 是否已经确认重量
     */
    public boolean haveConfirmWeight() {
        // Each time string must be at least eight characters long, and its middle, from index 6 to
        // two characters before the end, must parse as a long. Otherwise substring or Long.valueOf
        // throws. The result is true only when the load time is strictly later than the delivery
        // time: milliseconds 2000 against 1000 give true, and equal values give false.
        String time = deliveryTime.substring(6, deliveryTime.length() - 2);
        long mi = Long.valueOf(time);
        String time1 = loadTime.substring(6, loadTime.length() - 2);
        long mi1 = Long.valueOf(time1);
        return mi1 > mi;
    }

    /**
     * The parameter is reassigned to its middle part, index 6 up to length minus 2, which is
     * parsed as epoch milliseconds and formatted in the device's default time zone. For example,
     * "abcdef0gh" yields 0, which prints as 1970.01.01 00:00:00 on a UTC device. A shorter string
     * or non-digits throw.
     */
    public String formate(String time) {
        time = time.substring(6, time.length() - 2);
        long mi = Long.valueOf(time);
        return DateFormat.format("yyyy.MM.dd HH:mm:ss", new Date(mi)).toString();
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * 是否已经确认收货。
     */
    public boolean haveSingGoods() {
        // The same parsing rule as haveConfirmWeight applies to all three fields, and all must be
        // non-null. The result is true only for a strict chain of sign time after load time after
        // delivery time, so for example 3000 > 2000 > 1000. Any tie gives false.
        String time = deliveryTime.substring(6, deliveryTime.length() - 2);
        long mi = Long.valueOf(time);
        String time1 = loadTime.substring(6, loadTime.length() - 2);
        long mi1 = Long.valueOf(time1);
        String time2 = signTime.substring(6, signTime.length() - 2);
        long mi2 = Long.valueOf(time2);
        return mi2 > mi1 && mi1 > mi;
    }

    public boolean isPay() {
        // Only payStatus "2" counts, whatever the payment type; payStatus must be non-null.
        return payStatus.equals("2");
    }

    /**
     * 线下支付
     */
    public boolean isPayOffline() {
        // payType is the receiver here and in the two checks below, so each of them needs a
        // non-null payType.
        return payType.equals(PAY_OFFLINE);
    }

    /**
     * 微信支付
     */
    public boolean isPayWeiXin() {
        return payType.equals(PAY_WEIXIN);
    }

    /**
     * 支付宝支付
     */
    public boolean isPayZhifubao() {
        return payType.equals(PAY_ZHIFUBAO);
    }

    /**
     * 是否是合并订单
     */
    public boolean isMergerOrder() {
        // orderTypes "1" marks a merged order, which is the condition saveMergers checks before
        // writing partners; orderTypes must be non-null.
        return orderTypes.equals("1");
    }

    /**
     * Acts only for a merged order with a non-empty partner list. The partner rows are written,
     * but the order row itself is not. Whether the first partner has an id alone decides whether
     * existing rows are deleted.
     */
    public void saveMergers() {
        if (isMergerOrder() && mergers != null && mergers.size() > 0) {
            // Partners loaded anew replace the stored rows of this order; partners saved before
            // (paging saves the loaded orders again) are updated in place.
            if (mergers.get(0).getId() == null) {
                // Deletes every AttempterBean row whose orderIdS column equals this orderId before
                // the new partners are inserted, so old and new partners do not pile up for the
                // same order.
                new Delete().from(AttempterBean.class).where("orderIdS=?", orderId).execute();
            }
            for (AttempterBean attempterBean : mergers) {
                // Each partner's own save decides between insert and update from that partner's
                // id.
                attempterBean.save();
            }
        }

    }

    /**
     * 运输之前的订单状态
     */
    public boolean isBeforeTransport() {
        // Covers eleven codes: 1, 2, 3, 4 and 5, the driver and customer cancel requests and
        // refusals 9 to 12, and the office cancel request and refusal 15 and 16. Cancel-related
        // states therefore count as before transport whenever they were raised. Codes 0, 6, 7, 8,
        // 13, 14 and 17 give false.
        return (isWaitingAccept() || isRefused() || isWaitingDriverConfirmWeight() || iswaitingCustomerConfirmWeight()
                || isCurstomerRefuseConfirmWeight() || isCustomerApplyCancelOrder() || isCustomerRefuseCancelOrder() ||
                isDriverApplyCancelOrder() || isDriverRefuseCancelOrder() || isOfficeApplyCancelOrder() || isOfficeRefuseCancelOrder());
    }

    /**
     * 收货中的状态
     */
    public boolean isReceivingGoods() {
        // Covers codes 7, 8 and 17, so a customer rejecting the final price still counts as
        // receiving goods, not as closed.
        return isCustomerRejectFinalPrice() || isWaitingGoodsRecieve() || isWaitingMoneyRecieve();
    }

    /**
     * 订单关闭的状态
     */
    public boolean isClosed() {
        // Only cancelled (13) and completed (14) orders are closed. Code 6 (transporting) and code
        // 0 fall into none of the three grouping predicates.
        return isCancelOrder() || isCompletedOrder();
    }

}
