package com.solvorix.claw;

import android.content.pm.PackageInfo;
import android.view.Display;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;

import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The host's part under Robolectric: on a device ARouter.init finds the generated route classes by scanning the
 * APK's dex files, which Robolectric has none of. This hands ARouter their names the way it reads them on a later
 * start of the same version (its SharedPreferences cache), then MyApplication.onCreate runs as on a device.
 * A device's display also lists at least one mode (ViewWrapper.adaptHighRefreshRate picks from them); Robolectric's none.
 * On a device the manifest merged with utilcodex's holds its UtilsFileProvider, which calls Utils.init at start
 * (HeaderInterceptor's AppUtils.getAppVersionName needs it); this host's hand-written manifest has no merge.
 */
public class RobolectricHostApplication extends MyApplication {

    @Override
    public void onCreate() {
        // One 1080x1920 mode at 60 Hz gives adaptHighRefreshRate a mode to pick from.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, new Display.Mode(1, 1080, 1920, 60f));
        try {
            Set<String> routes = new HashSet<>();
            // Every classpath root holding the routes package is read as a directory, so the route
            // classes must be there as .class files.
            Enumeration<URL> dirs = getClass().getClassLoader().getResources("com/alibaba/android/arouter/routes");
            while (dirs.hasMoreElements()) {
                for (File f : new File(dirs.nextElement().toURI()).listFiles()) {
                    if (f.getName().endsWith(".class")) {
                        // ARouter's cache holds fully qualified class names.
                        routes.add("com.alibaba.android.arouter.routes." + f.getName().replace(".class", ""));
                    }
                }
            }
            // Writing the installed version makes ARouter treat the cache as current and skip its
            // dex scan.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", routes)
                    .putString("LAST_VERSION_NAME", pi.versionName)
                    .putInt("LAST_VERSION_CODE", pi.versionCode)
                    .commit();
            // Robolectric keeps statics between tests, each with a new Application: let ARouter bind to this one
            Field hasInit = ARouter.class.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            // hasInit is static, so it is cleared through null.
            hasInit.setBoolean(null, false);
            // and FileProvider keeps its roots (under the previous test's own temporary storage)
            Field roots = FileProvider.class.getDeclaredField("sCache");
            // sCache is static and would still point at the previous test's directories.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (Exception e) {
            throw new IllegalStateException("cannot hand ARouter its routes", e);
        }
        // Before super.onCreate, since code run during start needs Utils initialised.
        Utils.init(this);
        super.onCreate();
    }
}
