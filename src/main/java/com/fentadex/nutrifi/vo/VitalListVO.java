package com.fentadex.nutrifi.vo;

/**
 * One row of the vitals lists: its label, the value shown, the schema key it is recorded under and
 * that key's schema attributes. isNewValue marks a row edited since the list was built.
 */
public class VitalListVO {

    public boolean isNewValue;
    public boolean isEditable;
    public String shcema_key;
    String content;
    String measure;
    RecordSchemaAttributes recordSchemaAttributes;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public String getShcema_key() {
        return shcema_key;
    }

    public void setShcema_key(String shcema_key) {
        this.shcema_key = shcema_key;
    }

    public RecordSchemaAttributes getRecordSchemaAttributes() {
        return recordSchemaAttributes;
    }

    public void setRecordSchemaAttributes(RecordSchemaAttributes recordSchemaAttributes) {
        this.recordSchemaAttributes = recordSchemaAttributes;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setNewValue(boolean newValue) {
        isNewValue = newValue;
    }
}
