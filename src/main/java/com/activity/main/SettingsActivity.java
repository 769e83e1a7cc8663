package com.activity.main;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
