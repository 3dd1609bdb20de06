// Stand-in for react-native-contacts' package (device contacts): a ReactPackage that adds no module here.
package com.rt2zz.reactnativecontacts;

import com.facebook.react.ReactPackage;

/**
 * Overrides no ReactPackage methods here.
 */
public class ReactNativeContacts implements ReactPackage {
}
