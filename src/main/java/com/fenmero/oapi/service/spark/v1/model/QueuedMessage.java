/*
 * Represents one message waiting in a task queue, with its sequence number, submit time, text
 * content, attachment id array and sender, mapped by Gson to snake_case JSON keys. Sequence number
 * and submit time stay strings, so ordering by them compares text unless a caller parses them.
 * Values reach an instance through Gson and the no-argument constructor, through setters, or
 * through newBuilder() and build(), which copies the builder's fields once.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

public class QueuedMessage {

    @SerializedName(value = "seq_no")
    private String seqNo;

    @SerializedName(value = "submitted_at")
    private String submittedAt;

    @SerializedName(value = "content")
    private String content;

    /**
     * Stored as the array passed in, not a copy; null when the key is absent from the JSON.
     */
    @SerializedName(value = "attachment_ids")
    private String[] attachmentIds;

    /**
     * Null when the sender key is missing from the JSON.
     */
    @SerializedName(value = "sender")
    private MessageSender sender;


    /**
     * The order of assignments here differs from the declaration order, which has no effect since
     * each assignment is independent; unset builder fields arrive as null.
     */
    public QueuedMessage(Builder builder) {
        this.seqNo = builder.seqNo;
        this.sender = builder.sender;
        this.submittedAt = builder.submittedAt;
        this.content = builder.content;
        this.attachmentIds = builder.attachmentIds;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String[] getAttachmentIds() {
        return this.attachmentIds;
    }

    public String getContent() {
        return this.content;
    }

    public MessageSender getSender() {
        return this.sender;
    }

    public String getSeqNo() {
        return this.seqNo;
    }

    public String getSubmittedAt() {
        return this.submittedAt;
    }

    public void setAttachmentIds(String[] attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSender(MessageSender sender) {
        this.sender = sender;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public void setSubmittedAt(String submittedAt) {
        this.submittedAt = submittedAt;
    }

    /**
     * 任务队列消息
     */
    public QueuedMessage() {
    }

    /**
     * Builder fields start null, so a message built without seqNo or sender keeps those as null;
     * nothing here enforces required fields.
     */
    public static class Builder {
        private String seqNo;
        private MessageSender sender;
        private String submittedAt;
        private String content;
        private String[] attachmentIds;

        public Builder() {

        }

        /**
         * 附件 ID 列表
         *
         * @param attachmentIds 附件 ID 列表
         * @return QueuedMessage.Builder
         */
        public Builder attachmentIds(String[] attachmentIds) {
            this.attachmentIds = attachmentIds;
            return this;
        }

        /**
         * 消息内容
         *
         * @param content 消息内容
         * @return QueuedMessage.Builder
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * 发送者信息
         *
         * @param sender 发送者信息
         * @return QueuedMessage.Builder
         */
        public Builder sender(MessageSender sender) {
            this.sender = sender;
            return this;
        }

        /**
         * 消息序号
         *
         * @param seqNo 消息序号
         * @return QueuedMessage.Builder
         */
        public Builder seqNo(String seqNo) {
            this.seqNo = seqNo;
            return this;
        }

        /**
         * 提交时间
         *
         * @param submittedAt 提交时间
         * @return QueuedMessage.Builder
         */
        public Builder submittedAt(String submittedAt) {
            this.submittedAt = submittedAt;
            return this;
        }

        /**
         * 任务队列消息
         *
         * @return QueuedMessage
         */
        public QueuedMessage build() {
            // Each call makes a new message from the builder's current values, sharing the
            // attachment array with earlier builds.
            return new QueuedMessage(this);
        }
    }
}
