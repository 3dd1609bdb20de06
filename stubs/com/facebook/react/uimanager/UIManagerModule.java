// Stand-in for React Native's UIManagerModule: runs UI blocks on the main thread and dispatches view events.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.concurrent.LinkedBlockingDeque;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private static final int ROOT_VIEW_TAG_INCREMENT = 10;

    private final NativeViewHierarchyManager nativeViewHierarchyManager = new NativeViewHierarchyManager();
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final LinkedBlockingDeque<UIBlock> uiBlocks = new LinkedBlockingDeque<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int nextRootViewTag = 1;

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /**
     * Registers a view made on the native side and gives it its tag, which JS then uses to
     * address it.
     */
    public synchronized <T extends View> int addRootView(T rootView) {
        int tag = nextRootViewTag;
        nextRootViewTag += ROOT_VIEW_TAG_INCREMENT;
        rootView.setId(tag);
        nativeViewHierarchyManager.tagsToViews.put(tag, rootView);
        return tag;
    }

    public void addUIBlock(UIBlock block) {
        uiBlocks.addLast(block);
        // Runs the block on the main looper's next turn; React Native holds it until the current
        // JS batch's view updates are dispatched.
        uiHandler.post(this::flushUIBlocks);
    }

    public void prependUIBlock(UIBlock block) {
        uiBlocks.addFirst(block);
        uiHandler.post(this::flushUIBlocks);
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    private void flushUIBlocks() {
        UIBlock block;
        while ((block = uiBlocks.pollFirst()) != null) {
            block.execute(nativeViewHierarchyManager);
        }
    }
}
