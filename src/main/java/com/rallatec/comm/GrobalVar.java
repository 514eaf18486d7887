/*
 * Holds process-wide settings as static fields, with no instances and no locking; one part of the
 * app writes them and others read them. Read takes the book's charset from here, and DetailsTest
 * shows ReviewDetail building its address from subjectId. The values last only as long as the
 * process and start as null, zero or false, so code that reads a field before its setter has run
 * sees those defaults.
 */
package com.rallatec.comm;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class GrobalVar {
	/**
	 * These three are public and are written directly, without setters.
	 */
	public static String adBookFlag;
	public static String baiduFlag;
	public static String subjectId;

	/**
	 * Must be set before Read opens a book, because Charset.forName throws on a null name.
	 */
	private static String charsetName;
	private static String indexName;
	private static boolean noIndex;
	private static int statusBarHeight;
	private static int selectedChapter;
	private static int screenWidth;
	private static int screenheight;
	private static float screenSize;
	private static String adtype;
	private static String adStyle;
	private static String url;
	private static int height;
	private static int position;
	private static int hasAd;
	private static int delayTime;
	private static String adname;
	private static String adId;
	/**
	 * getTimeRanges returns this list itself, so callers add to it or clear it in place. The list
	 * is created once and never replaced.
	 */
	private static List<TimeRange> timeRanges = new ArrayList<TimeRange>();
	private static SharedPreferences sp;

	public static String getCharsetName() {
		return charsetName;
	}

	public static void setCharsetName(String charsetName) {
		GrobalVar.charsetName = charsetName;
	}

	public static void setIndexName(String indexName) {
		GrobalVar.indexName = indexName;
	}

	public static void setNoIndex(boolean noIndex) {
		GrobalVar.noIndex = noIndex;
	}

	public static int getStatusBarHeight() {
		return statusBarHeight;
	}

	public static void setStatusBarHeight(int statusBarHeight) {
		GrobalVar.statusBarHeight = statusBarHeight;
	}

	public static int getSelectedChapter() {
		return selectedChapter;
	}

	public static void setSelectedChapter(int selectedChapter) {
		GrobalVar.selectedChapter = selectedChapter;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		GrobalVar.screenWidth = screenWidth;
	}

	public static int getScreenheight() {
		return screenheight;
	}

	public static void setScreenheight(int screenheight) {
		GrobalVar.screenheight = screenheight;
	}

	public static void setScreenSize(float screenSize) {
		GrobalVar.screenSize = screenSize;
	}

	public static void setAdtype(String adtype) {
		GrobalVar.adtype = adtype;
	}

	public static void setAdStyle(String adStyle) {
		GrobalVar.adStyle = adStyle;
	}

	public static void setUrl(String url) {
		GrobalVar.url = url;
	}

	public static void setHeight(int height) {
		GrobalVar.height = height;
	}

	public static void setPosition(int position) {
		GrobalVar.position = position;
	}

	public static void setHasAd(int hasAd) {
		GrobalVar.hasAd = hasAd;
	}

	public static void setDelayTime(int delayTime) {
		GrobalVar.delayTime = delayTime;
	}

	public static void setAdname(String adname) {
		GrobalVar.adname = adname;
	}

	public static void setAdId(String adId) {
		GrobalVar.adId = adId;
	}

	public static List<TimeRange> getTimeRanges() {
		return timeRanges;
	}

	public static void setSp(SharedPreferences sp) {
		GrobalVar.sp = sp;
	}
}
