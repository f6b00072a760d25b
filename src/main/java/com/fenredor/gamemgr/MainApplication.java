/*
 * Configures the application-wide React Native host and starts it when the process launches. The
 * host runs with developer support off and takes its JavaScript bundle path from CodePush. It
 * registers the autolinked packages followed by the app's own native packages. onCreate
 * initialises SoLoader and then asks the host for its instance manager.
 */
package com.fenredor.gamemgr;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.microsoft.codepush.react.CodePush;
import com.fenredor.gamemgr.nativemanager.gesture.GesturePackage;
import com.fenredor.gamemgr.nativemanager.picker.DoublePickerPackage;
import com.fenredor.gamemgr.nativemanager.picker.PickerPackage;
import com.fenredor.gamemgr.nativemodule.app.AppPackage;
import com.fenredor.gamemgr.nativemodule.biometric.BiometricPackage;
import com.fenredor.gamemgr.nativemodule.crasheye.CrashEyePackage;
import com.fenredor.gamemgr.nativemodule.encrypt.EncryptPackage;
import com.fenredor.gamemgr.nativemodule.geetest.GeeTestPackage;
import com.fenredor.gamemgr.nativemodule.lock.LingLongPackage;
import com.fenredor.gamemgr.nativemodule.qrcode.QRCodeReactPackage;
import com.fenredor.gamemgr.nativemodule.track.TrackPackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private static final String TAG = "MainApplication";

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {

        @Override
        public boolean getUseDeveloperSupport() {
          // With developer support off, the bundle comes from the file returned below instead of a
          // development server, and dev menus stay unavailable.
          return false;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected String getJSBundleFile() {
          // CodePush returns the path of the most recently installed update bundle, or the bundle
          // shipped with the app when none is installed.
          return CodePush.getJSBundleFile();
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Autolinked packages come first; the app's own packages are appended after them, each
          // contributing its modules or view managers.
          List<ReactPackage> list = new PackageList(this).getPackages();
          list.add(new AppPackage());
          list.add(new LingLongPackage());
          list.add(new GeeTestPackage());
          list.add(new PickerPackage());
          list.add(new DoublePickerPackage());
          list.add(new TrackPackage());
          list.add(new BiometricPackage());
          list.add(new GesturePackage());
          list.add(new EncryptPackage());
          list.add(new CrashEyePackage());
          list.add(new QRCodeReactPackage());
          return list;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    c.n.a_2.k(this);
    // SoLoader must be initialised before the React instance manager is requested on the next
    // line, since React Native loads its native libraries through it.
    SoLoader.init(this, /* native exopackage */ false);
    initReactInstance(this, getReactNativeHost().getReactInstanceManager());
    Log.d(TAG, "onCreate: BUILD_TYPE = prod");
  }


  private static void initReactInstance(Context context, ReactInstanceManager reactInstanceManager) {
  }
}
