/*
 * Activity that only shows the activity_entreprise_problem layout, reading no extras and holding
 * no state.
 */
package com.qualerio.vendeur;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EntrepriseProblem extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entreprise_problem);
    }
}
