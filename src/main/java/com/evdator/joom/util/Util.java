/*
 * Static helpers that load classpath resources relative to this class and extract a numeric
 * session id from text.
 */
package com.evdator.joom.util;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    
    private Util() {

    }
    
    public static URL getResource(String name) {
        // Relative names resolve inside this class's package, and names starting with '/' resolve
        // from the classpath root.
        return Util.class.getResource(name);
    }

    public static String getSessionId(String str) {
        Pattern pattern = Pattern.compile("(\\d+)");
        Matcher matcher = pattern.matcher(str);
        // Only the first run of digits is returned, so "sess-42-7" gives "42", and a string with
        // no digit gives null.
        if (matcher.find()) {
            return matcher.group();
        }
        
        return null;
    }
}
