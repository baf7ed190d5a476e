// Stand-in for the login library's language choice: a language that the sign-in dialog offers, known by its locale.
package com.dalralix.login.controller;

import java.util.Locale;

public class Language {

    private final Locale locale;

    public Language(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Language && ((Language) other).locale.equals(locale);
    }

    @Override
    public int hashCode() {
        return locale.hashCode();
    }

    @Override
    public String toString() {
        return locale.getDisplayLanguage(Locale.ENGLISH);
    }
}
