/*
 * Presents a trigger's condition as one flat object holding fields for several kinds of trigger: a
 * cron expression and timezone; an event with a table and field ids; preview and runtime URLs with
 * an IP allow list and token settings; and an approval code plus an event type and status array
 * that the builder's comments tie to card interactions. Gson maps each field to its snake_case
 * key, and any key absent from the JSON leaves its field null, so one view can fill a single group
 * while the others stay null. Nothing here checks which groups are set or whether they agree.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 触发器条件内容
 */
public class TriggerConditionView {

    /**
     * Stored as the raw cron string; it is not parsed or checked here, so an invalid expression
     * passes through.
     */
    @SerializedName(value = "cron")
    private String cron;

    /**
     * Timezone text, paired with cron by the builder's comments; it is not validated or turned
     * into a zone object here.
     */
    @SerializedName(value = "timezone")
    private String timezone;

    /**
     * Shares the event, table and fields keys and types with RecordChangeTriggerCondition, so the
     * same JSON values fit either class.
     */
    @SerializedName(value = "event")
    private String event;

    @SerializedName(value = "table")
    private String table;

    @SerializedName(value = "fields")
    private String[] fields;

    /**
     * URL strings are stored as given and not parsed into URL objects, so malformed values are not
     * rejected here.
     */
    @SerializedName(value = "preview_url")
    private String previewUrl;

    @SerializedName(value = "runtime_url")
    private String runtimeUrl;

    /**
     * Array of IP strings kept by reference; the entries are not parsed as addresses, and null
     * means the key was absent rather than that the list is empty.
     */
    @SerializedName(value = "white_ip_list")
    private String[] whiteIpList;

    /**
     * A boxed Boolean, null when the JSON omits token_enabled, which differs from false; nothing
     * links it to tokenValue, so either can be set alone.
     */
    @SerializedName(value = "token_enabled")
    private Boolean tokenEnabled;

    /**
     * Held as plain text and returned unchanged by getTokenValue(); no masking is applied here.
     */
    @SerializedName(value = "token_value")
    private String tokenValue;

    @SerializedName(value = "approval_code")
    private String approvalCode;

    @SerializedName(value = "event_type")
    private String eventType;

    /**
     * Holds several status strings as an array; order and duplicates are kept as received from the
     * JSON.
     */
    @SerializedName(value = "status")
    private String[] status;


    /**
     * Copies all thirteen builder fields one by one; a new field must be added to the class, the
     * builder, this constructor and a builder setter, or build() will silently drop it.
     */
    public TriggerConditionView(Builder builder) {
        this.cron = builder.cron;
        this.timezone = builder.timezone;
        this.event = builder.event;
        this.table = builder.table;
        this.fields = builder.fields;
        this.previewUrl = builder.previewUrl;
        this.runtimeUrl = builder.runtimeUrl;
        this.whiteIpList = builder.whiteIpList;
        this.tokenEnabled = builder.tokenEnabled;
        this.tokenValue = builder.tokenValue;
        this.approvalCode = builder.approvalCode;
        this.eventType = builder.eventType;
        this.status = builder.status;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getApprovalCode() {
        return this.approvalCode;
    }

    public String getCron() {
        return this.cron;
    }

    public String getEvent() {
        return this.event;
    }

    public String getEventType() {
        return this.eventType;
    }

    public String[] getFields() {
        return this.fields;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public String getRuntimeUrl() {
        return this.runtimeUrl;
    }

    /**
     * Returns the stored array itself, so writes to its elements change this view.
     */
    public String[] getStatus() {
        return this.status;
    }

    public String getTable() {
        return this.table;
    }

    public String getTimezone() {
        return this.timezone;
    }

    /**
     * May return null; unboxing it in a condition without a check throws NullPointerException.
     */
    public Boolean getTokenEnabled() {
        return this.tokenEnabled;
    }

    public String getTokenValue() {
        return this.tokenValue;
    }

    public String[] getWhiteIpList() {
        return this.whiteIpList;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setRuntimeUrl(String runtimeUrl) {
        this.runtimeUrl = runtimeUrl;
    }

    public void setStatus(String[] status) {
        this.status = status;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTokenEnabled(Boolean tokenEnabled) {
        this.tokenEnabled = tokenEnabled;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public void setWhiteIpList(String[] whiteIpList) {
        this.whiteIpList = whiteIpList;
    }

    /**
     * 触发器条件内容
     */
    public TriggerConditionView() {
    }

    /**
     * Mirrors the thirteen class fields, all starting null; the chained setters can be called in
     * any order, and repeated calls replace earlier values.
     */
    public static class Builder {
        private String cron;
        private String timezone;
        private String event;
        private String table;
        private String[] fields;
        private String previewUrl;
        private String runtimeUrl;
        private String[] whiteIpList;
        private Boolean tokenEnabled;
        private String tokenValue;
        private String approvalCode;
        private String eventType;
        private String[] status;

        public Builder() {

        }

        /**
         * 触发器审批uuid
         *
         * @param approvalCode 触发器审批uuid
         * @return TriggerConditionView.Builder
         */
        public Builder approvalCode(String approvalCode) {
            this.approvalCode = approvalCode;
            return this;
        }

        /**
         * 定时任务调度的 cron 表达式
         *
         * @param cron 定时任务调度的 cron 表达式
         * @return TriggerConditionView.Builder
         */
        public Builder cron(String cron) {
            this.cron = cron;
            return this;
        }

        /**
         * 事件口令
         *
         * @param event 事件口令
         * @return TriggerConditionView.Builder
         */
        public Builder event(String event) {
            this.event = event;
            return this;
        }

        /**
         * 卡片交互回调事件组合
         *
         * @param eventType 卡片交互回调事件组合
         * @return TriggerConditionView.Builder
         */
        public Builder eventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        /**
         * 需要监听的字段ID列表
         *
         * @param fields 需要监听的字段ID列表
         * @return TriggerConditionView.Builder
         */
        public Builder fields(String[] fields) {
            this.fields = fields;
            return this;
        }

        /**
         * 用于执行预览触发器任务的 URL
         *
         * @param previewUrl 用于执行预览触发器任务的 URL
         * @return TriggerConditionView.Builder
         */
        public Builder previewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
            return this;
        }

        /**
         * 用于执行正式触发器任务的 URL
         *
         * @param runtimeUrl 用于执行正式触发器任务的 URL
         * @return TriggerConditionView.Builder
         */
        public Builder runtimeUrl(String runtimeUrl) {
            this.runtimeUrl = runtimeUrl;
            return this;
        }

        /**
         * 卡片交互触发器触发状态
         *
         * @param status 卡片交互触发器触发状态
         * @return TriggerConditionView.Builder
         */
        public Builder status(String[] status) {
            this.status = status;
            return this;
        }

        /**
         * 多维表格变更
         *
         * @param table 多维表格变更
         * @return TriggerConditionView.Builder
         */
        public Builder table(String table) {
            this.table = table;
            return this;
        }

        /**
         * 定时任务调度对应时区
         *
         * @param timezone 定时任务调度对应时区
         * @return TriggerConditionView.Builder
         */
        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        /**
         * 是否启用触发器的 token 校验
         *
         * @param tokenEnabled 是否启用触发器的 token 校验
         * @return TriggerConditionView.Builder
         */
        public Builder tokenEnabled(Boolean tokenEnabled) {
            this.tokenEnabled = tokenEnabled;
            return this;
        }

        /**
         * 触发器绑定的 token 值
         *
         * @param tokenValue 触发器绑定的 token 值
         * @return TriggerConditionView.Builder
         */
        public Builder tokenValue(String tokenValue) {
            this.tokenValue = tokenValue;
            return this;
        }

        /**
         * 允许调用本触发器的 IP 白名单列表
         *
         * @param whiteIpList 允许调用本触发器的 IP 白名单列表
         * @return TriggerConditionView.Builder
         */
        public Builder whiteIpList(String[] whiteIpList) {
            this.whiteIpList = whiteIpList;
            return this;
        }

        /**
         * 触发器条件内容
         *
         * @return TriggerConditionView
         */
        public TriggerConditionView build() {
            // Returns a new view on each call, sharing the builder's array references with any
            // view built before.
            return new TriggerConditionView(this);
        }
    }
}
