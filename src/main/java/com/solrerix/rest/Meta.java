/*
 * Runtime type annotation naming a provider class that MetaData instantiates through its public
 * no-argument constructor.
 */
package com.solrerix.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Meta {
	public Class<?> provider();
}
