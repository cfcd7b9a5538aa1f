/*
 * Holds one asset lookup row as two string values stored under the keys "Value1" and "Value2",
 * with its service path supplied by GenericAssetLookupMeta through the Meta annotation.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.Meta;

@Meta(provider = GenericAssetLookupMeta.class)
public class GenericAssetLookup extends BusinessBase {

	public String getValue1() {
		return this.getString("Value1");
	}
	
	public void setValue1(String Value1) {
		set("Value1", Value1);
	}
	
	public String getValue2() {
		return this.getString("Value2");
	}
	
	public void setValue2(String Value2) {
		set("Value2", Value2);
	}

}
