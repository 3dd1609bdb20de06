// Stand-in for Appsee's package (session recording, an analytics service): a ReactPackage that adds no module here.
package com.appsee.reactnative;

import com.facebook.react.ReactPackage;

public class AppseeReactPackage implements ReactPackage {
}
