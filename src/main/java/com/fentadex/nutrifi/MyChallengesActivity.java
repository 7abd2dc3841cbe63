/*
 * Lists the locally stored challenges, once at creation, with each status code turned into a
 * label.
 */
package com.fentadex.nutrifi;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentadex.nutrifi.database.ChallengesDbUtil;
import com.fentadex.nutrifi.vo.PatientChallengeVo;
import com.fentadex.pnataraj.R;

import java.util.ArrayList;

/**
 * The patient's challenges as the background sync last stored them: name, owner and status.
 */
public class MyChallengesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indexed by status code, so the order of this array defines what each code means.
        String[] statuses = getResources().getStringArray(R.array.challenge_status);
        ArrayList<String> rows = new ArrayList<>();
        for (PatientChallengeVo.Challenge challenge : ChallengesDbUtil.getAllChallenges(this)) {
            int status = challenge.getStatus();
            rows.add(getString(R.string.challenge_row, challenge.getChallengeName(), challenge.getOwnerName(),
                    status >= 0 && status < statuses.length ? statuses[status] : String.valueOf(status)));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
