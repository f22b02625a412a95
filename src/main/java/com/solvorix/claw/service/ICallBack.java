/*
 * Reports an operation's outcome: a result object on success, or a message on failure.
 */
package com.solvorix.claw.service;

public interface ICallBack {

    void onSuccess(Object result);

    void onFail(String msg);
}
