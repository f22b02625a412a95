/*
 * One page of point change records. getRecords returns the list exactly as parsed, so it is null
 * when the data carried none.
 */
package com.solvorix.claw.user.bean;

import java.util.List;

/**
 * 积分流水分页（point/page 的 data）
 */
public class UserIntegralRecordBean {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * Each record's fields default to null, or to 0 for changeType, when the response omits them.
     */
    public static class RecordsBean {

        private String changeReason;
        private String changeTime;
        private int changeType;
        private String changeAmount;

        public String getChangeReason() {
            return changeReason;
        }

        public String getChangeTime() {
            return changeTime;
        }

        public int getChangeType() {
            return changeType;
        }

        public String getChangeAmount() {
            return changeAmount;
        }
    }
}
