package com.synonia.workouttracker.activities;

import android.support.v4.app.FragmentActivity;

// SKELETON: to be written (placeholder so the tree compiles)
public class SkypeActivity extends FragmentActivity {

}
