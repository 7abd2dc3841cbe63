package com.fentadex.nutrifi.twilio;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Video consultation of an appointment (extras "appointMeetId", "patientId"). The video service
 * is not rebuilt here: the screen shows which appointment it was opened for.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("Video consultation for appointment " + getIntent().getLongExtra("appointMeetId", 0)
            + " of patient " + getIntent().getLongExtra("patientId", 0));
        setContentView(text);
    }
}
