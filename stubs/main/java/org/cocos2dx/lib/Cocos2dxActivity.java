package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity. The game's own activity only extends it; the engine's
 * GL view and native library are not part of this stand-in.
 */
public class Cocos2dxActivity extends Activity {
}
