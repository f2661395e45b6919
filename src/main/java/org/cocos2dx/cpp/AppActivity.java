package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game project's own activity, which ManagerGame extends.
 */
public class AppActivity extends Cocos2dxActivity {
}
