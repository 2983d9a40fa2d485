/*
 * Holds the API base address and the endpoint URLs built from it, one per server action for
 * orders, bindings, withdrawals, passwords and login.
 */
package com.briroren.weimilaiboss.util;

public class HttpAddress {
	/**
	 * Each endpoint below is this prefix plus a path, so changing the host here moves all of them
	 * at once.
	 */
	public static final String BASEADDR = "https://shop-api.example/index.php/Api/";
	/**
	 * These fields are not final, so code elsewhere can reassign any one endpoint at runtime
	 * without affecting the others.
	 */
	public static String orderList = BASEADDR + "Order/orderlist";
	public static String bangDingMess = BASEADDR + "Order/bangdingmess";
	public static String tiXianMess = BASEADDR + "Tixian/tixianmess";
	public static String checkTiXianPwd = BASEADDR + "Tixian/checktixianpwd";
	public static String updatepwd = BASEADDR + "User/updatepwd";
	public static String checkPassWord = BASEADDR + "Tixian/checkpassword";
	public static String tiXianInfo = BASEADDR + "Tixian/tixianinfo";
	public static String actionTixian = BASEADDR + "Tixian/actionTixian";
	public static String bangDingDelete = BASEADDR + "Order/bangdingdelete";
	public static String checkLoginPwd = BASEADDR + "User/checkloginpwd";
	public static String checkLogin = BASEADDR + "Login/checklogin";

}
