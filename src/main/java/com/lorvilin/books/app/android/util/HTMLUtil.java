package com.lorvilin.books.app.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLUtil {
    /**
     * Inserts toInject right after the first opening head tag. Example: "<head><title>" with "X"
     * becomes "<head>X<title>". Null or empty inputs, or HTML with no head tag, are returned
     * unchanged.
     */
    public static String htmlByInjectingIntoHead(String html, String toInject) {
        if(null == html || html.length() == 0)
            return html;

        if(null == toInject || toInject.length() == 0)
            return html;

        // Find the head
        Pattern headPattern = Pattern.compile("<head[^>]*>");
        Matcher headMatcher = headPattern.matcher(html);
        if (headMatcher.find()) {
            int position = headMatcher.end();
            StringBuilder sb = new StringBuilder(html);
            sb.insert(position, toInject);
            html = sb.toString();
        }

        return html;
    }

}
