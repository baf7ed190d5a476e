// Stand-in for the login library's platform environment: the trading environments a user signs in to.
package com.dalralix.login.controller;

public enum PlatformEnvironment {
    DEMO,
    LIVE;

    /** The environment of that name (case ignored); DEMO for an unknown or missing one. */
    public static PlatformEnvironment fromValue(String value) {
        for (PlatformEnvironment environment : values()) {
            if (environment.name().equalsIgnoreCase(value)) {
                return environment;
            }
        }
        return DEMO;
    }
}
