package com.torvarel.activity.patient;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the patient screens. PatientHomeActivity extends it; every lifecycle call it
 * makes on super reaches AppCompatActivity.
 */
public abstract class PatientBaseActivity extends AppCompatActivity {
}
