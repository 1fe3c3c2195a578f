package com.selretec.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the management license code.
 *
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagementLicense {}
