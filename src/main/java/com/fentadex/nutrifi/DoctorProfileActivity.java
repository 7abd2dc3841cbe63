/*
 * Shows the profile of one organisation member that an earlier screen stored as JSON in the app's
 * shared preferences, and starts appointment booking for that member. init reads the stored member
 * once through loadOrgMembersVO and keeps it in orgMembersVO, and the booking button's listener
 * reads it again later. So the header text and the booking extras come from the same object. If no
 * member is stored, the profile fields keep their layout defaults and booking opens a plain screen
 * with no extras.
 */
package com.fentadex.nutrifi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.vo.OrgMembersVO;
import com.fentadex.nutrifi.vo.UserEducationVO;
import com.fentadex.pnataraj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DoctorProfileActivity extends AppCompatActivity {

    private static final String TAG =  DoctorProfileActivity.class.getSimpleName();
    /**
     * Built once per class. It gives Gson the target type, so the stored JSON is read as a single
     * OrgMembersVO.
     */
    private static Type entityType = new TypeToken<OrgMembersVO>(){}.getType();

    /**
     * Stays null when nothing is stored. The booking listener tests for this.
     */
    OrgMembersVO orgMembersVO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the
     * activity_doctor_profile layout.
     */
    private void init()
    {
        TextView about = findViewById(R.id.about_profile);
        CircularImageView pic = findViewById(R.id.doctor_img);
        TextView name = findViewById(R.id.text_name);
        TextView agegender = findViewById(R.id.text_age_gender);
        Button btn_bookappointment = findViewById(R.id.btn_bookappointment);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        if (getIntent() != null) {
            // Any exception while reading the stored member or filling the views is only printed.
            // The screen still opens and the listeners below are still attached.
            try {
                orgMembersVO = loadOrgMembersVO();
                if (orgMembersVO != null) {
                    if (orgMembersVO.getDisplayName() != null) {
                        name.setText("Dr. " + orgMembersVO.getDisplayName());
                    }
                    // The degree is shown only when there is at least one education entry. It is
                    // the first entry in stored order, taken before the booking listener sorts the
                    // list.
                    if (orgMembersVO.getProfileVO() != null && orgMembersVO.getProfileVO().getUserEducation() != null && orgMembersVO.getProfileVO().getUserEducation().size() > 0) {
                        agegender.setText(orgMembersVO.getSpeciality() + " - " + orgMembersVO.getProfileVO().getUserEducation().get(0).getDegreeName());
                    } else {
                        agegender.setText(orgMembersVO.getSpeciality());
                    }
                    Picasso.with(this).load("https://images.clinic.example/webservices/getUploadedImage/" + orgMembersVO.getProfilePicId()).placeholder(R.drawable.doctor_profile_chat).into(pic);
                    // The about text depends on the profile id. Id 16 clears it, two other ids get
                    // fixed text, and any other id keeps whatever the layout defines.
                    if (orgMembersVO.getUserProfileId() == 16) {
                        about.setText("");
                    } else if(orgMembersVO.getUserProfileId() == 83696) {
                        about.setText("Dr. Alex Example is one of the popular and experienced endocrinologist in Hyderabad His training is from best universities in UK -Oxford, Cambridge, Imperial College London (Hammersmith Hospital) and Manchester University. He was a consultant at Salford Royal NHS University teaching hospital and after relocating to Hyderabad, worked at KIMS and Sunshine India. His interest in diabetes prevention, and treatment of complications and he is a specialist in THYROID, PCOS, hormonal problems and other aspects of endocrinology. He received various awards both in India and abroad. He has many publications and research papers. He has been faculty for various meetings both In India and abroad");
                    } else if(orgMembersVO.getUserProfileId() == 83697) {
                        about.setText("Dr. Sam Placeholder is an endocrinologist who handles the evaluation and treatment of hormonal disorders. He is affiliated with the Citizens Specialty Hospitals in Hyderabad with specialisation in internal medicine for the treatment of diseases related to hormones. After completing his medical school Dr. Placeholder underwent training and gained membership from the Royal College of Physicians in the UK gaining wide exposure and experience in the field of endocrinology. He offers counselling and believes in the evidence-based approach to his treatments");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_bookappointment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_CLICKED);
                        // When the appointment_view_type integer resource is 2, the stored member
                        // is ignored and the empty booking screen opens with no extras.
                        if(getResources().getInteger(R.integer.appointment_view_type) == 2){
                            Intent intent = new Intent(DoctorProfileActivity.this, AddAppointmentActivityEmpty.class);
                            startActivity(intent);
                        }else if (orgMembersVO == null) {
                            // No stored member: the plain booking screen, as the appointment
                            // list's button opens it.
                            startActivity(new Intent(DoctorProfileActivity.this, AddAppointmentActivity.class));
                        }else {
                            // Without any education entries, the speciality extra is the member's
                            // speciality alone (the else branch below).
                            if (orgMembersVO.getProfileVO() != null && orgMembersVO.getProfileVO().getUserEducation() != null && orgMembersVO.getProfileVO().getUserEducation().size() > 0) {


                                ArrayList<UserEducationVO> educationList = orgMembersVO.getProfileVO().getUserEducation();

                                // Orders the entries by ascending userEducationId before they are
                                // joined. It compares with < and == rather than subtracting, so
                                // large long ids cannot overflow the result.
                                Collections.sort(educationList, new Comparator<UserEducationVO>() {
                                    @Override
                                    public int compare(UserEducationVO u1, UserEducationVO u2) {
                                        long education1 = u1.getUserEducationId();
                                        long education2 = u2.getUserEducationId();

                                        return (education1 < education2 ? -1 :
                                                (education1 == education2 ? 0 : 1));
                                    }
                                });

                                // Each degree is followed by ", ". The list is non-empty here, so
                                // the string always ends with those two characters, and the
                                // substring calls below can safely drop them.
                                String expertise = "";
                                for (UserEducationVO educationVO : educationList) {
                                    expertise += educationVO.getDegreeName() + ", ";
                                }

                                Intent intent = new Intent(DoctorProfileActivity.this, AddAppointmentActivity.class);
                                intent.putExtra("status", 1);
                                // The profile id is sent as a String, because it is concatenated
                                // with "".
                                intent.putExtra("profileId", orgMembersVO.getUserProfileId() + "");
                                intent.putExtra("displayName", orgMembersVO.getDisplayName());
                                intent.putExtra("profilePicId", orgMembersVO.getProfilePicId());
                                // When the package_name resource matches this one value, the
                                // speciality extra holds only the degrees. Any other build appends
                                // " - " and the speciality. For example, degrees with ids 5 "MBBS"
                                // and 2 "MD" give "MD, MBBS, ", which is trimmed to "MD, MBBS" and
                                // then becomes "MD, MBBS - Endocrinology".
                                if (getResources().getString(R.string.package_name).equals("com.fentadex.vitaliah")) {
                                    expertise = expertise.substring(0, expertise.length() - 2);
                                    intent.putExtra("speciality", expertise);
                                } else {
                                    expertise = expertise.substring(0, expertise.length() - 2);
                                    intent.putExtra("speciality", expertise + " - " + orgMembersVO.getSpeciality());
                                }
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(DoctorProfileActivity.this, AddAppointmentActivity.class)
                                        .putExtra("status", 1).putExtra("profileId", orgMembersVO.getUserProfileId() + "").putExtra("displayName", orgMembersVO.getDisplayName()).putExtra("profilePicId", orgMembersVO.getProfilePicId()).putExtra("speciality", orgMembersVO.getSpeciality()));
                            }
                        }
                    }
                });
    }


    /**
     * Reads the "orgMembersVO" key, defaulting to an empty string. Gson returns null for empty
     * input, so a missing entry gives null instead of throwing.
     */
    public OrgMembersVO loadOrgMembersVO() {
        SharedPreferences prefs = AppUtil.getSP(DoctorProfileActivity.this);
        Gson gson = new Gson();
        String profileJson = prefs.getString("orgMembersVO", "");
        return gson.fromJson(profileJson, entityType);
    }


}
