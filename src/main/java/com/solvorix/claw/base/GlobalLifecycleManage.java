/*
 * Keeps an application-wide stack of weak references to live activities, plus a stack of weak
 * callbacks for foreground and background changes. As an observer of activity lifecycles, onCreate
 * pushes each activity and onDestroy removes it. onStart and onStop count the started owners and
 * notify the callbacks when that count moves from zero to one or from one to zero. The static
 * helpers read, pop or finish activities on the stack, finish everything above a tagged depth, or
 * tear down the whole app.
 */
package com.solvorix.claw.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

public class GlobalLifecycleManage implements DefaultLifecycleObserver {

    /**
     * The top is the most recently created activity; an entry can hold null once its activity has
     * been collected.
     */
    private static Stack<WeakReference<Activity>> sActivityStack = new Stack<>();
    private static Stack<WeakReference<ActivityLifecycleCallback>> sCallbackStack = new Stack<>();
    private static GlobalLifecycleManage sInstance = new GlobalLifecycleManage();

    private GlobalLifecycleManage() {

    }

    public static GlobalLifecycleManage getInstance() {
        return sInstance;
    }
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        if (owner instanceof Activity) {
            sActivityStack.push(new WeakReference<>((Activity) owner));
        }
    }
    //int foreground activity cont
    private int foregroundActCount = 0;

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Only the move from no started owner to one counts as coming to the foreground: switching
        // from A to B starts B (1→2) before stopping A (2→1), so no callback fires. The callback
        // stack is reversed in place each time, so successive notifications walk it in alternating
        // order.
        if (foregroundActCount == 0) {
            Collections.reverse(sCallbackStack);
            for (int i = 0; i < sCallbackStack.size(); i++) {
                ActivityLifecycleCallback callback = sCallbackStack.get(i).get();
                if (callback != null) {
                    callback.onForeground();
                }
            }
        }
        ++foregroundActCount;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        --foregroundActCount;
        if (foregroundActCount == 0) {
            Collections.reverse(sCallbackStack);
            for (int i = 0; i < sCallbackStack.size(); i++) {
                ActivityLifecycleCallback callback = sCallbackStack.get(i).get();
                if (callback != null) {
                    callback.onBackground();
                }
            }
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (owner instanceof Activity) {
            pop((Activity) owner);
        }
    }

    //关闭Activity并尝试从列表中删除它
    public static void finish(Activity activity) {
        if (null != activity) {
            activity.finish();
            pop(activity);
        }
    }

    //获取最后一个压到列表中的Activity并从列表中删除它
    public static Activity getPopTopActivity() {
        if (!sActivityStack.isEmpty()) {
            return sActivityStack.pop().get();
        }
        return null;
    }

    //获取列表中最后压入的Activity
    public static Activity getLastActivity() {
        if (!sActivityStack.isEmpty()) {
            return sActivityStack.lastElement().get();
        }
        return null;
    }

    private static void push(Activity activity) {
        if (activity != null && sActivityStack != null) {
            sActivityStack.push(new WeakReference<>(activity));
        }
    }

    /**
     * Compares by identity; only the match nearest the top is removed.
     */
    private static synchronized void pop(Activity activity) {
        if (activity != null && sActivityStack.size() > 0) {
            //这里不用增强for循环，防止边遍历边删除出现异常；从栈顶开始查找，不改变栈的顺序
            for (int i = sActivityStack.size() - 1; i >= 0; i--) {
                if (activity == sActivityStack.get(i).get()) {
                    sActivityStack.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * index counts from the top starting at 1: with three entries, index 1 reads element 2 (the
     * top) and index 3 reads element 0; 0 or a value above the size gives null.
     */
    public static Activity getLastActivityAt(int index) {
        if (index > 0 && index <= sActivityStack.size()) {
            return sActivityStack.elementAt(sActivityStack.size() - index).get();
        }
        return null;
    }

    // 获取栈顶的Activity但并不删除
    public static Activity getTopActivityNoRemove() {
        if (sActivityStack.empty()) {
            return null;
        } else {
            return sActivityStack.peek().get();
        }
    }

    /**
     * Compares full class names from the top down, so the most recent instance of a class is
     * returned.
     */
    public static Activity findActivity(String className) {
        if (className == null) // 空校验
        {
            return null;
        }
        for (int i = sActivityStack.size() - 1; i >= 0; i--) {
            Activity activity = sActivityStack.elementAt(i).get();
            if (className.equals(activity.getClass().getName())) {
                return activity;
            }
        }
        return null;
    }

    //关闭所有的Activity
    public static void finishAll() {
        // The reversal puts the most recent activity first, so finishing runs from the top down;
        // the entries stay until pop or clearAll removes them.
        Collections.reverse(sActivityStack);
        for (WeakReference<Activity> item : sActivityStack) {
            item.get().finish();
        }
    }

    public static void clearStackAndCallback() {
        // Callbacks get onDestroyedSelf before their activities are finished, and both stacks are
        // cleared afterwards.
        Collections.reverse(sCallbackStack);
        for (WeakReference<ActivityLifecycleCallback> ref : sCallbackStack) {
            ref.get().onDestroyedSelf();
        }

        finishAll();
        clearAll();
    }

    //杀死进程
    public static void killApp() {
        clearStackAndCallback();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    private static void clearAll() {
        sActivityStack.clear();
        sCallbackStack.clear();
    }

    /**
     * Depth recorded by tagStub; Integer.MAX_VALUE means no mark, which makes the loop in
     * finishStubTop do nothing.
     */
    private static int stubIdx = Integer.MAX_VALUE;

    public static void finishStubTop() {
        // Example: tagStub at size 2 and a later size of 5 give three pops, each finishing the
        // popped activity, leaving size 2. Each entry is already popped when finish calls pop, so
        // that second search finds nothing.
        while (size() > stubIdx) {
            finish(getPopTopActivity());
        }

        // The mark is single-use; a new tagStub is needed before the next call.
        stubIdx = Integer.MAX_VALUE;
    }

    public static void tagStub() {
        stubIdx = size();
    }

    //栈的大小
    public static int size() {
        return null != sActivityStack ? sActivityStack.size() : 0;
    }

    //获取Activity列表
    public static ArrayList<WeakReference<Activity>> getActivityList() {
        // Snapshot copy; changing it does not change the stack.
        return new ArrayList<>(sActivityStack);
    }

    /**
     * 重启 APP，在新任务中打开启动页
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK removes the activities of the existing task before the
        // launch activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
