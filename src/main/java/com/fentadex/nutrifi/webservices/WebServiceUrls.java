package com.fentadex.nutrifi.webservices;

/**
 * Paths of backend endpoints, appended to the host of the calling screen.
 */
public class WebServiceUrls {
    /** Adds a comment to a patient's record (ReportPrescriptionDetailsActivity). */
    public static final String attachCommentToReport = "/recordComments/add";
}
