/*
 * Carries one trace span, mapped by Gson to and from snake_case JSON keys: its trace id, its own
 * id and its parent's id, a name, start and end times, and an attribute array. The times are kept
 * as strings exactly as given, so no unit conversion and no check that start comes before end
 * happens here. Objects are made either by Gson through the no-argument constructor or through
 * newBuilder(), chained setters and build(). After either route every field stays mutable through
 * its setter.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

public class OpenApiSpan {

    @SerializedName(value = "trace_id")
    private String traceId;

    @SerializedName(value = "span_id")
    private String spanId;

    @SerializedName(value = "parent_span_id")
    private String parentSpanId;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "start_time_unix_nano")
    private String startTimeUnixNano;

    @SerializedName(value = "end_time_unix_nano")
    private String endTimeUnixNano;

    /**
     * The array reference passes through the builder, constructor, getter and setter without being
     * copied, so changes made to its elements by any holder show through every OpenApiSpan that
     * shares it.
     */
    @SerializedName(value = "attributes")
    private Kv[] attributes;


    /**
     * Reads each of the seven builder fields once; any field the builder never set arrives here as
     * null, since nothing checks for required values.
     */
    public OpenApiSpan(Builder builder) {
        this.traceId = builder.traceId;
        this.spanId = builder.spanId;
        this.parentSpanId = builder.parentSpanId;
        this.name = builder.name;
        this.startTimeUnixNano = builder.startTimeUnixNano;
        this.endTimeUnixNano = builder.endTimeUnixNano;
        this.attributes = builder.attributes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the stored array itself, or null when no attributes were set or the JSON lacked the
     * key.
     */
    public Kv[] getAttributes() {
        return this.attributes;
    }

    public String getEndTimeUnixNano() {
        return this.endTimeUnixNano;
    }

    public String getName() {
        return this.name;
    }

    public String getParentSpanId() {
        return this.parentSpanId;
    }

    public String getSpanId() {
        return this.spanId;
    }

    /**
     * Returned as a string, so any numeric use needs parsing by the caller.
     */
    public String getStartTimeUnixNano() {
        return this.startTimeUnixNano;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public void setAttributes(Kv[] attributes) {
        this.attributes = attributes;
    }

    public void setEndTimeUnixNano(String endTimeUnixNano) {
        this.endTimeUnixNano = endTimeUnixNano;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentSpanId(String parentSpanId) {
        this.parentSpanId = parentSpanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public void setStartTimeUnixNano(String startTimeUnixNano) {
        this.startTimeUnixNano = startTimeUnixNano;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * span 信息
     */
    public OpenApiSpan() {
    }

    /**
     * Collects span values through chained calls; each call overwrites the previous value for that
     * field, and the builder can be reused, with each build() reading its current state.
     */
    public static class Builder {

        private String traceId;
        private String spanId;
        private String parentSpanId;
        private String name;
        private String startTimeUnixNano;
        private String endTimeUnixNano;
        private Kv[] attributes;

        public Builder() {

        }

        /**
         * 属性信息
         *
         * @param attributes 属性信息
         * @return OpenApiSpan.Builder
         */
        public Builder attributes(Kv[] attributes) {
            this.attributes = attributes;
            return this;
        }

        /**
         * 结束时间
         *
         * @param endTimeUnixNano 结束时间
         * @return OpenApiSpan.Builder
         */
        public Builder endTimeUnixNano(String endTimeUnixNano) {
            this.endTimeUnixNano = endTimeUnixNano;
            return this;
        }

        /**
         * span 名称
         *
         * @param name span 名称
         * @return OpenApiSpan.Builder
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * 父 span id
         *
         * @param parentSpanId 父 span id
         * @return OpenApiSpan.Builder
         */
        public Builder parentSpanId(String parentSpanId) {
            this.parentSpanId = parentSpanId;
            return this;
        }

        /**
         * 当前 span id
         *
         * @param spanId 当前 span id
         * @return OpenApiSpan.Builder
         */
        public Builder spanId(String spanId) {
            this.spanId = spanId;
            return this;
        }

        /**
         * 开始时间
         *
         * @param startTimeUnixNano 开始时间
         * @return OpenApiSpan.Builder
         */
        public Builder startTimeUnixNano(String startTimeUnixNano) {
            this.startTimeUnixNano = startTimeUnixNano;
            return this;
        }

        /**
         * traceId
         *
         * @param traceId traceId
         * @return OpenApiSpan.Builder
         */
        public Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        /**
         * span 信息
         *
         * @return OpenApiSpan
         */
        public OpenApiSpan build() {
            // Calling build() twice yields two separate spans that share the same attributes
            // array.
            return new OpenApiSpan(this);
        }
    }
}
