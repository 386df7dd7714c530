/*
 * Describes a trigger condition on record changes: an event kind, a table and the field ids to
 * watch, mapped by Gson to the keys event, table and fields. The event is free text here; the
 * builder's comment lists add, delete and update, but no check limits it to those. Instances come
 * from Gson through the no-argument constructor or from newBuilder() plus build().
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 任务触发配置 - 多维表格记录变更
 */
public class RecordChangeTriggerCondition {

    @SerializedName(value = "event")
    private String event;

    @SerializedName(value = "table")
    private String table;

    /**
     * Kept as the given array reference; null and empty arrays are stored as they are, with no
     * distinction drawn here.
     */
    @SerializedName(value = "fields")
    private String[] fields;

    /**
     * Copies the three builder values without validation; a null builder throws
     * NullPointerException.
     */
    public RecordChangeTriggerCondition(Builder builder) {
        this.event = builder.event;
        this.table = builder.table;
        this.fields = builder.fields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getEvent() {
        return this.event;
    }

    public String[] getFields() {
        return this.fields;
    }

    public String getTable() {
        return this.table;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public RecordChangeTriggerCondition() {
    }

    public static class Builder {
        private String event;
        private String table;
        private String[] fields;

        public Builder() {

        }

        /**
         * 事件类型: add, delete, update
         *
         * @param event 事件类型: add, delete, update
         * @return RecordChangeTriggerCondition.Builder
         */
        public Builder event(String event) {
            this.event = event;
            return this;
        }

        /**
         * 需要监听的字段ID列表
         *
         * @param fields 需要监听的字段ID列表
         * @return RecordChangeTriggerCondition.Builder
         */
        public Builder fields(String[] fields) {
            this.fields = fields;
            return this;
        }

        /**
         * 多维表格变更
         *
         * @param table 多维表格变更
         * @return RecordChangeTriggerCondition.Builder
         */
        public Builder table(String table) {
            this.table = table;
            return this;
        }

        /**
         * 任务触发配置 - 多维表格记录变更
         *
         * @return RecordChangeTriggerCondition
         */
        public RecordChangeTriggerCondition build() {
            // Each build() creates a fresh condition from the current builder state.
            return new RecordChangeTriggerCondition(this);
        }
    }
}
