package com.norlelix.alerterh;

import android.app.Activity;

public class Activity_Login_password extends Activity {
}
