/*
 * Static view helpers: clip a view to a rounded rectangle through an outline provider, inflate a
 * ViewBinding found by reflection on a class's generic superclass, and ask the window to use the
 * display mode with the highest refresh rate. The methods share no state and can be called in any
 * order.
 */
package com.solvorix.claw.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Outline;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class ViewWrapper {

    /**
     * 视图剪裁为圆角
     * @param view       view
     * @param dimPixelPx 半径
     */
    @SuppressLint("NewApi")
    public static void setClipViewCornerRadius(final View view, final int dimPixelPx) {
        // A negative radius leaves the view's outline and clipping untouched, while zero still
        // clips, just with square corners.
        if (dimPixelPx < 0) {
            return;
        }

        ViewOutlineProvider roundCorner = new ViewOutlineProvider() {
            public void getOutline(android.view.View view, android.graphics.Outline outline) {
                // The rectangle is rebuilt from the view's current size each time the framework
                // asks for the outline, so it follows later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dimPixelPx);
            }
        };

        view.setOutlineProvider(roundCorner);
        view.setClipToOutline(true);
    }

    public static < VB extends  ViewBinding> VB createViewBinding(Class clazz, LayoutInflater layoutInflater){
        // Only the direct superclass is inspected; for a class declared as extending
        // Base<FooBinding, P>, the arguments seen are FooBinding and P.
        Type superClass = clazz.getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            try {
                Type[] types = ((ParameterizedType)superClass).getActualTypeArguments();
                if (types.length > 0) {
                    for(Type type : types){
                        // The first type argument whose name ends in "Binding" wins; a raw or
                        // non-generic superclass, no match, or any reflection failure ends in a
                        // null return.
                        if( type.toString().endsWith("Binding") ){
                            Class bindingClass = (Class<VB>) type;
                            Method method = bindingClass.getDeclaredMethod("inflate", LayoutInflater.class); //通过反射调用 inflate
                            // inflate is the binding's static method, so it is invoked with a null
                            // receiver.
                            return (VB) method.invoke(null, layoutInflater);
                        }

                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 适配高刷新率
     * @param activity 页面
     */
    public static void adaptHighRefreshRate(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = activity.getWindow();
            Display display = window.getWindowManager().getDefaultDisplay();
            List<Display.Mode> allDisplayModes = Arrays.asList(display.getSupportedModes());
            Display.Mode mode = allDisplayModes.get(0);
            // 选出刷新率最高的模式
            for (Display.Mode modeItem : allDisplayModes) {
                // The strict comparison keeps the earliest of equal rates, so modes at 60, 120 and
                // 120 pick the first 120.
                if (modeItem.getRefreshRate() > mode.getRefreshRate()) {
                    mode = modeItem;
                }
            }
            // 在 window 设置我们支持 的mode
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.preferredDisplayModeId = mode.getModeId();
            // The changed attributes must be written back through setAttributes for the preferred
            // mode to reach the window.
            window.setAttributes(layoutParams);
        }
    }
}
