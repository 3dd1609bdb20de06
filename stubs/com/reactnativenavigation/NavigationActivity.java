// Stand-in for react-native-navigation's NavigationActivity: the activity that shows the React screens.
package com.reactnativenavigation;

import android.app.Activity;

/**
 * Overrides no Activity methods here.
 */
public class NavigationActivity extends Activity {
}
