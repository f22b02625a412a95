/*
 * Holds a list of chat records together with four integer counters: total, size, current and
 * pages. Each field has a plain getter and setter, and the class has no logic of its own.
 * RecordsBean describes one chat entry with its ids, avatar, title and subtitle text, type and
 * flag values, day values and model names. Nothing here checks the counters against the size of
 * the record list.
 */
package com.solvorix.claw.chat.bean;

import java.util.List;

public class AiChatListBean {

    private int total;
    private int size;
    private int current;
    private int pages;
    /**
     * The getter returns this same list object, so callers that modify it change the bean's
     * contents. It stays null until set.
     */
    private List<RecordsBean> records;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    /**
     * Declared as a static nested class, so records can be created without an AiChatListBean
     * instance.
     */
    public static class RecordsBean {

        private int agentId;
        /**
         * id is boxed, so unlike agentId and modelId it can be null when no value was stored.
         * Callers that unbox it into an int must handle that case.
         */
        private Integer id;
        private String chatAvatar;
        private String chatTitle;
        private String chatSubtitle;
        private int chatType;
        /**
         * chatIsPinned and chatIsFollowed are stored as int, not boolean, and this bean does not
         * restrict their values.
         */
        private int chatIsPinned;
        /**
         * chatDaysAgo and dayText are separate fields, and the bean does not derive one from the
         * other.
         */
        private int chatDaysAgo;
        private String dayText;
        /**
         * Boxed like id, so it may be null, while the primitive int fields default to 0.
         */
        private Integer isDeepThinking;
        private int chatIsFollowed;
        private String modelName;
        private int modelId;
        private String modelFullName;

        public int getAgentId() {
            return agentId;
        }

        public void setAgentId(int agentId) {
            this.agentId = agentId;
        }

        public String getDayText() {
            return dayText;
        }

        public void setDayText(String dayText) {
            this.dayText = dayText;
        }

        public Integer getIsDeepThinking() {
            return isDeepThinking;
        }

        public void setIsDeepThinking(Integer isDeepThinking) {
            this.isDeepThinking = isDeepThinking;
        }

        public int getChatIsFollowed() {
            return chatIsFollowed;
        }

        public void setChatIsFollowed(int chatIsFollowed) {
            this.chatIsFollowed = chatIsFollowed;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public int getChatDaysAgo() {
            return chatDaysAgo;
        }

        public void setChatDaysAgo(int chatDaysAgo) {
            this.chatDaysAgo = chatDaysAgo;
        }

        public int getModelId() {
            return modelId;
        }

        public void setModelId(int modelId) {
            this.modelId = modelId;
        }

        public String getModelFullName() {
            return modelFullName;
        }

        public void setModelFullName(String modelFullName) {
            this.modelFullName = modelFullName;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getChatAvatar() {
            return chatAvatar;
        }

        public void setChatAvatar(String chatAvatar) {
            this.chatAvatar = chatAvatar;
        }

        public String getChatTitle() {
            return chatTitle;
        }

        public void setChatTitle(String chatTitle) {
            this.chatTitle = chatTitle;
        }

        public String getChatSubtitle() {
            return chatSubtitle;
        }

        public void setChatSubtitle(String chatSubtitle) {
            this.chatSubtitle = chatSubtitle;
        }

        public int getChatType() {
            return chatType;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
        }

        public int getChatIsPinned() {
            return chatIsPinned;
        }

        public void setChatIsPinned(int chatIsPinned) {
            this.chatIsPinned = chatIsPinned;
        }
    }
}
