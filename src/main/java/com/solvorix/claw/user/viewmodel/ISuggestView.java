/*
 * Receives uploaded image results and the submit response from SuggestPresenter.
 */
package com.solvorix.claw.user.viewmodel;

import com.solvorix.claw.base.IBaseView;

import java.util.List;

public interface ISuggestView extends IBaseView {

    void uploadFiles(List<String> list);

    void submitSuggestion(Object data);
}
