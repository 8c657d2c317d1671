package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, opened by AppObbExtension once the expansion file is in place.
 */
public class AppActivity extends Cocos2dxActivity {
}
