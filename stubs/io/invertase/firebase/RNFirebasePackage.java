// Stand-in for react-native-firebase's core package: a ReactPackage that adds no module here.
package io.invertase.firebase;

import com.facebook.react.ReactPackage;

/**
 * Overrides no methods here.
 */
public class RNFirebasePackage implements ReactPackage {
}
