// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field of a strategy or plugin as a parameter the user can set. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Configurable {
    /** The name shown to the user. */
    String value();

    /** Kept with the presets but not shown. */
    boolean hidden() default false;

    /** Shown but not changed by the user. */
    boolean readOnly() default false;

    /** A value must be given before the strategy starts. */
    boolean obligatory() default false;

    /** The choices offered for a text parameter. */
    String[] options() default {};
}
