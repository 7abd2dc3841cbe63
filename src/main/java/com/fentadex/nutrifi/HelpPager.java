package com.fentadex.nutrifi;

import androidx.appcompat.app.AppCompatActivity;

public class HelpPager extends AppCompatActivity {
}
