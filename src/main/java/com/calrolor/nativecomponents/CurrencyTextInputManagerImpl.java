/*
 * Reformats a React Native text input as US dollars while the user types. JavaScript calls mount
 * with a view tag, which queues a UI block that finds the input, limits it to digits, attaches a
 * PriceTextWatcher and records it in viewMap; unmount removes that watcher again. After each edit
 * the watcher reads every digit as cents, writes the formatted amount back into the field and
 * sends a text-changed event carrying that string to JavaScript.
 */
package com.calrolor.nativecomponents;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;

import com.calrolor.utils.DebugLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextChangedEvent;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyTextInputManagerImpl extends CurrencyTextInputManager {
    private String TAG = CurrencyTextInputManager.class.getCanonicalName();
    /**
     * Keyed by view tag so that unmount can find the watcher that mount attached; a second mount
     * for the same tag replaces the stored entry.
     */
    private Map<Integer, PriceTextWatcher> viewMap = new HashMap<>();

    private class PriceTextWatcher implements TextWatcher {

        private final ReactEditText textInput;

        public PriceTextWatcher(ReactEditText textInput) {
            this.textInput = textInput;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null or empty text is left as it is and sends no event, so a cleared field stays
            // empty rather than showing $0.00.
            if (s == null) {
                return;
            }

            String original = s.toString();
            if (original.isEmpty()) {
                return;
            }

            // detach while reformatting so setText does not re-enter this watcher
            textInput.removeTextChangedListener(this);

            String formatted = parseAndSetPrice(textInput, original);

            // The watcher is attached again before the event is sent, so the next keystroke is
            // formatted too.
            textInput.addTextChangedListener(this);

            dispatchEvent(textInput, formatted);
        }
    }

    private CurrencyTextInputManagerImpl(ReactApplicationContext context) {
        super(context);
    }

    /**
     * The constructor is private, so this factory is the only way to build the module; it returns
     * the base type.
     */
    public static CurrencyTextInputManager newInstance(ReactApplicationContext context) {
        CurrencyTextInputManager impl = new CurrencyTextInputManagerImpl(context);

        DebugLog.logDebug("", "newInstance : " + impl.hashCode());

        return impl;
    }

    @ReactMethod
    @Override
    public void mount(Integer viewTag) {
        getReactApplicationContext().getNativeModule(UIManagerModule.class)
            .addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nvuiManager) {
                    // Resolving the tag inside a UI block defers the lookup until the view
                    // operations already queued have run. The cast requires the tag to name a
                    // ReactEditText.
                    ReactEditText textInput = (ReactEditText) nvuiManager.resolveView(viewTag.intValue());

                    // A number input type limits the keyboard to digits, which parseAndSetPrice
                    // expects.
                    textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    textInput.setBlurOnSubmit(false);

                    PriceTextWatcher watcher = new PriceTextWatcher(textInput);
                    textInput.addTextChangedListener(watcher);

                    viewMap.put(viewTag, watcher);
                }
            });
    }

    /**
     * Strips dollar signs, commas and dots, reads the remaining digits as cents and formats them.
     * For example, typing 5 after "$12.34" gives "$12.345", which becomes "12345"; scale 2 makes
     * that 12345.00, and dividing by 100 keeps scale 2 and gives 123.45, shown as "$123.45".
     * Deleting the last digit of "$12.34" gives "123", so the field shows "$1.23".
     */
    private String parseAndSetPrice(ReactEditText textInput, String original) {
        // This default is returned if parsing throws, for example on a letter, and in that case
        // the field is not rewritten.
        String formatted = "$0.00";
        try {
            String noCommas = original.replaceAll("[$,.]", "");

            // digits are read as cents; a field with every digit deleted reads as 0
            BigDecimal parsed = new BigDecimal(noCommas.isEmpty() ? "0" : noCommas).setScale(2,
                BigDecimal.ROUND_FLOOR).divide(new BigDecimal(100),
                BigDecimal.ROUND_FLOOR);

            formatted = NumberFormat.getCurrencyInstance(Locale.US).format(parsed);

            textInput.setText(formatted);
            // Moves the cursor to the end so the next digit is appended after the cents.
            textInput.setSelection(formatted.length());
        } catch (Exception e) {
            // do nothing
        }

        return formatted;
    }

    private void dispatchEvent(final ReactEditText view,
                               final String formatted) {

        // prependUIBlock puts this block ahead of UI blocks already queued. The view's event
        // counter is incremented for each event sent.
        getReactApplicationContext().getNativeModule(UIManagerModule.class).prependUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nvuiManager) {
                DebugLog.logDebug("", "dispatchEvent : " + view.getId());

                getReactApplicationContext().getNativeModule(UIManagerModule.class)
                    .getEventDispatcher()
                    .dispatchEvent(new ReactTextChangedEvent(
                        view.getId(),
                        formatted,
                        view.incrementAndGetEventCounter()));
            }
        });
    }

    @ReactMethod
    @Override
    public void unmount(Integer viewTag) {
        getReactApplicationContext().getNativeModule(UIManagerModule.class)
            .addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nvuiManager) {
                    // Undoes mount: later edits are left as typed and send no event.
                    PriceTextWatcher watcher = viewMap.remove(viewTag);
                    if (watcher != null) {
                        watcher.textInput.removeTextChangedListener(watcher);
                    }
                }
            });
    }

}
