// Stand-in for React Native's ViewManager: a native view type that JS can create.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
