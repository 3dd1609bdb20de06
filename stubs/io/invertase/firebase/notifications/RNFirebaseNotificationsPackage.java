// Stand-in for react-native-firebase's notifications package (push, not rebuilt): a ReactPackage that adds no module here.
package io.invertase.firebase.notifications;

import com.facebook.react.ReactPackage;

/**
 * Overrides no ReactPackage methods here.
 */
public class RNFirebaseNotificationsPackage implements ReactPackage {
}
