/*
 * Full-screen animation shown for a group challenge push message, whose data arrives as JSON in
 * the "GCMGroupChallangeMessage" intent extra. onCreate parses the message and shows the
 * organization logo and owner name when they are present. It then loops four image frames. When
 * the message carries both a challenge log id and a group id, it also sends a PUT request with
 * status 2 for that challenge. Tapping the animation opens MyChallengesActivity and finishes this
 * activity along with those beneath it in the task. The request's response is only logged, and a
 * failure also shows a network error toast.
 */
package com.fentadex.nutrifi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.AppVolley;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.GCMGroupChallangeMessageVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class AnimationActivity extends AppCompatActivity {
    ImageView iv1;
    AnimationDrawable Anim;

    private ImageView orgLogo;
    private TextView ownerName;
    GCMGroupChallangeMessageVO gcmGroupChallangeMessageVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null)
            finish();

        setContentView(R.layout.animation_layout);

        orgLogo = (ImageView) findViewById(R.id.org_logo);
        ownerName = (TextView) findViewById(R.id.owner_name_text);

        // Dates in the message JSON are parsed with this pattern: abbreviated weekday, abbreviated
        // month, two-digit day and four-digit year.
        Gson gson = new GsonBuilder().setDateFormat("E, MMM dd, yyyy").create();

        if (getIntent() != null) {
            // A missing extra falls back to an empty string, for which Gson returns null, so the
            // logo and owner name stay as laid out.
            String json = getIntent().getExtras().getString("GCMGroupChallangeMessage", "");
            gcmGroupChallangeMessageVO = gson.fromJson(json, GCMGroupChallangeMessageVO.class);
        }

        if (gcmGroupChallangeMessageVO != null) {
            // A logo file id of 0 means no logo. Any other id is appended to the image path, so id
            // 57 gives "/webservices/getUploadedImage/57", which AppUtil.setImageUsingPicasso
            // loads into orgLogo.
            if (gcmGroupChallangeMessageVO.getOrgLogoFileId() != 0) {
                String logoURl = "/webservices/getUploadedImage/" + gcmGroupChallangeMessageVO.getOrgLogoFileId();
                AppUtil.setImageUsingPicasso(orgLogo.getContext(), logoURl, orgLogo);
            }

            if (!TextUtils.isEmpty(gcmGroupChallangeMessageVO.getOwnerName()))
                ownerName.setText(gcmGroupChallangeMessageVO.getOwnerName());
        }

        iv1 = (ImageView) findViewById(R.id.imageview);
        try {
            // The casts expect each frame drawable to be a bitmap; any failure in this block is
            // caught below, and the image view is then left without the animation.
            BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.anim_box1);
            BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.anim_box2);
            BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.anim_box3);
            BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.anim_box4);

            Anim = new AnimationDrawable();
            // Four frames of 200 ms each make one 800 ms cycle, which repeats because the
            // animation is not one-shot.
            Anim.addFrame(frame1, 200);
            Anim.addFrame(frame2, 200);
            Anim.addFrame(frame3, 200);
            Anim.addFrame(frame4, 200);
            Anim.setOneShot(false);

            iv1.setBackgroundDrawable(Anim);

            final Handler handler = new Handler();
            // Starting is deferred by 100 ms so that it runs after onCreate returns; an
            // AnimationDrawable started during onCreate may not play, because it is not yet
            // attached to a window.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Anim.start();
                }
            }, 100);

        } catch (Exception e) {

            e.printStackTrace();
        }

        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AnimationActivity.this, MyChallengesActivity.class);
                startActivity(intent);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so pressing back from the challenges screen does not return here.
                finishAffinity();
                finish();
            }
        });

        // Both ids must be nonzero for the update; a message lacking either one still shows the
        // animation but sends nothing.
        if (gcmGroupChallangeMessageVO != null
                && gcmGroupChallangeMessageVO.getChallengeLogId() != 0 && gcmGroupChallangeMessageVO.getGroupId() != 0) {
            AppVolley.getRequestQueue().add(updateChallengeStatus(
                    2,
                    gcmGroupChallangeMessageVO.getChallengeLogId(),
                    gcmGroupChallangeMessageVO.getGroupId()));
        }
    }

    private StringRequest updateChallengeStatus(int status, long challengeLogId, long groupId) {

        // The patient id comes from the logged-in user, and all values travel as query parameters;
        // the request carries no body.
        String url = "https://www.service.example/groupChallenge/updateStatus?patientId="
                + AppUtil.getLoggedInPatientId(getApplicationContext()) + "&status="
                + status + "&challengeLogId=" + challengeLogId + "&groupId=" + groupId;

        return new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(AnimationActivity.class.getSimpleName(), "status update : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(AnimationActivity.class.getSimpleName(), "Json response : " + error.getMessage());
                AppUtil.showToast(getApplicationContext(), getString(R.string.networkError));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The app's own headers are added to Volley's default headers each time the
                // request is sent.
                Map<String, String> headers = super.getHeaders();

                return AppUtil.addHeadersForApp(getApplicationContext(), headers);
            }
        };
    }
}
