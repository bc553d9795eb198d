/*
 * Wraps a single ModelClassDesc string and prints as it.
 */
package com.evrebex.model.utils.wjj;

/**
 * 设备类型，比如，挖机
 */

public class XHData {
    String ModelClassDesc;

    public XHData() {
    }

    public XHData(String ModelClassDesc) {
        this.ModelClassDesc = ModelClassDesc;
    }

    public String getModelClassDesc() {
        return ModelClassDesc;
    }

    public void setModelClassDesc(String modelClassDesc) {
        ModelClassDesc = modelClassDesc;
    }

    /**
     * Returns ModelClassDesc unchanged, which is null when the no-argument constructor was used
     * and no setter has run.
     */
    @Override
    public String toString() {
        return ModelClassDesc;
    }
}
