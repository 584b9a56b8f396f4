/*
 * Serializable data holder for a single charge record: a flat set of String fields, one list of
 * TradeFundBill entries, and plain getter and setter pairs that read and write them with no
 * validation, conversion or defaulting. Field names mix upper-case, snake-case and camel-case
 * spellings, and each accessor follows its field's spelling, so the accessor name is the only
 * reliable way to find a field. Every field starts null until its setter is called, and nothing
 * here ties one field's value to another's.
 */
package com.ixtezo.pospal.model;

import java.io.Serializable;
import java.util.List;

public class ChargeInfo implements Serializable {
    /**
     * Fixed stream identifier for Java serialization. While it stays the same, objects written
     * before a field is added or removed can still be read back, with any field missing from the
     * stream left null. Changing it makes earlier serialized instances fail to read with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2048238718132406846L;
    /**
     * The begin-time fields are raw strings with no format enforced and no consistency kept
     * between them. Any parsing or comparison of times is left to callers.
     */
    private String BEGIN_TIME;
    private String BEGIN_TIME_STR;
    private String OP_ID;
    private String OP_IMEI;
    private String OP_NAME;
    private String PAY_EMAIL;
    private String PAY_ID;
    private String POS_ID;
    private String POS_DEV_ID;
    private String POS_OP_ID;
    private String POS_OP_NAME;
    private String STATE;
    private String SUBJECT;
    private String BUSI_ID;
    private String CHARGE_TYPE;
    private String END_TIME_STR;
    private String PAYMENT_TERM;
    private String seller_email;
    private String seller_id;
    private String trade_no;
    private String appid;
    private String BANK_TYPE;
    private String body;
    private String FEE_TYPE;
    private String IS_SUBSCRIBE;
    private String mch_id;
    private String notify_url;
    private String openid;
    private String spbill_create_ip;
    private String time_start;
    private String time_expire;
    private String trade_type;
    private String TRANSACTION_ID;
    /**
     * Amounts, including refunded_fee and coupon_fee, are strings rather than numbers. Arithmetic
     * such as total minus refunded needs explicit parsing by the caller, and a null or empty value
     * must be handled before that parse.
     */
    private String total_fee;
    private String refunded_fee;
    private String changeDownCode;
    private String coupon_fee;
    private String chargeCode;
    private String chargeOldCode;
    /**
     * The only field that is not a String. It stays null until setTradeFundBills is called.
     */
    private List<TradeFundBill> tradeFundBills;
    private String merchantPara;

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getRefunded_fee() {
        return refunded_fee;
    }

    public void setRefunded_fee(String refunded_fee) {
        this.refunded_fee = refunded_fee;
    }

    public String getBEGIN_TIME() {
        return BEGIN_TIME;
    }

    /**
     * The parameter differs from the field only in the case of its first letter. Java is
     * case-sensitive, so the bare name on the left is the field and no this. is needed. The same
     * pattern repeats in the other upper-case setters.
     */
    public void setBEGIN_TIME(String bEGIN_TIME) {
        BEGIN_TIME = bEGIN_TIME;
    }

    public String getBEGIN_TIME_STR() {
        return BEGIN_TIME_STR;
    }

    public void setBEGIN_TIME_STR(String bEGIN_TIME_STR) {
        BEGIN_TIME_STR = bEGIN_TIME_STR;
    }

    public String getOP_ID() {
        return OP_ID;
    }
    /**
     * The changeDownCode accessors sit between getOP_ID and setOP_ID. The pair still reads and
     * writes only changeDownCode.
     */
    public String getChangeDownCode() {
        return changeDownCode;
    }

    public void setChangeDownCode(String changeDownCode) {
        this.changeDownCode = changeDownCode;
    }

    public void setOP_ID(String oP_ID) {
        OP_ID = oP_ID;
    }

    public String getOP_IMEI() {
        return OP_IMEI;
    }

    public void setOP_IMEI(String oP_IMEI) {
        OP_IMEI = oP_IMEI;
    }

    public String getOP_NAME() {
        return OP_NAME;
    }

    public void setOP_NAME(String oP_NAME) {
        OP_NAME = oP_NAME;
    }

    public String getPAY_EMAIL() {
        return PAY_EMAIL;
    }

    public void setPAY_EMAIL(String pAY_EMAIL) {
        PAY_EMAIL = pAY_EMAIL;
    }

    public String getPAY_ID() {
        return PAY_ID;
    }

    public void setPAY_ID(String pAY_ID) {
        PAY_ID = pAY_ID;
    }

    public String getPOS_ID() {
        return POS_ID;
    }

    public void setPOS_ID(String pOS_ID) {
        POS_ID = pOS_ID;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String sTATE) {
        STATE = sTATE;
    }

    public String getSUBJECT() {
        return SUBJECT;
    }

    public void setSUBJECT(String sUBJECT) {
        SUBJECT = sUBJECT;
    }

    public String getBUSI_ID() {
        return BUSI_ID;
    }

    public void setBUSI_ID(String bUSI_ID) {
        BUSI_ID = bUSI_ID;
    }

    public String getCHARGE_TYPE() {
        return CHARGE_TYPE;
    }

    public void setCHARGE_TYPE(String cHARGE_TYPE) {
        CHARGE_TYPE = cHARGE_TYPE;
    }

    public String getEND_TIME_STR() {
        return END_TIME_STR;
    }

    public void setEND_TIME_STR(String eND_TIME_STR) {
        END_TIME_STR = eND_TIME_STR;
    }

    public String getPAYMENT_TERM() {
        return PAYMENT_TERM;
    }

    public void setPAYMENT_TERM(String pAYMENT_TERM) {
        PAYMENT_TERM = pAYMENT_TERM;
    }

    /**
     * Static, so it is called on the class rather than on an instance. It only exposes the
     * serialization constant and is not tied to any field of a charge.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSeller_email() {
        return seller_email;
    }

    /**
     * The parameter is upper-case but the field is lower-case seller_email. The assignment still
     * targets the field because the two names differ.
     */
    public void setSeller_email(String sELLER_EMAIL) {
        seller_email = sELLER_EMAIL;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String sELLER_ID) {
        seller_id = sELLER_ID;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String tRADE_NO) {
        trade_no = tRADE_NO;
    }

    public String getPOS_DEV_ID() {
        return POS_DEV_ID;
    }

    public void setPOS_DEV_ID(String pOS_DEV_ID) {
        POS_DEV_ID = pOS_DEV_ID;
    }

    public String getPOS_OP_ID() {
        return POS_OP_ID;
    }

    public void setPOS_OP_ID(String pOS_OP_ID) {
        POS_OP_ID = pOS_OP_ID;
    }

    public String getPOS_OP_NAME() {
        return POS_OP_NAME;
    }

    public void setPOS_OP_NAME(String pOS_OP_NAME) {
        POS_OP_NAME = pOS_OP_NAME;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBANK_TYPE() {
        return BANK_TYPE;
    }

    public void setBANK_TYPE(String bANK_TYPE) {
        BANK_TYPE = bANK_TYPE;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFEE_TYPE() {
        return FEE_TYPE;
    }

    public void setFEE_TYPE(String fEE_TYPE) {
        FEE_TYPE = fEE_TYPE;
    }

    public String getIS_SUBSCRIBE() {
        return IS_SUBSCRIBE;
    }

    public void setIS_SUBSCRIBE(String iS_SUBSCRIBE) {
        IS_SUBSCRIBE = iS_SUBSCRIBE;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_expire() {
        return time_expire;
    }

    public void setTime_expire(String time_expire) {
        this.time_expire = time_expire;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getTRANSACTION_ID() {
        return TRANSACTION_ID;
    }

    public void setTRANSACTION_ID(String tRANSACTION_ID) {
        TRANSACTION_ID = tRANSACTION_ID;
    }

    public String getCoupon_fee() {
        return coupon_fee;
    }

    public void setCoupon_fee(String coupon_fee) {
        this.coupon_fee = coupon_fee;
    }
    /**
     * Nothing links chargeCode to chargeOldCode; setting one leaves the other unchanged.
     */
    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getChargeOldCode() {
        return chargeOldCode;
    }

    public void setChargeOldCode(String chargeOldCode) {
        this.chargeOldCode = chargeOldCode;
    }

    /**
     * Returns the stored list reference itself, so a caller that adds or removes entries changes
     * this object's list. The result is null if the setter was never called or was given null.
     */
    public List<TradeFundBill> getTradeFundBills() {
        return tradeFundBills;
    }

    /**
     * Keeps the caller's list reference rather than a copy. Later changes the caller makes to that
     * list are therefore seen through getTradeFundBills.
     */
    public void setTradeFundBills(List<TradeFundBill> tradeFundBills) {
        this.tradeFundBills = tradeFundBills;
    }

    public String getMerchantPara() {
        return merchantPara;
    }

    public void setMerchantPara(String merchantPara) {
        this.merchantPara = merchantPara;
    }
}
