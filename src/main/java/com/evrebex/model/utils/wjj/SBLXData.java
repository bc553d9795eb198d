/*
 * Pairs ItemClassId with ItemClassDesc and prints as ItemClassDesc.
 */
package com.evrebex.model.utils.wjj;

/**
 * 设备类别
 */
public class SBLXData {
    String ItemClassId;
    String ItemClassDesc;

    public SBLXData() {

    }

    /**
     * Sets both fields; the no-argument constructor leaves them null for the setters to fill.
     */
    public SBLXData(String ItemClassId, String ItemClassDesc) {

        this.ItemClassId = ItemClassId;
        this.ItemClassDesc = ItemClassDesc;
    }

    public String getItemClassDesc() {
        return ItemClassDesc;
    }

    public String getItemClassId() {
        return ItemClassId;
    }

    public void setItemClassDesc(String itemClassDesc) {
        ItemClassDesc = itemClassDesc;
    }

    public void setItemClassId(String itemClassId) {
        ItemClassId = itemClassId;
    }

    /**
     * Returns ItemClassDesc alone, so the id does not appear in the printed form, and the result
     * is null when the description is unset.
     */
    @Override
    public String toString() {
        return ItemClassDesc;
    }
}
