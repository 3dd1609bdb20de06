// Stand-in for react-native-video's package (video playback): a ReactPackage that adds no module here.
package com.brentvatne.react;

import com.facebook.react.ReactPackage;

/**
 * No video view manager here, unlike react-native-video's package.
 */
public class ReactVideoPackage implements ReactPackage {
}
