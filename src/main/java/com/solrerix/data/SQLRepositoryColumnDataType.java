/*
 * Column kinds; SQLRepository stores Boolean as integer, IntegerPrimaryKey as autoincrement key.
 */
package com.solrerix.data;

public enum SQLRepositoryColumnDataType {
    Integer,
    String,
    IntegerPrimaryKey,
    Real,
    Boolean
}
