package com.zalvitro.audioedit.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the tab host, which only needs the support fragment manager.
 */
public class BaseFramentActivity extends AppCompatActivity {
}
