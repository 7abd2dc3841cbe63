/*
 * Shows a ListView of exercise diary entries, each with its exercise name, a summary of duration,
 * sets, reps and weight, a YouTube button and a completion checkbox. An entry with id 0 is
 * unlogged. Checking its box gives it a random id and the current time, inserts it locally through
 * DatabaseHandler, then sends two local broadcasts and an analytics hit. Entries with a nonzero id
 * are shown checked and cannot be clicked. The list passed in is kept and changed in place, and
 * getMexerciseDiaryVOs returns that same list.
 */
package com.fentadex.nutrifi.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentadex.nutrifi.NutritionApplication;
import com.fentadex.nutrifi.database.DatabaseHandler;
import com.fentadex.nutrifi.util.AppUtil;
import com.fentadex.nutrifi.util.Log;
import com.fentadex.nutrifi.vo.ExerciseDiaryVO;
import com.fentadex.nutrifi.vo.ExerciseVO;
import com.fentadex.pnataraj.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class ExerciseTimeAdapter extends BaseAdapter {

    private String TAG = ExerciseTimeAdapter.class.getName();
    private FragmentActivity mContext;
    /**
     * Holder for the row currently being bound. getView reassigns it on every call, so it is only
     * meaningful within that call.
     */
    ExerciseTimeAdapter.Holder mDataHolder;
    ArrayList<ExerciseDiaryVO> mexerciseDiaryVOs;

    public ExerciseTimeAdapter(FragmentActivity context, ArrayList<ExerciseDiaryVO> exerciseDiaryVOs) {
        this.mContext = context;
        this.mexerciseDiaryVOs = exerciseDiaryVOs;
    }

    @Override
    public int getCount() {
        return mexerciseDiaryVOs.size();
    }

    @Override
    public ExerciseDiaryVO getItem(int position) {
        return mexerciseDiaryVOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids do not tell entries apart.
        return 0;
    }

    public ArrayList<ExerciseDiaryVO> getMexerciseDiaryVOs() {
        return mexerciseDiaryVOs;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        mDataHolder = new ExerciseTimeAdapter.Holder();
        // Views are inflated only when ListView supplies no recycled view; a recycled view carries
        // its Holder in its tag.
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_exercise_time,
                    viewGroup, false);

            mDataHolder.exerciseName = (TextView) view.findViewById(R.id.tv_exercise_name);
            mDataHolder.exerciseSetsAndReps = (TextView) view.findViewById(R.id.tv_exercise_counts);
            mDataHolder.exerciseYoutubeUrl =  (ImageView) view.findViewById(R.id.iv_youtube_url);
            mDataHolder.exerciseStatus =  (CheckBox) view.findViewById(R.id.checkbox_exercise_result);

            view.setTag(mDataHolder);

        } else
            mDataHolder =  (ExerciseTimeAdapter.Holder) view.getTag();

        // The checkbox tag holds the item position read by the check listener
        mDataHolder.exerciseStatus.setTag(position);

        ExerciseDiaryVO eDiaryVO = mexerciseDiaryVOs.get(position);
        ExerciseVO eVO = eDiaryVO.getExerciseVO();
        mDataHolder.exerciseName.setText(eVO.getExerciseCollectionVO().getExerciseName());
        mDataHolder.exerciseSetsAndReps.setText(getExerciseSetsAndReps(eVO));

        // An id of 0 marks an entry not yet logged; any other id means it has been stored, so its
        // checkbox is fixed.
        if (eDiaryVO.getId() == 0) {
            // The listener is attached before setChecked(false) below, and unchecking never logs.
            // A later check reads the position from the tag set above, so the entry logged is the
            // one currently bound to this recycled row.
            mDataHolder.exerciseStatus.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                            buttonView.setChecked(true);
                            // Making the box unclickable stops a further tap from unchecking it.
                            buttonView.setClickable(false);
                            DatabaseHandler db = DatabaseHandler.dbInit(mContext);

                            try {
                                final Random rand = new Random();
                                Log.d(TAG, "3");
                                Calendar c = Calendar.getInstance();
                                int index = (Integer) buttonView.getTag();
                                ExerciseDiaryVO exerciseDiaryVO = getItem(index);
                                // The random id turns the entry into a logged one, so the next
                                // getView shows it checked and locked.
                                exerciseDiaryVO.setId(rand.nextInt());
                                exerciseDiaryVO.setDateOfExercise(c.getTime());
                                db.insertExerciseLocally(exerciseDiaryVO);
                                // Runs only if the insert did not throw. Any exception in this
                                // block is printed, and the broadcasts and analytics are skipped.
                                triggerUpdate();
                                Log.d(TAG, "4");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                    Log.d(TAG, "Exercise check box status : " + isChecked);
                }
            });
            mDataHolder.exerciseStatus.setChecked(false);
            mDataHolder.exerciseStatus.setClickable(true);
        } else {
            // The listener is removed before setChecked(true), so a row recycled into this state
            // cannot fire a logging listener left over from an earlier entry.
            mDataHolder.exerciseStatus.setOnCheckedChangeListener(null);
            mDataHolder.exerciseStatus.setChecked(true);
            mDataHolder.exerciseStatus.setClickable(false);
        }



        String youTubeLink = eDiaryVO.getExerciseVO().getExerciseCollectionVO().getYouTubeVideoUrl();
        setYouTubeLink(mDataHolder.exerciseYoutubeUrl, youTubeLink);

        return view;
    }

    private void triggerUpdate() {
        // Two local broadcasts, one for the exercise action and one for the app refresh action,
        // tell receivers registered with LocalBroadcastManager in this process to reload.
        Intent intent = new Intent("com.fentadex.nutrifi.services.action.EXERCISE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        Intent refreshIntent = new Intent("com.fentadex.nutrifi.services.action.app.refresh");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
        logExerciseHits();
    }

    private void logExerciseHits(){
        // Sends one analytics event with value 1 per logged exercise. The cast requires the app's
        // Application class to be NutritionApplication.
        Tracker t = ((NutritionApplication)mContext.getApplication()).getTracker(
                NutritionApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Exercise")
                .setAction("Exercise-logged")
                .setLabel("Event-Logs")
                .setValue(1)
                .build());

        // This map is only written to the log.
        HashMap<String, String> event = new HashMap<String, String>();
        String value = "Yes";
        event.put("Exercise-logged", value);
        Log.d("BFSync bk data", event.toString());
    }

    private void setYouTubeLink(ImageView view, String linkUrl) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An empty or null link shows a toast instead of starting a view intent.
                if(!TextUtils.isEmpty(linkUrl)){
                    Intent youtubeIntent = new Intent();
                    youtubeIntent.setAction(Intent.ACTION_VIEW);
                    youtubeIntent.setData(Uri.parse(linkUrl));
                    mContext.startActivity(youtubeIntent);

                }
                else{
                    AppUtil.showToast(mContext, mContext.getString(R.string.noYouTubeLink));
                }
            }
        });
    }

    /**
     * Builds the summary from the nonzero fields in a fixed order. For example, duration 20, sets
     * 3, reps 12 and weight 0 give "20Mins 3Sets,12 Reps". A null exercise, or one with all fields
     * at zero, gives an empty builder.
     */
    public StringBuilder getExerciseSetsAndReps(ExerciseVO exerciseVO) {
        StringBuilder exerciseCounts = new StringBuilder();
        if (exerciseVO != null) {
            int sets = exerciseVO.getSets();
            int reps = exerciseVO.getRepetition();
            long duration = exerciseVO.getDuration();
            double weight = exerciseVO.getWeight();

            if (duration != 0) {
                exerciseCounts.append(duration + "Mins ");
            }
            if (sets != 0) {
                exerciseCounts.append(sets + "Sets");
            }
            if (reps != 0) {
                exerciseCounts.append("," + reps + " Reps");
            }
            if (weight != 0) {
                exerciseCounts.append("," + weight + " Kg");
            }
        }
        return exerciseCounts;
    }

    /**
     * Per-row view cache, stored in the inflated view's tag.
     */
    static class Holder {

        TextView exerciseName, exerciseSetsAndReps;
        CheckBox exerciseStatus;
        ImageView exerciseYoutubeUrl;
    }
}
