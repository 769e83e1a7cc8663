package com.activity.main;

import android.app.Activity;

public class SelectFolderActivity extends Activity {
}
