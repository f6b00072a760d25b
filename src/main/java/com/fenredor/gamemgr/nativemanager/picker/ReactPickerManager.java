/*
 * Backs the JS component XSJPickerView with a WheelView that scrolls through a list of items.
 * Props arrive through the @ReactProp setters: data installs the item list, selectedValue scrolls
 * to a matching item, and cyclic toggles wrap-around. When the user settles on an item, the
 * wheel's listener sends an onChangeAndroid event with the index back to JS.
 * getExportedCustomBubblingEventTypeConstants registers that event name so JS can listen for it.
 */
package com.fenredor.gamemgr.nativemanager.picker;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

public class ReactPickerManager extends SimpleViewManager<WheelView> {
    public static final String REACT_PICKER_CLASS = "XSJPickerView";
    ReactApplicationContext mCallerContext;

    private static String TAG = "LDD.ReactPickerManager";

    public ReactPickerManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_PICKER_CLASS;
    }

    @Override
    protected WheelView createViewInstance(final ThemedReactContext reactContext) {
        // Each mounted component gets its own wheel, and cyclic starts off until the prop says
        // otherwise.
        final WheelView wheelView = new WheelView(reactContext);
        wheelView.setCyclic(false);

        // 设置初始化的时候文字颜色
        wheelView.setTextColorCenter(0xff2A2A2A);
        wheelView.setTextColorOut(0xffA8A8A8);
        wheelView.setDividerColor(0xffD5D5D5);

        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                WritableMap event = Arguments.createMap();
                event.putInt("itemIndex", index);
                // The event is addressed by the wheel's view id, which is read when the event
                // fires rather than when the view is created, so it is the id React has set by
                // then.
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(wheelView.getId(), "onChangeAndroid", event);
            }
        });

        return wheelView;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps the native event name to the JS prop of the same name for the bubbling phase, so a
        // JS onChangeAndroid handler receives the itemIndex map.
        return MapBuilder.builder()
                .put(
                        "onChangeAndroid",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onChangeAndroid")))
                .build();
    }


    /**
     * Replaces the wheel's list that selectedValue searches, so data must arrive before
     * selectedValue has any effect.
     */
    @ReactProp(name = "data")
    public void setData(WheelView view, ReadableArray data) {
        view.setAdapter(new ArrayWheelAdapter(data.toArrayList()));
    }

    @ReactProp(name = "selectedValue")
    public void setSelectedValue(WheelView view, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        // indexOf searches the adapter installed by setData; for data ["a","b","c"] and value "b"
        // the index is 1 and the wheel moves to the second row.
        int index = view.getAdapter().indexOf(value);
        view.setCurrentItem(index);
    }

    @ReactProp(name = "cyclic")
    public void setCyclic(WheelView view, boolean cyclic) {
        view.setCyclic(cyclic);
    }
}
