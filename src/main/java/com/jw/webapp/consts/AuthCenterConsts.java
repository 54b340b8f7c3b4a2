/*
 * Holds the app's fixed strings: a log tag, the web root, a build label and page paths. Paths
 * under views/ are relative and callers prepend WebRootUrlConfig, as LeftMenuFragment does for
 * login and about. IndexUrl, QrCodeUrl and the EquipmentManage URLs already include the root.
 */
package com.jw.webapp.consts;

public class AuthCenterConsts {
	/**
	 * Used as the log tag when WapWebActivity logs the URL it loads.
	 */
	public static final String LOGAUTHOR = "devlog:";

	// 网站根
	public static final String WebRootUrlConfig = "http://203.0.113.10:5557/WebApp/";

	public static final String AppVersion = "Build" + "10001";

	public static final String LoginUrl = "views/login.aspx";
	public static final String AboutUrl = "views/about.aspx";
	public static final String ComplaintsUrl = "views/complaints/complaints.aspx";
	public static final String TaxiSearchUrl = "views/taxi/result.aspx";
	public static final String TaxicomplaintsUrl = "views/taxi/complaints.aspx";
	public static final String TourguidInfoeUrl = "views/cicerone/cicerone.aspx";
	public static final String TourguidSearcheUrl = "views/cicerone/cicerones-search.aspx";
	public static final String merchantListUrl = "views/store/stores.aspx";
	public static final String IndexUrl = WebRootUrlConfig + "Public/Index";
	public static final String QrCodeUrl = WebRootUrlConfig + "QrCode/QrCodeOperate";
	/**
	 * ScanGoodsIndexUrl and EquipmentCheckIndexUrl resolve to the same URL.
	 */
	public static final String ScanGoodsIndexUrl = WebRootUrlConfig + "EquipmentManage/Index";
	public static final String EquipmentCheckIndexUrl = WebRootUrlConfig + "EquipmentManage/Index";



}
