/*
 * Stand-in for Unity's player activity, which cannot be had here: a plain Activity, with no engine.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
