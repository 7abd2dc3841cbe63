/*
 * Binds a list of organisation members to RecyclerView rows that show a circular profile picture,
 * a "Dr." name, a degree-and-speciality line, and either a booking or a chat button.
 * onBindViewHolder fills each row and attaches click handlers that open the booking, chat or
 * profile screens. Booking and chat pass the member's fields as Intent extras, while the profile
 * screen gets the member as Gson JSON written to shared preferences under "orgMembersVO". Resource
 * flags read from the Context at bind or click time decide which button shows, whether the profile
 * opens and which booking screen starts. The constructor keeps the list reference it is given, so
 * that list's size and order set getItemCount and the row positions.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentadex.nutrifi.AddAppointmentActivity;
import com.fentadex.nutrifi.AddAppointmentActivityEmpty;
import com.fentadex.nutrifi.ChatActivity;
import com.fentadex.nutrifi.DoctorProfileActivity;
import com.fentadex.nutrifi.firebase.BaseLogAnalyticsEvents;
import com.fentadex.nutrifi.firebase.FireBaseEvents;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.CircleTransform;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.OrgMembersVO;
import com.fentadex.nutrifi.vo.UserEducationVO;
import com.fentadex.pnataraj.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DoctorsAdapter extends RecyclerView.Adapter<DoctorsAdapter.ViewHolder> {

    /**
     * Gson type token for a single OrgMembersVO. It is built once for all instances, and
     * saveOrgMembersVO serializes against it.
     */
    private static Type entityType = new TypeToken<OrgMembersVO>() {}
            .getType();
    Context context;
    /**
     * Backing list, read by position. Its length is never changed here, but binding sorts each
     * member's own education list in place.
     */
    private List<OrgMembersVO> orgMembersVOList;
    FloatingActionButton fab;
    /**
     * Together with the is_clinic resource flag, this decides whether rows show the chat button
     * instead of the booking button.
     */
    private boolean fromClinic;

    public DoctorsAdapter(Context c, List<OrgMembersVO> _orgMembersVOList, boolean fromClinic, FloatingActionButton fab) {
        this.context = c;
        this.orgMembersVOList = _orgMembersVOList;
        this.fromClinic = fromClinic;
        this.fab = fab;
    }

    @Override
    public DoctorsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = layoutInflater.inflate(R.layout.adapter_fentadex, parent, false);
        DoctorsAdapter.ViewHolder viewHolder = new DoctorsAdapter.ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that every click listener created below captures the member bound at this
        // position.
        final OrgMembersVO orgMembersVO = orgMembersVOList.get(position);

        // A picture id of 0 falls back to the bundled placeholder drawable.
        downloadAndSetUserPic(holder, orgMembersVO.getProfilePicId());

        holder.tv_name.setText("Dr. " + orgMembersVO.getDisplayName());
        // The degree line is used only when the member has a profile with at least one education
        // entry; otherwise only the speciality is shown.
        if (orgMembersVO.getProfileVO() != null && orgMembersVO.getProfileVO().getUserEducation() != null &&
                orgMembersVO.getProfileVO().getUserEducation().size()>0) {
            ArrayList<UserEducationVO> userEducationVOS = orgMembersVO.getProfileVO().getUserEducation();
            // Sorts the member's own list in place by ascending education id, so degrees appear in
            // that order and the list is already sorted when the booking click handler reads it.
            Collections.sort(userEducationVOS, new Comparator<UserEducationVO>() {
                @Override
                public int compare(UserEducationVO f1, UserEducationVO f2) {
                    return f1.getUserEducationId() < f2.getUserEducationId() ? -1 : f1.getUserEducationId() == f2.getUserEducationId() ? 0 : 1;
                }
            });
            Iterator<UserEducationVO> userEducationVOIterator = userEducationVOS.iterator();
            // Each degree name is followed by ", ", so degrees "MBBS" and "MD" give "MBBS, MD, ".
            // The substring below drops the last two characters to give "MBBS, MD".
            String degreeList = "";
            while (userEducationVOIterator.hasNext()) {
                degreeList += userEducationVOIterator.next().getDegreeName() + ", ";
            }
                // The build whose package_name string resource matches this value shows only the
                // degrees; every other build appends " - " and the speciality.
                if (context.getResources().getString(R.string.package_name).equals("com.fentadex.vitaliah")) {
                    holder.tv_specality.setText(degreeList.substring(0, degreeList.length()-2));
                }else {
                    holder.tv_specality.setText(degreeList.substring(0, degreeList.length()-2) + " - " + orgMembersVO.getSpeciality());
                }
        } else {
            holder.tv_specality.setText(orgMembersVO.getSpeciality());
        }

        // Chat replaces booking only in clinic builds and only when the adapter was created with
        // fromClinic true. Both visibilities are set on each bind because rows are recycled.
        if (context.getResources().getBoolean(R.bool.is_clinic) && fromClinic) {
            holder.book_btn.setVisibility(View.GONE);
            holder.btn_chat.setVisibility(View.VISIBLE);
        } else {
            holder.btn_chat.setVisibility(View.GONE);
            holder.book_btn.setVisibility(View.VISIBLE);
        }

        holder.book_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged before any branch, so every booking click is
                // counted.
                BaseLogAnalyticsEvents.createCustomEvent(FireBaseEvents.BOOK_APPOINTMENT_CLICKED);

                // Appointment view type 2 opens the empty booking screen with no doctor extras.
                // Other values pass the doctor's details.
                if (context.getResources().getInteger(R.integer.appointment_view_type) == 2) {
                    context.startActivity(new Intent(context, AddAppointmentActivityEmpty.class));

                } else if (orgMembersVO.getProfileVO() != null && orgMembersVO.getProfileVO().getUserEducation() != null &&
                        orgMembersVO.getProfileVO().getUserEducation().size()>0) {
                    // Repeats the bind-time sort and degree join so that the speciality extra
                    // matches the text shown on the row.
                    ArrayList<UserEducationVO> userEducationVOS = orgMembersVO.getProfileVO().getUserEducation();
                    Collections.sort(userEducationVOS, new Comparator<UserEducationVO>() {
                        @Override
                        public int compare(UserEducationVO f1, UserEducationVO f2) {
                            return f1.getUserEducationId() < f2.getUserEducationId() ? -1 : f1.getUserEducationId() == f2.getUserEducationId() ? 0 : 1;
                        }
                    });
                    Iterator<UserEducationVO> userEducationVOIterator = userEducationVOS.iterator();
                    String degreeList = "";
                    while (userEducationVOIterator.hasNext()) {
                        degreeList += userEducationVOIterator.next().getDegreeName() + ", ";
                    }

                    Intent i = new Intent(context, AddAppointmentActivity.class);
                    i.putExtra("status", 1);
                    // The profile id is sent as a String by concatenating an empty string. The
                    // chat button below sends it without conversion under a different key.
                    i.putExtra("profileId", orgMembersVO.getUserProfileId() + "");
                    i.putExtra("displayName", orgMembersVO.getDisplayName());
                    i.putExtra("profilePicId", orgMembersVO.getProfilePicId());

                    if (context.getResources().getString(R.string.package_name).equals("com.fentadex.vitaliah")) {
                        i.putExtra("speciality", degreeList.substring(0, degreeList.length()-2));
                    }else {
                        i.putExtra("speciality", degreeList.substring(0, degreeList.length()-2) + " - " + orgMembersVO.getSpeciality());
                    }
                    context.startActivity(i);
                } else {
                    // Without education entries the plain speciality is sent, matching the
                    // fallback text on the row.
                    context.startActivity(new Intent(context, AddAppointmentActivity.class)
                            .putExtra("status", 1)
                            .putExtra("profileId", orgMembersVO.getUserProfileId() + "")
                            .putExtra("displayName", orgMembersVO.getDisplayName())
                            .putExtra("profilePicId", orgMembersVO.getProfilePicId())
                            .putExtra("speciality", orgMembersVO.getSpeciality()));
                }

            }
        });


        // Hard-coded experience details for specific doctor profiles
        if (orgMembersVO.getUserProfileId() == 461178 ||
                orgMembersVO.getUserProfileId() == 461179 ||
                orgMembersVO.getUserProfileId() == 461180 ||
                orgMembersVO.getUserProfileId() == 461181 ||
                orgMembersVO.getUserProfileId() == 461183 ||
                orgMembersVO.getUserProfileId() == 461186 ||
                orgMembersVO.getUserProfileId() == 461187 ||
                orgMembersVO.getUserProfileId() == 461188 ||
                orgMembersVO.getUserProfileId() == 461189 )
        {
            // For the fixed set of profile ids, the info icon and experience line replace the
            // expertise line, and setExpAndExpertText fills in the experience text.
            holder.iv_info.setVisibility(View.VISIBLE);
            holder.tv_expertise.setVisibility(View.GONE);
            holder.tv_experience.setVisibility(View.VISIBLE);
            setExpAndExpertText(holder.tv_expertise, holder.tv_experience, orgMembersVO.getUserProfileId());
        } else {
            // a recycled row of another doctor goes back to the layout's state
            holder.iv_info.setVisibility(View.GONE);
            holder.tv_expertise.setVisibility(View.VISIBLE);
            holder.tv_experience.setVisibility(View.GONE);
        }
        // The info listener is set on every row, but the icon is visible only for the fixed ids.
        // For any other id, setExpertiseData would show an empty message.
        holder.iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpertiseData(orgMembersVO);
            }
        });

        holder.btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ChatActivity.class);
                // Passes the profile id under "userProfileId" in its own type, unlike the String
                // "profileId" sent for booking.
                i.putExtra("userProfileId", orgMembersVO.getUserProfileId());
                context.startActivity(i);
            }
        });

        holder.ivUserPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-clinic builds open the doctor profile
                if (!context.getResources().getBoolean(R.bool.is_clinic)) {
                    // The profile screen receives the member through shared preferences instead of
                    // Intent extras. The write therefore has to finish before startActivity, and
                    // commit is synchronous.
                    saveOrgMembersVO(orgMembersVO);
                    context.startActivity(new Intent(context, DoctorProfileActivity.class));
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Looks up a fixed expertise sentence by profile id through a chained conditional, with an
     * empty string when no id matches. It then shows that sentence in a dialog titled with the
     * doctor's name.
     */
    private void setExpertiseData(final OrgMembersVO orgMembersVO) {
        String expertise = orgMembersVO.getUserProfileId() == 461178 ? "Expertise - All chronic conditions of mind and body, Eczema, Psoriasis, Migraines, Mood Disorders, Phobias, Women's Health." :
                orgMembersVO.getUserProfileId() == 461179 ? "Expertise - 25 Years experience in treating mental disorders, Sexual and lifestyle disorders with homoeopathy, Bach flower remedies, EFT and other holistic therapies" :
                        orgMembersVO.getUserProfileId() == 461180 ? "Expertise - Tomatis protocol, Chronic illnesses, Mental disorders" :
                                orgMembersVO.getUserProfileId() == 461181 ? "Expertise - Pediatrics, Behavior problems of children, Womens health, Counseling" :
                                orgMembersVO.getUserProfileId() == 461183 ? "Expertise - All chronic conditions, Mood disorders, Personality Disorders, Children's issues" :
                                        orgMembersVO.getUserProfileId() == 461186 ? "Expertise - Clinical nutrition, mental health counseling, bach flower therapy" :
                                                orgMembersVO.getUserProfileId() == 461187 ? "Expertise - ADHD, ADD, Hysteria mood disorders" :
                                                        orgMembersVO.getUserProfileId() == 461188 ? "Expertise - Mood disorders, Womens helath" :
                                                                orgMembersVO.getUserProfileId() == 461189 ? "Expertise - Pediatrics" : "";

        // The single Close button only cancels the dialog.
        new AlertDialog.Builder(context)
                .setTitle("Dr. " + orgMembersVO.getDisplayName())
                .setMessage(expertise)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Sets only the experience text, chosen by matching the id against the same fixed set used in
     * onBindViewHolder. An id outside that set leaves the view's current text unchanged.
     */
    private void setExpAndExpertText(TextView tvExpertise, TextView tvExperience,
                                     long userProfileId) {

        if (userProfileId == 461178) {
            tvExperience.setText("Experience - 23 Years");
        } else if (userProfileId == 461179) {
            tvExperience.setText("Experience - 25 Years");
        } else if (userProfileId == 461180) {
            tvExperience.setText("Experience - 39 Years");
        } else if (userProfileId == 461181) {
            tvExperience.setText("Experience - 29 Years");
        } else if (userProfileId == 461183) {
            tvExperience.setText("Experience - 25 Years");
        } else if (userProfileId == 461186) {
            tvExperience.setText("Experience - 30 Years");
        } else if (userProfileId == 461187) {
            tvExperience.setText("Experience - 29 Years");
        } else if (userProfileId == 461188) {
            tvExperience.setText("Experience - 22 Years");
        } else if (userProfileId == 461189) {
            tvExperience.setText("Experience - 30 Years");
        }


    }


    /**
     * Serializes the member with the shared type token and stores it under "orgMembersVO",
     * replacing any earlier value. commit blocks until the write completes.
     */
    public void saveOrgMembersVO(OrgMembersVO orgMembersVO) {
        Gson gson = new Gson();
        String json = gson.toJson(orgMembersVO, entityType);
        AppUtil.getSP(context).edit().putString("orgMembersVO", json).commit();
    }

    /**
     * Loads the picture from the image web service by id, or the placeholder when the id is 0. A
     * failed download also shows the placeholder, and both cases are cropped to a circle.
     */
    private void downloadAndSetUserPic(ViewHolder holder, long imageDownloadId) {
        if (imageDownloadId != 0) {
            String url = "https://www.service.example/webservices/getUploadedImage/" + imageDownloadId;
            Log.d("CommentsAdapter", "Url=" + url);
            Picasso.with(context).load(url)
                    .error(R.drawable.doctor_profile_chat)
                    .transform(new CircleTransform())
                    .into(holder.ivUserPic);
        } else {
            Picasso.with(context)
                    .load(R.drawable.doctor_profile_chat)
                    .transform(new CircleTransform())
                    .into(holder.ivUserPic);
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the held list, so whoever changes that list must notify the
        // adapter.
        return orgMembersVOList.size();
    }

    /**
     * Looks up each row's child views once per inflated layout, so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_info, ivUserPic;
        private TextView tv_name, tv_specality, tv_expertise, tv_experience;
        private Button btn_chat, book_btn;
        private LinearLayout card_view;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_info = itemView.findViewById(R.id.iv_info);
            ivUserPic = itemView.findViewById(R.id.iv_user_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_specality = itemView.findViewById(R.id.tv_specality);
            btn_chat = itemView.findViewById(R.id.btn_chat);
            tv_expertise = itemView.findViewById(R.id.tv_expertise);
            tv_experience = itemView.findViewById(R.id.tv_experience);
            book_btn = itemView.findViewById(R.id.book_btn);
            card_view = itemView.findViewById(R.id.card_view);
        }
    }

}
