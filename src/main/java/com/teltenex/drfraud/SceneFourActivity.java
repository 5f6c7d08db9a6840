/*
 * An activity with no members, so it behaves as a plain AppCompatActivity.
 */
package com.teltenex.drfraud;

import android.support.v7.app.AppCompatActivity;

public class SceneFourActivity extends AppCompatActivity {
}
