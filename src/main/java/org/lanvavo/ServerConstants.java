/*
 * Holds one mutable static base URL string for the web server.
 */
package org.lanvavo;

public class ServerConstants {
	public static String baseUrl = "https://web.worktool.example/";
}
