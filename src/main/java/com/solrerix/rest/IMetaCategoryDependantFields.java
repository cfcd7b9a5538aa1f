/*
 * Metadata contract returning the names of category-dependent fields.
 */
package com.solrerix.rest;

import java.util.List;

public interface IMetaCategoryDependantFields {
	List<String> getCategoryDependantFields();
}
