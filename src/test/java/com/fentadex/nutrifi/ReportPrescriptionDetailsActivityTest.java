/*
 * Drives the report details screen in Robolectric. Each test signs in and builds the activity from
 * an intent carrying the record id, content type and file id, then reads its comment list,
 * thumbnail and view-file action. open must run first, because comment, send and every test use
 * the report and comments fields it sets. Comments are checked by row position, with row 0 the
 * newest, and a sent comment is expected at the top with the input box emptied.
 */
package com.fentadex.nutrifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.pnataraj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReportPrescriptionDetailsActivityTest extends AppTestCase {

    /**
     * Set anew by each call to open; the helpers below read them, so they are only valid after
     * open.
     */
    private ReportPrescriptionDetailsActivity report;
    private RecyclerView comments;

    /** Signs in and opens a record of the demo patient as its records list would. */
    private void open(long id, String contentType, long fileId) {
        signIn();
        report = Robolectric.buildActivity(ReportPrescriptionDetailsActivity.class,
            new Intent(app, ReportPrescriptionDetailsActivity.class)
                .putExtra("id", id).putExtra("content_type", contentType).putExtra("file_id", fileId))
            .setup().get();
        // The comment list is looked up once here; its adapter stays null until comments are
        // loaded, so tests wait on it before counting rows.
        comments = report.findViewById(R.id.recyclerView);
    }

    /** The comment of row POSITION (0 = newest) and its author line. */
    private String comment(int position) {
        View row = Booking.row(comments, position);
        // Joins the comment text and the author line with " / ", so a single startsWith can check
        // both together.
        return ((TextView) row.findViewById(R.id.tv_comment)).getText() + " / "
            + ((TextView) row.findViewById(R.id.tv_commented_by)).getText();
    }

    private void send(String text) {
        ((EditText) report.findViewById(R.id.et_comment)).setText(text);
        report.findViewById(R.id.iv_comment_button).performClick();
    }

    @Test
    public void imageReportShowsItsCommentsThumbnailAndTakesANewComment() {
        open(501, "image/png", 601);
        // The adapter appears only once loading is done; calling getItemCount before that would
        // throw on a null adapter.
        waitFor(() -> comments.getAdapter() != null);
        // newest first; the seeded two are the oldest (the backend keeps comments of earlier tests)
        int count = comments.getAdapter().getItemCount();
        assertTrue(comment(count - 2).startsWith("Thank you, I will. / Priya Sharma  0"));
        assertTrue(comment(count - 2).contains(" May 2024, "));
        assertTrue(comment(count - 1).startsWith("Haemoglobin is a little low; eat more greens. / Dr. Meera Nair"));

        ImageView thumbnail = report.findViewById(R.id.iv_report_thumbnail);
        // The thumbnail loads asynchronously, so the check polls until a drawable of exactly 96 by
        // 64 pixels is shown.
        waitFor(() -> {
            Drawable shown = thumbnail.getDrawable();
            return shown != null && shown.getIntrinsicWidth() == 96 && shown.getIntrinsicHeight() == 64;
        });

        send("Started iron tablets.");
        // A successful send adds exactly one row, so the count goes from count to count + 1, and
        // the new comment is at position 0.
        waitFor(() -> comments.getAdapter().getItemCount() == count + 1);
        assertTrue(comment(0).startsWith("Started iron tablets. / Priya Sharma"));
        // The input box is expected to be empty after a successful send.
        assertEquals("", ((EditText) report.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void emptyOrBlankCommentIsNotSaved() {
        open(501, "image/png", 601);
        waitFor(() -> comments.getAdapter() != null);
        int count = comments.getAdapter().getItemCount();
        // An empty text is refused at once with the add-comment toast, so no waiting is needed.
        send("");
        assertEquals(app.getString(R.string.toast_add_comment), ShadowToast.getTextOfLatestToast());

        // Text of spaces only passes that first check, but saving it fails, so the test waits for
        // the failure toast instead.
        send("   ");
        waitFor(() -> "Unable to save comment.Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Lets pending work run, so a late row would already be counted before the count is
        // compared.
        Booking.idle();
        assertEquals(count, comments.getAdapter().getItemCount());
    }

    @Test
    public void pdfReportWithoutCommentsOpensItsFile() throws Exception {
        open(502, "application/pdf", 602);
        TextView empty = report.findViewById(R.id.emptytext);
        // With no comments the empty text becomes visible, and waiting for it also means loading
        // has finished.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        ImageView thumbnail = report.findViewById(R.id.iv_report_thumbnail);
        // A PDF record shows the pdf_icon resource as its thumbnail rather than an image of the
        // file.
        assertEquals(R.drawable.pdf_icon, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

        // Granted before the click, so the file can be fetched and written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.view_file).performClick();
        // The viewer intent must carry a file-provider URI ending in Large_602.pdf, and the same
        // name must exist under AppFiles in the app's files directory, with content starting with
        // the PDF header.
        Intent view = waitForStart(report);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.fentadex.pnataraj.fileprovider/reports/Large_602.pdf", view.getData().toString());
        File file = new File(app.getFilesDir(), "AppFiles/Large_602.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("%PDF-1.4"));
    }

    @Test
    public void reportFileTheServerRefusesIsNotOpened() {
        // Same PDF record, but file id 699 is one the server refuses.
        open(502, "application/pdf", 699);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.findViewById(R.id.view_file).performClick();
        waitFor(() -> app.getString(R.string.networkError).equals(ShadowToast.getTextOfLatestToast()));
        // For the refused file, no viewer starts and no file is left under AppFiles.
        assertNull(shadowOf(report).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "AppFiles/Large_699.pdf").exists());
    }
}
