/*
 * Stand-in for the WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq), billing
 * code that can't be had here: the fields Pay fills, nothing more.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
