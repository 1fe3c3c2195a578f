package com.selretec.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the Database port.
 *
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface DbPort {
}
