/*
 * Lists the members of the organisation named by the doc_org_id resource, and offers call, map and
 * email shortcuts for the practice. onCreate sends a GET to getOrgMemberList with that orgId. The
 * reply comes back through the TaskListner callback onTaskFinished, which is matched by path. The
 * parsed members go to a DoctorsAdapter, along with the from_clinic intent flag and the floating
 * action button. The contact shortcuts take their values from string resources only and never use
 * the fetched list.
 */
package com.fentadex.nutrifi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.fentadex.nutrifi.adapters.DoctorsAdapter;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.TaskListner;
import com.fentadex.nutrifi.util.VolleyRequester;
import com.fentadex.nutrifi.vo.OrgMembersVO;
import com.fentadex.pnataraj.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DoctorsListActivity extends AppCompatActivity implements View.OnClickListener, TaskListner {

    private RecyclerView recyclerView;
    TextView text_status;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fentadex_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        text_status = findViewById(R.id.text_status);

        findViewById(R.id.profile_call).setOnClickListener(this);
        findViewById(R.id.profile_message).setOnClickListener(this);
        findViewById(R.id.profile_location).setOnClickListener(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        HashMap<String, String> params = new HashMap<>();
        params.put("orgId", getResources().getString(R.string.doc_org_id));
        VolleyRequester volleyRequester = new VolleyRequester(this);
        // Request code 0 is not checked on the way back; only the path string picks the handler.
        volleyRequester.StringRequester("/webservices/getOrgMemberList", Request.Method.GET, params, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks for confirmation first. ACTION_DIAL only opens the dialer with the number
            // filled in, so no call permission is needed.
            case R.id.profile_call:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_msg_call)
                        .setMessage(getString(R.string.doc_paytm_number))
                        .setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.DOCTORS_LIST_CALL_CLICKED);
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.doc_paytm_number))));
                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                break;
            case R.id.profile_location:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.DOCTORS_LIST_LOCATION_CLICKED);
                // The doc_location string must be a URI some installed app can open with
                // ACTION_VIEW. No resolve check is made, unlike the email path.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.doc_location))));
                break;

            case R.id.profile_message:
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.DOCTORS_LIST_MAIL_CLICKED);
                // Sends an empty subject, so the user writes it in the mail app.
                composeEmail(new String[]{getString(R.string.doc_email)}, "");
                break;
        }
    }


    /**
     * The resolveActivity check skips the launch when no email app is installed, which would
     * otherwise throw ActivityNotFoundException.
     */
    public void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onTaskFinished(String path, String result, int code) {

        switch (path) {
            case "/webservices/getOrgMemberList": {

                Log.d("DoctorsListActivity","my getOrgMemberList response : " + result);
                if (result != null) {

                    Gson gson = new Gson();
                    // Arrays.asList gives a fixed-size list, so the adapter cannot add or remove
                    // members. A body that is not a member array gives no list.
                    OrgMembersVO[] members = null;
                    try {
                        members = gson.fromJson(result, OrgMembersVO[].class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    List<OrgMembersVO> postsList = members == null ? null : Arrays.asList(members);

                    if (postsList != null && postsList.size() > 0) {
                        Log.d("DoctorsListActivity","getOrgMemberList postsList : " + postsList.size());
                        text_status.setVisibility(View.GONE);
                        // The intent may carry from_clinic. It defaults to false and is passed to
                        // the adapter unchanged.
                        boolean fromClinc = false;
                        if (getIntent() != null) {
                            fromClinc = getIntent().getBooleanExtra("from_clinic", false);
                        }
                        recyclerView.setAdapter(new DoctorsAdapter(this, postsList, fromClinc, fab));
                    } else {
                        text_status.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }

                break;
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of going to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
