/*
 * Read-only holder: model and name have getters only and are filled from the response.
 */
package com.solvorix.claw.chat.bean;

/**
 * 模型（openai/model/list 的列表项）
 */
public class ChatModelListBean {

    private String model;
    private String name;

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }
}
