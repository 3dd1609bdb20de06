// Stand-in for React Native's ReactEditText: the native view behind a JS TextInput.
package com.facebook.react.views.textinput;

import android.content.Context;
import android.widget.EditText;

public class ReactEditText extends EditText {
    private boolean blurOnSubmit = true;
    private int nativeEventCount;

    public ReactEditText(Context context) {
        super(context);
    }

    public void setBlurOnSubmit(boolean blurOnSubmit) {
        // Only stored here; React Native acts on it on submit.
        this.blurOnSubmit = blurOnSubmit;
    }

    public int incrementAndGetEventCounter() {
        return ++nativeEventCount;
    }
}
