/*
 * Carries an introduction string and a list of topic strings as plain fields. Both are null until
 * set, and the getter returns the stored list itself.
 */
package com.solvorix.claw.chat.bean;

import java.util.List;

public class ChatRecommendBean {

    private String selfIntro;
    private List<String> recommendTopicList;

    public String getSelfIntro() {
        return selfIntro;
    }

    public void setSelfIntro(String selfIntro) {
        this.selfIntro = selfIntro;
    }

    public List<String> getRecommendTopicList() {
        return recommendTopicList;
    }

    public void setRecommendTopicList(List<String> recommendTopicList) {
        this.recommendTopicList = recommendTopicList;
    }
}
