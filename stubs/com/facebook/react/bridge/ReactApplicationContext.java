// Stand-in for React Native's ReactApplicationContext: the application context with the bridge's own modules.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.uimanager.UIManagerModule;

public class ReactApplicationContext extends ContextWrapper {
    private final UIManagerModule uiManager = new UIManagerModule(this);

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /**
     * This context's one instance of the module, or null when the bridge holds none of that class.
     */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        // Finds only the UIManagerModule here; React Native looks up any registered module.
        return moduleInterface.isInstance(uiManager) ? moduleInterface.cast(uiManager) : null;
    }
}
