/*
 * Package name constant of the stock Android messaging app.
 */
package com.welmevan.cyanideandhappiness.sharing;

public class RegisteredMessagingApps {
    public static final String DEFAULT_MESSAGING = "com.android.mms";
}
