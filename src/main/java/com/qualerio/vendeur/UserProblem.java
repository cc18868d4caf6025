package com.qualerio.vendeur;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows only the activity_user_problem layout: the seller's account is inactive.
 */
public class UserProblem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_problem);
    }
}
