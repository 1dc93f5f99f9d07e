/*
 * Stand-in for the platform's data source selector annotation, which no registry serves.
 * It has no behaviour here: the application's one DataSource is used.
 */
package com.garnedor.hussar.support.datasource.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface HussarDs {
    String value();
}
