// Stand-in for React Native's MainReactPackage: React Native's own modules, none of which this app calls.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/**
 * Adds none of React Native's core modules here.
 */
public class MainReactPackage implements ReactPackage {
}
