package com.common;

/**
 * App-wide switches and addresses.
 */
public class Config {
    /**
     * The chat screens offer typed text besides voice messages.
     */
    public static final boolean ENSENDTEXT = true;

    /**
     * Version file checked by UpdateManager: JSON {versionCode, url, content}. A setting: the start
     * and the tests point it at the server stand-in.
     */
    public static String UPDATEAPP_PATH = "http://update.example/app/update.json";

    /**
     * The user guide screen shows the web guide (otherwise its built-in page).
     */
    public static final boolean USERGUIDE = true;

    /**
     * Home page opened from "about us".
     */
    public static final String WWW_HTTP_PATH = "http://www.storybox.example/";
}
