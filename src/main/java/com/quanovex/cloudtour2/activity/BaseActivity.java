package com.quanovex.cloudtour2.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 应用界面的基类
 */
public class BaseActivity extends AppCompatActivity {
}
