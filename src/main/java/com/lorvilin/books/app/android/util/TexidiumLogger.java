/*
 * Sends messages at info, warning and error level to an SLF4J logger through one shared instance.
 * Each logging method creates the logger on its first call, writes an Android debug line once, and
 * then forwards the message.
 */
package com.lorvilin.books.app.android.util;

import android.util.Log;

import org.codehaus.plexus.util.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TexidiumLogger {

    static TexidiumLogger instance;
    Logger logger;


    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static TexidiumLogger getInstance() {
        if (instance == null) {
            instance = new TexidiumLogger();
        }

        return instance;
    }

    public void info(String message) {
        // The first logging call of any level sets the logger field, so later calls skip this
        // block.
        if (logger == null) {
            logger = LoggerFactory.getLogger(TexidiumLogger.class);
            Log.d("TexidiumLogger", "TexidiumLogger made a new instance.");
        }

        logger.info(message);
    }

    public void warning(String message) {
        if (logger == null) {
            logger = LoggerFactory.getLogger(TexidiumLogger.class);
            Log.d("TexidiumLogger", "TexidiumLogger made a new instance.");
        }

        logger.warn(message);
    }

    public void error(String message) {
        if (logger == null) {
            logger = LoggerFactory.getLogger(TexidiumLogger.class);
            Log.d("TexidiumLogger", "TexidiumLogger made a new instance.");
        }

        logger.error(message);
    }

    public void error(Throwable e) {
        if (logger == null) {
            logger = LoggerFactory.getLogger(TexidiumLogger.class);
            Log.d("TexidiumLogger", "TexidiumLogger made a new instance.");
        }

        // The whole stack trace goes in as one error message string.
        logger.error(ExceptionUtils.getStackTrace(e));
    }


}
