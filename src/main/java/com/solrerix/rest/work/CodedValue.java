/*
 * Basic coded value business object that holds a CodeValue and a TypeValue. Each is read and
 * written through the base class's keyed getString and set under its property name, and
 * CategoryCodedValue builds on it.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.Meta;

@Meta(provider = CodedValueMeta.class)
public class CodedValue extends BusinessBase {
    
    public CodedValue() {
        super();
    }

    //region CodeValue
    public String getCodeValue() {  return  getString("CodeValue"); }

    public void setCodeValue(String codeValue) {   set("CodeValue", codeValue); }
    //endregion

    //region TypeValue
    public String getTypeValue() {  return  getString("TypeValue"); }

    public void setTypeValue(String typeValue) {   set("TypeValue", typeValue); }
    //endregion

}
