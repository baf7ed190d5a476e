// Stand-in for the UI library's column annotation: on a column enum constant it gives the title key, content class, widths and sorting; ValueGetter marks the method that reads a cell.
package com.dalralix.ui.components.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.swing.SortOrder;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnDescriptor {

    String title();

    Class<?> contentClass() default Object.class;

    int width() default 75;

    int maxWidth() default Integer.MAX_VALUE;

    boolean sortable() default false;

    SortOrder sortOrder() default SortOrder.UNSORTED;

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface ValueGetter {
    }
}
