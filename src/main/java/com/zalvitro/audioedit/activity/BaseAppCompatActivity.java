package com.zalvitro.audioedit.activity;

/**
 * Base of the video screens; the same request contract as BaseActivity.
 */
public class BaseAppCompatActivity extends BaseActivity {
}
