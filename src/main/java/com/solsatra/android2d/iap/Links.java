/*
 * Static hooks the IAP code queries for account and CRM data. Datacenter, user credential and user
 * name are delegated to IAPLib, federation is always reported initialized, and the client id is a
 * fixed string. Every other getter returns null, CRM start does nothing and the CRM status check
 * always returns false.
 */
package com.solsatra.android2d.iap;

public class Links
{
	public static boolean IAP_FederationIsInitialized() { return true; }
	public static String IAP_GetClientId() { return "YOUR_CLIENT_ID"; }
	public static String IAP_GetDeviceId(){ return null; }
	public static String IAP_GetDatacenter() { return IAPLib.getDatacenter(); }
	public static String IAP_GetProjectId(){ return null; }
	public static String IAP_GetUserCredential(){ return IAPLib.getUserCredential(); }
	public static String IAP_GetAccessToken(){ return null; }
	public static String IAP_GetUserName(){ return IAPLib.getUserName(); }
	public static String IAP_GetLastResponseTimestamp() { return null; }
	
	public static String IAP_GetCRMFeed(){ return null; }
	public static String IAP_GetCRMUrl(){ return null; }
	public static String IAP_GetImageUrl(String resolution){ return null; }
	public static void IAP_StartCRMService(boolean check){ }
	public static boolean IAP_CheckCRMStatus(int crmStatus){ return false; }
}
