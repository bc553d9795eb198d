/*
 * Serializable pair of one inspection item's field name and its value, both null until set; a list
 * of these is what DataAdd carries in an upload.
 */
package com.evrebex.model.utils;

import java.io.Serializable;

/**
 * 上传的检测项字段和值
 */
public class KeyValue implements Serializable {
    private String Field;
    private String Value;

    public String getField() {
        return Field;
    }

    public String getValue() {
        return Value;
    }

    public void setField(String field) {
        Field = field;
    }

    public void setValue(String value) {
        Value = value;
    }
}
