package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity: the engine and the native game are not rebuilt
 * here, so this is a plain activity.
 */
public class Cocos2dxActivity extends Activity {
}
