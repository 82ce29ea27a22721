package com.rallelin.boafocus2015.Util;

public class Constants {
	// identifier of this app's conference, sent with the cell number at sign-in
	public static final String identifier = "missicon2015";
}
