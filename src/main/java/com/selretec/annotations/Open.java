package com.selretec.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation specifying an unsecured URI.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface Open {
}
