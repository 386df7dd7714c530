/*
 * Carries filter settings for trace queries: arrays of trace ids and user ids, plus a keyword that
 * the builder's comment describes as matched against the input or output of trace tree nodes. Gson
 * maps them to trace_ids, user_ids and keyword. No matching happens here; the object only holds
 * the criteria.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

public class TraceFilter {

    /**
     * Arrays are stored by reference; a null array and an empty one are kept distinct, and what
     * each means to a query is not decided in this class.
     */
    @SerializedName(value = "trace_ids")
    private String[] traceIds;

    @SerializedName(value = "user_ids")
    private String[] userIds;

    @SerializedName(value = "keyword")
    private String keyword;

    /**
     * Copies the three criteria from the builder unchanged; unset ones stay null.
     */
    public TraceFilter(Builder builder) {
        this.traceIds = builder.traceIds;
        this.userIds = builder.userIds;
        this.keyword = builder.keyword;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String[] getTraceIds() {
        return this.traceIds;
    }

    public String[] getUserIds() {
        return this.userIds;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTraceIds(String[] traceIds) {
        this.traceIds = traceIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    /**
     * trace过滤配置
     */
    public TraceFilter() {
    }

    public static class Builder {
        private String[] traceIds;
        private String[] userIds;
        private String keyword;

        public Builder() {

        }

        /**
         * 关键词,用于搜索Trace Tree中的node节点的input或output字段
         *
         * @param keyword 关键词,用于搜索Trace Tree中的node节点的input或output字段
         * @return TraceFilter.Builder
         */
        public Builder keyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        /**
         * 当前触发器关联的所有Trace IDs
         *
         * @param traceIds 当前触发器关联的所有Trace IDs
         * @return TraceFilter.Builder
         */
        public Builder traceIds(String[] traceIds) {
            this.traceIds = traceIds;
            return this;
        }

        /**
         * 当前触发器关联的所有身份用户
         *
         * @param userIds 当前触发器关联的所有身份用户
         * @return TraceFilter.Builder
         */
        public Builder userIds(String[] userIds) {
            this.userIds = userIds;
            return this;
        }

        /**
         * trace过滤配置
         *
         * @return TraceFilter
         */
        public TraceFilter build() {
            // Each call returns a new filter, sharing any arrays with earlier builds from the same
            // builder.
            return new TraceFilter(this);
        }
    }
}
