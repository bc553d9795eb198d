/*
 * Serializable name and value pair for one entry of a pick list; EditTextListView filters on the
 * name and returns the whole item as a result extra.
 */
package view;

import java.io.Serializable;

/**
 * 选择列表的一项：名称和值
 */
public class BrandItem implements Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
