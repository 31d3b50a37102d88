/*
 * Builds every server endpoint by concatenating onto one base, so changing ServerURL or ROOT moves
 * all paths derived from them.
 */
package com.welvedex.ac;

public class ServerUrl {
	public final static String ServerURL = "https://www.service.example/";
	public final static String ROOT = ServerURL + "my_service/";
	public final static String User = ROOT + "user/";
	public final static String LoginByMail = User + "loginbymail";
	public final static String CreateByMail = User + "createbymail";
	public final static String FeedBack = ROOT + "guestbook";
	public final static String Group = ROOT + "group";
	public final static String Record = ROOT + "node";

	/**
	 * Built on ServerURL directly, not on ROOT like the other paths.
	 */
	public final static String LoginByThird = ServerURL + "csna/";
}
