package com.fenredor.gamemgr.nativemanager.picker;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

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
import com.fenredor.gamemgr.R;

import java.util.Map;

/**
 * Native view manager behind the JS component "XSJDoublePickerView". The view is inflated from
 * picker_layout, and the setters find its WheelView by id.
 */
public class ReactDoublePickerManager extends SimpleViewManager<View> {
    public static final String REACT_PICKER_CLASS = "XSJDoublePickerView";
    ReactApplicationContext mCallerContext;

    private static String TAG = "LDD.ReactDoublePickerManager";

    public ReactDoublePickerManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_PICKER_CLASS;
    }

    @Override
    protected View createViewInstance(final ThemedReactContext reactContext) {
        // The inflated container is the root view that React tracks, and events are keyed by its
        // id rather than by the id of the wheel inside it.
        View container = LayoutInflater.from(reactContext).inflate(R.layout.picker_layout, null);
        WheelView wheelView = container.findViewById(R.id.wheel_view);
        wheelView.setCyclic(false);
        // The wheel reports the selected position to JS as "itemIndex" through the onChangeAndroid
        // event, and does not report the value.
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.e(TAG, "onItemSelected: " + index);
                WritableMap event = Arguments.createMap();
                event.putInt("itemIndex", index);
                reactContext.getJSModule(RCTEventEmitter.class)
                        .receiveEvent(container.getId(), "onChangeAndroid", event);
            }
        });

        return container;
    }

    /**
     * The registered name must match the event name sent in receiveEvent, so that JS can receive
     * it as a bubbling onChangeAndroid prop.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put(
                        "onChangeAndroid",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onChangeAndroid")))
                .build();
    }


    /**
     * Each call replaces the wheel's adapter with a new item list. selectedValue looks values up
     * in that adapter, so it needs data to have been set first.
     */
    @ReactProp(name = "data")
    public void setData(View view, ReadableArray data) {
        ((WheelView) view.findViewById(R.id.wheel_view)).setAdapter(new ArrayWheelAdapter(data.toArrayList()));
        Log.e(TAG, "setData: " + data);
    }
    /**
     * A null or empty value leaves the current selection as it is. The index comes from
     * the adapter's indexOf, so a value not in the data gives -1.
     */
    @ReactProp(name = "selectedValue")
    public void setSelectedValue(View view, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        Log.e(TAG, "setSelectedValue: " + value);
        WheelView wheelView = view.findViewById(R.id.wheel_view);
        int index = wheelView.getAdapter().indexOf(value);
        wheelView.setCurrentItem(index);

    }

    /**
     * The default is non-cyclic, as set in createViewInstance.
     */
    @ReactProp(name = "cyclic")
    public void setCyclic(View view, boolean cyclic) {
        ((WheelView) view.findViewById(R.id.wheel_view)).setCyclic(cyclic);
    }
}
