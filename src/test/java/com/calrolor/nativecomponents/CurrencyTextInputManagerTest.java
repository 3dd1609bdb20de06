/*
 * Checks under Robolectric that the currency module, once mounted on a text field's tag, reformats
 * each typed digit as a dollar amount and reports every change to JS as a text-changed event.
 * Clearing the field leaves it empty and sends no event. After unmount, typed digits stay as they
 * are and no event is sent.
 */
package com.calrolor.nativecomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrora.netinfo.AppHarness;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextChangedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTextInputManagerTest {

    @Test
    public void formatsTypedDigitsUntilUnmounted() {
        AppHarness harness = new AppHarness();
        CurrencyTextInputManager module = harness.module("CurrencyTextInputManager");
        UIManagerModule uiManager = harness.reactContext.getNativeModule(UIManagerModule.class);
        ReactEditText field = new ReactEditText(harness.app);
        int tag = uiManager.addRootView(field);
        List<String> events = new ArrayList<>();
        uiManager.getEventDispatcher().addListener(event -> {
            ReactTextChangedEvent changed = (ReactTextChangedEvent) event;
            events.add(changed.getViewTag() + " " + changed.getText() + " " + changed.getEventCount());
        });
        module.mount(tag);
        // The main looper is run after each step, so any work posted to it finishes before the
        // checks.
        AppHarness.runLooper(0);

        List<String> shown = new ArrayList<>();
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            field.append(digit);
            AppHarness.runLooper(0);
            shown.add(field.getText().toString());
        }
        // Digits fill from the cents upward: each new digit shifts the amount one place left, so
        // 1, 2, 3, 4 go from $0.01 to $12.34.
        assertEquals(Arrays.asList("$0.01", "$0.12", "$1.23", "$12.34"), shown);
        // Each event carries the field's tag, the formatted text and a count that starts at 1 and
        // rises by one per change.
        assertEquals(Arrays.asList(tag + " $0.01 1", tag + " $0.12 2", tag + " $1.23 3", tag + " $12.34 4"), events);

        field.setText("");
        AppHarness.runLooper(0);
        assertEquals("", field.getText().toString());
        // Clearing the field is neither formatted to an amount nor reported as a fifth event.
        assertEquals(4, events.size());

        module.unmount(tag);
        AppHarness.runLooper(0);
        field.append("56");
        AppHarness.runLooper(0);
        // After unmount the raw text stays in the field and no further event is sent.
        assertEquals("56", field.getText().toString());
        assertEquals(4, events.size());
    }
}
