/*
 * Serializable triple of a name string, an int type and an int serial number, with plain accessors
 * and no validation.
 */
package com.hl.robot.domains;

import java.io.Serializable;

public class ParamsMothed implements Serializable {

    /**
     * A fixed id keeps Java serialization matching across builds; changing it makes streams
     * written with the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 196022954379249231L;
    private String paramsMothedName;
    private int paramsType;
    private int serialNumber;

    public String getParamsMothedName() {
        return paramsMothedName;
    }

    public void setParamsMothedName(String paramsMothedName) {
        this.paramsMothedName = paramsMothedName;
    }

    public int getParamsType() {
        return paramsType;
    }

    public void setParamsType(int paramsType) {
        this.paramsType = paramsType;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

}
