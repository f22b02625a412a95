/*
 * Plain data holder for a chat session and its list of messages. It is filled from the session
 * list response and also written to and read from a local Gson cache. The nested MessagesBean
 * holds one message.
 */
package com.solvorix.claw.chat.bean;

import java.util.List;

/**
 * 会话（coworkRelay/listAllSessions 的列表项，也以 Gson 存入本地缓存）
 */
public class ChatHistoryListBean {

    private String id;
    private String title;
    private String status;
    private String agentId;
    /**
     * A missing pinned field reads as false.
     */
    private boolean pinned;
    private long createdAt;
    private long updatedAt;
    /**
     * Null when the source JSON has no messages field, so callers must check before iterating.
     */
    private List<MessagesBean> messages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * agentId, pinned, createdAt and updatedAt have setters only; they still travel through Gson,
     * which reads and writes fields directly.
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<MessagesBean> getMessages() {
        return messages;
    }

    public void setMessages(List<MessagesBean> messages) {
        this.messages = messages;
    }

    public static class MessagesBean {

        private String id;
        private String type;
        private String content;
        /**
         * Declared as Object, so Gson reads it back as generic maps, lists, strings, booleans or
         * Double numbers, not as a specific class.
         */
        private Object metadata;
        private long timestamp;

        public MessagesBean() {
        }

        //后两个参数是原界面状态标记，代码中从未读取，这里不保存
        public MessagesBean(String content, String type, boolean loading, boolean error) {
            // Only content and type are kept; id, metadata and timestamp stay null or 0.
            this.content = content;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Object getMetadata() {
            return metadata;
        }

        public void setMetadata(Object metadata) {
            this.metadata = metadata;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
