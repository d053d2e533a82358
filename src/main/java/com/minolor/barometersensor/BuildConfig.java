package com.minolor.barometersensor;

/**
 * This is a dynamically generated class that includes global configuration
 * details used by building the application.
 */
public final class BuildConfig {
    //** Whether or not this is a debug build. */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
