package com.philips.bluray.logger;

/**
 * The numeric log levels that go to the native logger.
 */
public class LogLevel {

    public static final int FATAL = 90;
    public static final int ERROR = 80;
    public static final int WARNING = 70;
    public static final int INFO = 60;
    public static final int DEBUG = 50;
}
