/** Stand-in for Justson's AgentWeb (not served here): the type of AgentWeb.getPermissionInterceptor; the app sets none. */
package com.just.agentweb;

public interface PermissionInterceptor {
}
