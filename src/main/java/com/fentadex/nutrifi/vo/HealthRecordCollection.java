/*
 * Read-only set of health record values kept as string keys mapped to string values, with a start
 * date and a last-updated date.
 */
package com.fentadex.nutrifi.vo;

import java.util.Date;
import java.util.Map;

public class HealthRecordCollection {

    Date lastUpdated;

    public Date getStartDate() {
        return startDate;
    }

    public Map<String, String> getHealthRecord() {
        return healthRecord;
    }

    Date startDate;

    Map<String, String> healthRecord;

    public Date getLastUpdated() {
        return lastUpdated;
    }

}
