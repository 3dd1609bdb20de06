// Stand-in for react-native-firebase's messaging package (push, not rebuilt): a ReactPackage that adds no module here.
package io.invertase.firebase.messaging;

import com.facebook.react.ReactPackage;

/**
 * Overrides no ReactPackage methods here.
 */
public class RNFirebaseMessagingPackage implements ReactPackage {
}
