/*
 * Stand-in for the channel SDK's splash activity, which cannot be had here: a plain Activity.
 */
package com.qk.game;

import android.app.Activity;

public class SplashActivity extends Activity {
}
