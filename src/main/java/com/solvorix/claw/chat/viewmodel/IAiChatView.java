/*
 * Callback contract for the AI chat screen. Each method receives one result: the profile, the
 * model list, the sessions, the pcOnline flag, a sent message's session id, deleted session ids or
 * uploaded file URLs. Listing and deleting sessions each have a separate failure callback.
 */
package com.solvorix.claw.chat.viewmodel;

import com.solvorix.claw.base.IBaseView;
import com.solvorix.claw.chat.bean.ChatHistoryListBean;
import com.solvorix.claw.chat.bean.ChatModelListBean;
import com.solvorix.claw.chat.bean.UserInfoBeans;

import java.util.ArrayList;
import java.util.List;

public interface IAiChatView extends IBaseView {

    void getUserProfile(UserInfoBeans userInfoBeans);

    void modelList(ArrayList<ChatModelListBean> chatModelListBeans);

    void listAllSessions(ArrayList<ChatHistoryListBean> chatHistoryListBeans);

    void onListAllSessionsFail(String error);

    /**
     * Boxed Boolean, so an implementation may receive null.
     */
    void pcOnline(Boolean pcOnline);

    void sendMessageResult(String sessionId);

    void onDeleteSessionsSuccess(List<String> sessionIds);

    void onDeleteSessionsFail(String error);

    void uploadFiles(List<String> urls);
}
