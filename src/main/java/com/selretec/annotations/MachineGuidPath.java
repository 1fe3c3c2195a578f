package com.selretec.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binding annotation for the MachineGuid path, where an installed guid value
 * can be found for a specific host server.
 *
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface MachineGuidPath {}
