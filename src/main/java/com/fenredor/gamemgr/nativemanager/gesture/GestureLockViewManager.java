/*
 * Exposes the pattern lock to React Native as the RNTGesture view. Each created view shares one
 * result listener that grades the drawn pattern against that view's password prop. The listener
 * then sends a bubbling "result" event, which JavaScript receives through the onResult prop.
 */
package com.fenredor.gamemgr.nativemanager.gesture;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureLockViewManager extends SimpleViewManager<GestureLockView> {

  private static final String TAG = "GestureLockViewManager";

  private ReactApplicationContext mContext;

  private GestureLockView.OnResultListener mOnResultListener = new GestureLockView.OnResultListener() {
    @Override
    public void onResult(GestureLockView view, String result) {
      Log.d(TAG, "onResult: ");
      // Codes: -1 when no password is set, 1 on a match, 0 on a mismatch.
      int code = -1;
      String targetPassword = view.getTargetPassword();
      if (TextUtils.isEmpty(targetPassword)) {
        // 未设置 target password
        code = -1;
      } else {
        if (targetPassword.equals(result)) {
          // 密码正确
          code = 1;
        } else {
          // 密码错误
          code = 0;
        }
      }
      // Sent as a JSON string under the event's result key, holding both the pattern and the code;
      // pattern 1235 against password 1235 gives code 1.
      JSONObject json = new JSONObject();
      try {
        json.put("result", result);
        json.put("code", code);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      Log.d(TAG, "onResult: code = " + code);
      WritableMap event = Arguments.createMap();
      event.putString("result", json.toString());
      // The event goes to the view that was drawn on, compared against that view's password.
      mContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "result", event);
    }
  };

  public GestureLockViewManager(ReactApplicationContext reactContext) {
    mContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNTGesture";
  }

  @Override
  protected GestureLockView createViewInstance(ThemedReactContext reactContext) {
    GestureLockView view = new GestureLockView(reactContext);
    view.setOnResultListener(mOnResultListener);
    return view;
  }

  /**
   * An empty or null password turns off the mismatch check in the view, leaving only the four-dot
   * minimum.
   */
  @ReactProp( name = "password" )
  public void setPassword(GestureLockView view, String password) {
    Log.d(TAG, "setPassword: ");
    view.setTargetPassword(password);
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // Maps the native "result" event to the onResult prop for the bubbling phase.
    return MapBuilder.builder().put("result", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onResult"))).build();
  }

}
