/*
 * A plain mutable bean with a getter and a setter for each field; the setters store any value
 * without checks, and the class itself validates nothing.
 */
package com.fentadex.nutrifi.vo;

/**
 * One attribute of a record type's schema: its key, type, validation and place in the form.
 */
public class RecordSchemaAttributes {

    String attributeKey;
    String attributeType;
    boolean mandatory;
    /**
     * Only the pattern text is kept and it is never compiled here, so an invalid pattern shows up
     * only where other code compiles it; regExDescription is separate text beside it.
     */
    String regEx;
    String regExDescription;
    /**
     * A String, not a boolean, so deciding whether to show the tooltip means comparing text.
     */
    String showToolTip;
    String toolTipMsg;
    String uiElement;
    /**
     * An int position; nothing here makes the values unique or contiguous, so two attributes may
     * share the same order.
     */
    int uiOrder;

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public String getAttributeType() {
        return attributeType;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getRegEx() {
        return regEx;
    }

    public void setRegEx(String regEx) {
        this.regEx = regEx;
    }

    public String getRegExDescription() {
        return regExDescription;
    }

    public void setRegExDescription(String regExDescription) {
        this.regExDescription = regExDescription;
    }

    public String getShowToolTip() {
        return showToolTip;
    }

    public void setShowToolTip(String showToolTip) {
        this.showToolTip = showToolTip;
    }

    public String getToolTipMsg() {
        return toolTipMsg;
    }

    public void setToolTipMsg(String toolTipMsg) {
        this.toolTipMsg = toolTipMsg;
    }

    public String getUiElement() {
        return uiElement;
    }

    public void setUiElement(String uiElement) {
        this.uiElement = uiElement;
    }

    public int getUiOrder() {
        return uiOrder;
    }

    public void setUiOrder(int uiOrder) {
        this.uiOrder = uiOrder;
    }
}
