package com.fentadex.nutrifi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The booking screen of appointment_view_type 2; this app is built with type 1, which books with
 * AddAppointmentActivity, so nothing starts it here.
 */
public class AddAppointmentActivityEmpty extends AppCompatActivity {
}
