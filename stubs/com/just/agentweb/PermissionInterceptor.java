/** Stand-in for Justson's AgentWeb (not served here): may stop an action of the page that needs permissions. */
package com.just.agentweb;

public interface PermissionInterceptor {

    /** true stops the action (e.g. "download" of url, which needs permissions). */
    boolean intercept(String url, String[] permissions, String action);
}
