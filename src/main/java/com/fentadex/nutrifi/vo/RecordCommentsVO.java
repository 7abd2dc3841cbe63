package com.fentadex.nutrifi.vo;

import java.util.Date;

/**
 * One comment on a patient's record, as recordComments/list sends it.
 */
public class RecordCommentsVO {
    private String recordComment;
    private String commentedBy;
    private Date commentedDate;

    public String getRecordComment() {
        return recordComment;
    }

    public String getCommentedBy() {
        return commentedBy;
    }

    public Date getCommentedDate() {
        return commentedDate;
    }
}
