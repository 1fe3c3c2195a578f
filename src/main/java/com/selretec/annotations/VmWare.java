/*
 * Guice binding annotation, kept at runtime so injection points can select its binding.
 */
package com.selretec.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface VmWare {
}
