// Stand-in for react-native-randombytes' package (random bytes): a ReactPackage that adds no module here.
package com.bitgo.randombytes;

import com.facebook.react.ReactPackage;

public class RandomBytesPackage implements ReactPackage {
}
