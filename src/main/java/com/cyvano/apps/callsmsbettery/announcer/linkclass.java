/*
 * A data holder for app entries, each with a name, icon, description and package name. Two static
 * lists hold entries for everyone to share, likely one for normal use and one for an exit screen.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import java.util.ArrayList;

public class linkclass {

	public static class AdData {
		/**
		 * These strings start empty, not null.
		 */
		String app_name = "";

		/**
		 * The getters return these same list objects, so changes callers make to them are seen
		 * everywhere. A setter swaps the reference, after which lists obtained earlier are no
		 * longer the shared ones.
		 */
		public static ArrayList<AdData> arrAdData = new ArrayList<AdData>();
		public static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();
		String app_icon = "";
		String app_desc = "";
		String package_name = "";

		public static ArrayList<AdData> getArrAdData() {
			return arrAdData;
		}

		public static ArrayList<AdData> getArrAdDataExit() {
			return arrAdDataExit;
		}
		public static void setArrAdData(ArrayList<AdData> arrAdData) {
			AdData.arrAdData = arrAdData;
		}
		public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
			AdData.arrAdDataExit = arrAdDataExit;
		}
		public String getApp_desc() {
			return app_desc;
		}
		public String getApp_icon() {
			return app_icon;
		}
		public String getApp_name() {
			return app_name;
		}
		public String getPackage_name() {
			return package_name;
		}
		public void setApp_desc(String app_desc) {
			this.app_desc = app_desc;
		}
		public void setApp_icon(String app_icon) {
			this.app_icon = app_icon;
		}
		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}
		public void setPackage_name(String package_name) {
			this.package_name = package_name;
		}
	}
}
