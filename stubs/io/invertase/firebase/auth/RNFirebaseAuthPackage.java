// Stand-in for react-native-firebase's auth package (a sign-in service, not rebuilt): a ReactPackage that adds no module here.
package io.invertase.firebase.auth;

import com.facebook.react.ReactPackage;

/**
 * Overrides no ReactPackage methods here.
 */
public class RNFirebaseAuthPackage implements ReactPackage {
}
