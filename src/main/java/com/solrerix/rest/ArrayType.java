/*
 * Runtime-visible annotation that records the element class of a list field, as
 * ConflictChoice.Choices uses it.
 */
package com.solrerix.rest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ArrayType{
	Class<?> value();
}
