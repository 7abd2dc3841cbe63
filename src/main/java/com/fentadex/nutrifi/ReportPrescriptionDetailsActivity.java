/*
 * Shows one uploaded report or prescription for the currently selected patient: a thumbnail, a
 * list of comments, a box for adding a comment, and a card that opens the full file. onCreate
 * wires the views and queues a GET for the comments. Sending a comment POSTs it and, on success,
 * queues the same GET again so the list refreshes. The record id, file id and content type all
 * come from the launching Intent's "id", "file_id" and "content_type" extras. Full files are
 * downloaded off the main thread by DownloadFile into app-private storage and handed to a viewer
 * app through a FileProvider URI.
 */
package com.fentadex.nutrifi;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.fentadex.nutrifi.adapters.CommentsAdapter;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.vo.RecordCommentsVO;
import com.fentadex.nutrifi.webservices.WebServiceUrls;
import com.fentadex.pnataraj.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A single onClick handles the comment button, the thumbnail and the view-file card, and the
 * switch on the view id decides what each tap does.
 */
public class ReportPrescriptionDetailsActivity extends AppCompatActivity implements
        View.OnClickListener {

    private static final String TAG = ReportPrescriptionDetailsActivity.class.getSimpleName();
    /**
     * Shared Volley queue taken from AppVolley in onCreate, so it must be set before any request
     * builder's result is added to it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Kept as a field because the request builders and onClick read its extras long after
     * onCreate; a missing long extra reads as 0.
     */
    private Intent mIntent;
    private ImageView ivCommentButton;
    private EditText etComment;
    private InputMethodManager imm;
    /**
     * Holds only the most recent dialog from showProgress(true), so showProgress(false) dismisses
     * whichever dialog was created last.
     */
    Dialog progress_dialog;
    private TextView emptytext;
    RecyclerView recyclerView;
    CardView view_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_prescription_details);
        // Empty VM policy so file:// URIs can be handed to viewer apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mIntent = getIntent();
        ImageView ivReportThumbnail = (ImageView) findViewById(R.id.iv_report_thumbnail);
        ivCommentButton = (ImageView) findViewById(R.id.iv_comment_button);
        ivCommentButton.setOnClickListener(this);
        etComment = (EditText) findViewById(R.id.et_comment);
        emptytext = (TextView) findViewById(R.id.emptytext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        view_file = (CardView) findViewById(R.id.view_file);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mRequestQueue = AppVolley.getRequestQueue();
        toolbar.setTitle(R.string.title_upload_reports);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the thumbnail call is guarded; getReportComments below reads mIntent's extras
        // without a null check.
        if (mIntent != null) {
            setReportThumbnail(ivReportThumbnail);
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Reverse layout draws adapter position 0 at the bottom, and the sort in getReportComments
        // puts the newest dated comment at index 0, so the newest comment sits at the bottom next
        // to the input box.
        manager.setReverseLayout(true);
        recyclerView.setLayoutManager(manager);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Building the request already shows the progress dialog, because getReportComments calls
        // showProgress(true) before returning.
        mRequestQueue.add(getReportComments());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivReportThumbnail.setOnClickListener(this);
        view_file.setOnClickListener(this);
    }

    /**
     * showProgress(false) calls dismiss on the stored dialog with no null check, so it must only
     * run after a showProgress(true).
     */
    private void showProgress(boolean status) {
        if (status) {
            progress_dialog = AppUtil.showProgressDialog(this);
        } else
            progress_dialog.dismiss();
    }

    /**
     * Returns the request without queueing it; the caller adds it to a queue. It has the side
     * effect of opening the progress dialog, which the success or error listener closes.
     */
    private StringRequest getReportComments() {
        showProgress(true);

        Map<String, String> params = new HashMap<>();
        params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(getApplicationContext())));
        params.put("patientFileCollectionId", String.valueOf(mIntent.getLongExtra("id", 0)));
        Log.d(TAG, "params:" + params.toString());

        // Both values go in the query string, e.g. record id 7 and patient 3 give
        // "...list?patientFileCollectionId=7&patientId=3"; a missing "id" extra sends 0.
        String url="https://www.records-service.example/recordComments/list?patientFileCollectionId="+String.valueOf(mIntent.getLongExtra("id", 0))+"&patientId="+String.valueOf(AppUtil.getCurrentSelectedPatientId(getApplicationContext()));
        Log.e(TAG,"url = " + url);

        StringRequest strReq = new StringRequest(
                Request.Method.GET,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " response = " + response);
                        // The server reports no comments with the plain text "Comments not found",
                        // compared ignoring case; any other non-empty body is parsed as a JSON
                        // array of RecordCommentsVO.
                        if (response != null && response.length() != 0 && !response.equalsIgnoreCase("Comments not found")) {
                            Type recordCommentsListType = new TypeToken<Collection<RecordCommentsVO>>(){}.getType();
                            ArrayList<RecordCommentsVO> recordCommentsList = AppUtil.getGson()
                                    .fromJson(response, recordCommentsListType);
                            // Sorts newest first: for dates 10 and 20, compare(10, 20) returns
                            // 20.compareTo(10) > 0, so 20 comes first. If either date is null the
                            // pair counts as equal, and since Collections.sort is stable such
                            // entries keep their server order relative to each other.
                            Collections.sort(recordCommentsList, new Comparator<RecordCommentsVO>() {
                                @Override
                                public int compare(RecordCommentsVO lhs, RecordCommentsVO rhs) {
                                    if (lhs.getCommentedDate() != null && rhs.getCommentedDate() != null) {
                                        return rhs.getCommentedDate().compareTo(lhs.getCommentedDate());
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            Log.e("recordCommentsListSize", ""+recordCommentsList.size());
                            // A valid but empty JSON array still shows the empty-state text
                            // instead of an adapter.
                            if(recordCommentsList.size() == 0) {
                                emptytext.setVisibility(View.VISIBLE);
                            } else {
                                emptytext.setVisibility(View.GONE);
                                // A fresh adapter is created on every load, so a refresh after
                                // posting replaces the whole list instead of appending to it.
                                CommentsAdapter recordsAdapter = new CommentsAdapter(ReportPrescriptionDetailsActivity.this, recordCommentsList);
                                recyclerView.setAdapter(recordsAdapter);
                                recordsAdapter.notifyDataSetChanged();
                            }
                            showProgress(false);
                        } else {
                            showProgress(false);
                            emptytext.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only timeouts and connection failures toast; other errors, such as
                        // server error codes, just close the dialog and leave the list as it was.
                        if (error instanceof TimeoutError) {
                            AppUtil.showToast(ReportPrescriptionDetailsActivity.this
                                    .getApplicationContext(), "TimeoutError");
                        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                            AppUtil.showToast(ReportPrescriptionDetailsActivity.this
                                    .getApplicationContext(), getString(R.string.networkError));
                        }
                        showProgress(false);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ReportPrescriptionDetailsActivity.this
                        .getApplicationContext(), super.getHeaders());
            }
        };
        // Initial timeout 3000 ms, at most 2 retries, backoff multiplier 2; Volley grows the
        // timeout by timeout times multiplier, so attempts wait 3000, 9000 and 27000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2));
        return strReq;
    }

    /**
     * Builds, but does not queue, a form POST of the current comment; like getReportComments it
     * opens the progress dialog as soon as it is called.
     */
    private StringRequest attachCommentToReport() {
        showProgress(true);

        String url = "https://www.records-service.example" + WebServiceUrls.attachCommentToReport;
        Log.d(TAG, "url = " + url);

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " response = " + response);
                        // Any response clears the input box, including the error reply, so a
                        // comment the server failed to save has to be retyped.
                        etComment.setText(null);
                        if (response != null && response.length() != 0 && !response.equalsIgnoreCase("Error in saving comment")) {
                            // Records in default shared preferences that a successful save
                            // happened; commit writes synchronously before the list is re-fetched.
                            PreferenceManager.getDefaultSharedPreferences(ReportPrescriptionDetailsActivity.this)
                                    .edit()
                                    .putBoolean("file_upload_status", true)
                                    .commit();
                            etComment.setText("");
                            showProgress(false);
                            // Re-fetching opens a new progress dialog inside getReportComments,
                            // and that request's own listener closes it.
                            mRequestQueue.add(getReportComments());
                        } else {
                            AppUtil.showToast(ReportPrescriptionDetailsActivity.this,
                                    "Unable to save comment.Please try again");
                        }
                        showProgress(false);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof TimeoutError) {
                            AppUtil.showToast(ReportPrescriptionDetailsActivity.this
                                    .getApplicationContext(), "TimeoutError");
                        } else if (error instanceof NoConnectionError || error instanceof NetworkError) {
                            AppUtil.showToast(ReportPrescriptionDetailsActivity.this
                                    .getApplicationContext(), getString(R.string.networkError));
                        } else {
                            AppUtil.showToast(ReportPrescriptionDetailsActivity.this
                                    .getApplicationContext(), "Failed to send comment.Please try again");
                        }
                        showProgress(false);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ReportPrescriptionDetailsActivity.this
                        .getApplicationContext(), super.getHeaders());
            }

            // Volley calls getParams when it encodes the form body, so the comment text is read
            // from etComment at send time, not when the request was built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(ReportPrescriptionDetailsActivity.this)));
                params.put("patientFileCollectionId", String.valueOf(mIntent.getLongExtra("id", 0)));
                params.put("recordComment", etComment.getText().toString());
                params.put("appPackageName", "com.example.clinicapp");
                Log.d(TAG, "PARAMS=" + params.toString());
                return params;
            }
        };
        // 10000 ms timeout with one retry and multiplier 1, so the retry waits 20000 ms; fewer
        // retries than the comment list request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        return strReq;
    }

    /**
     * Picks the thumbnail from the "content_type" extra: any type containing "image" is fetched
     * from the server, one containing "application/pdf" gets the bundled PDF icon, and any other
     * or missing type leaves the layout's default image.
     */
    private void setReportThumbnail(final ImageView ivReportThumbnail) {
        if (mIntent != null && mIntent.getStringExtra("content_type") != null) {
            if (mIntent.getStringExtra("content_type").contains("image")) {
                // The 0, 0 size arguments ask Volley not to scale the bitmap down, and the null
                // config leaves the decoder's default pixel format.
                ImageRequest imageRequest = new ImageRequest("https://www.records-service.example/patientWebservices/getImageThumbnail?id=" + mIntent.getLongExtra("file_id", 0) + "&patientId=" + String.valueOf(AppUtil.getCurrentSelectedPatientId(ReportPrescriptionDetailsActivity.this)),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                com.fentadex.nutrifi.util.Log.e("bitmap", response.toString());
                                Glide.with(ReportPrescriptionDetailsActivity.this)
                                        .load(response)
                                        .placeholder(R.drawable.png_icon)
                                        .into(ivReportThumbnail);
                            }
                        }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed thumbnail fetch falls back to the generic image icon instead of
                        // leaving the view empty.
                        Glide.with(ReportPrescriptionDetailsActivity.this)
                                .load(R.drawable.png_icon)
                                .placeholder(R.drawable.png_icon)
                                .into(ivReportThumbnail);
                    }
                });
                AppVolley.getRequestQueue().add(imageRequest);
            } else if (mIntent.getStringExtra("content_type").contains("application/pdf")) {
                ivReportThumbnail.setImageResource(R.drawable.pdf_icon);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_comment_button:
                // The keyboard is hidden on every tap of the send button, whether or not a comment
                // is sent.
                imm.hideSoftInputFromWindow(ivCommentButton.getWindowToken(), 0);
                // The only check is length greater than 0, so a comment made only of spaces is
                // still sent.
                if (etComment.getText().toString().length() > 0) {
                    mRequestQueue.add(attachCommentToReport());
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.toast_add_comment));
                }
                break;
            case R.id.view_file:
                // Without the storage permission this tap only asks for it with request code 101,
                // and no download starts on this tap.
                if (!AppUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppUtil.requestPermissionsSafely(this, new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                } else {
                    // Passes the "file_id" extra (0 if absent), the selected patient and the
                    // content type; createImageRequest calls equals on the type, so the
                    // "content_type" extra must not be null here.
                    createImageRequest(mIntent.getLongExtra("file_id", 0), String.valueOf(AppUtil.getCurrentSelectedPatientId(ReportPrescriptionDetailsActivity.this.getApplicationContext())),
                            mIntent.getStringExtra("content_type"));
                }
                break;
        }

    }

    /**
     * Runs with execute(url, fileName): doInBackground downloads to disk on a worker thread, then
     * onPostExecute opens the file on the main thread. fileName is set in the background and read
     * afterwards, which AsyncTask's ordering guarantees is visible.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        File folder;
        String fileName;
        String content_type;
        public DownloadFile(String content_type) {
            this.content_type = content_type;
            // app-private storage; the viewer reads the file through the app's FileProvider
            folder = new File(getFilesDir(), "AppFiles");
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            fileName = strings[1];
            // mkdir creates only the last folder, which is enough because getFilesDir already
            // exists.
            if (!folder.exists()) {
                folder.mkdir();
            }
            File pdfFile = new File(folder, fileName);
            // An existing file with the same name is reused; the FileOutputStream in downloadFile
            // truncates and overwrites it.
            if (!pdfFile.exists()) {
                try {
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs synchronously on the worker thread, so onPostExecute only starts after the file
            // is fully written or deleted.
            downloadFile(fileUrl, pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            File pdfFile = new File(folder, fileName);
            Log.e("pdfFile", pdfFile.getAbsolutePath());
            // downloadFile deletes the file when the download failed
            if (!pdfFile.exists()) {
                Toast.makeText(getApplicationContext(), getString(R.string.networkError), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The authority must match a FileProvider declared for package name plus
                // ".fileprovider", and that provider's paths must cover the AppFiles folder, or
                // getUriForFile throws IllegalArgumentException.
                Uri path = FileProvider.getUriForFile(ReportPrescriptionDetailsActivity.this, getPackageName() + ".fileprovider", pdfFile);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // The server content type is used as the MIME type, so only apps that accept that
                // type are offered the file.
                pdfIntent.setDataAndType(path, content_type);
                // The read grant lets the receiving viewer open the content URI without its own
                // storage permission.
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "No PDF available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Chooses the local file name from the file id and type: fileId 42 with exactly
     * "application/pdf" becomes "Large_42.pdf", and any other type becomes "Large_42.jpg". The
     * same name is reused on later taps.
     */
    private void createImageRequest(final long fileId, final String patientId, final String content_type) {
        String imgUrl = "https://www.records-service.example/webservices/getPatientAttachment?id=" + fileId + "&patientId=" + patientId;
        Log.e("fileid--->", "" + fileId);
        Log.e("content_type--->", "" + content_type);
        Log.e("patientId--->", "" + patientId);
        Log.d("URL", "URL>>>" + imgUrl);
        if (content_type.equals("application/pdf")) {
            com.fentadex.nutrifi.util.Log.e("content_type1", content_type);
            new DownloadFile(content_type).execute(imgUrl, "Large_" + fileId + ".pdf");
        } else {
            Log.e("content_type2", content_type);
            new DownloadFile(content_type).execute(imgUrl, "Large_" + fileId + ".jpg");
        }
    }

    /**
     * Streams the URL into outputFile on the calling thread, so it must run off the main thread,
     * as it does from DownloadFile. On any caught failure it deletes outputFile, which is how
     * onPostExecute tells a failed download from a good one.
     */
    public void downloadFile(String fileUrl, File outputFile) {
        try {
            Log.d("fileUrl",fileUrl);
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // A non-200 status is turned into an IOException so it takes the same delete-the-file
            // path as a network failure.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + urlConnection.getResponseCode());
            }
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            Log.d("response_code=",""+ urlConnection.getResponseCode());
            // getErrorStream returns null when the connection reported no error, so after the 200
            // check the body comes from getInputStream.
            InputStream inputStream = urlConnection.getErrorStream();
            if(inputStream == null) {
                inputStream = urlConnection.getInputStream();
            }
            Log.d("response_code=",""+ urlConnection.getResponseCode());
            Log.d("1","1");
            // Reads in 1 MiB chunks; each write copies exactly the bufferLength bytes just read.
            byte[] buffer = new byte[1024*1024];
            Log.d("1","1");
            int bufferLength = 0;
            // read returns -1 at end of stream, which ends the loop; it blocks instead of
            // returning 0 while waiting for data.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            Log.d("1","1");
            fileOutputStream.close();
            inputStream.close();
            urlConnection.disconnect();
            Log.e("done", "done");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            outputFile.delete();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            outputFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            outputFile.delete();
        }
    }
}
