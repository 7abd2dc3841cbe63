package com.fentadex.nutrifi;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Chat with a doctor (extra "userProfileId"). The chat service is not rebuilt here: the screen
 * shows which doctor it was opened for.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("Chat with doctor " + getIntent().getLongExtra("userProfileId", 0));
        setContentView(text);
    }
}
