/*
 * Holds one error entry of a release flow, a step label and its log text, as a mutable object that
 * Gson maps to and from the JSON keys step and error_log. Instances come either from the
 * no-argument constructor, which leaves both fields null for Gson or the setters to fill, or from
 * newBuilder(), whose chained setters collect values until build() copies them across.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

public class OpenApiReleaseErrorLog {

    @SerializedName(value = "step")
    private String step;

    @SerializedName(value = "error_log")
    private String errorLog;


    /**
     * Copies both values straight from the builder with no checks, so unset builder fields arrive
     * as null; a null builder throws NullPointerException.
     */
    public OpenApiReleaseErrorLog(Builder builder) {
        this.step = builder.step;
        this.errorLog = builder.errorLog;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getErrorLog() {
        return this.errorLog;
    }

    public String getStep() {
        return this.step;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public void setStep(String step) {
        this.step = step;
    }

    /**
     * 发布流程异常日志
     */
    public OpenApiReleaseErrorLog() {
    }

    public static class Builder {

        private String errorLog;
        private String step;

        public Builder() {

        }

        /**
         * 错误日志
         *
         * @param errorLog 错误日志
         * @return OpenApiReleaseErrorLog.Builder
         */
        public Builder errorLog(String errorLog) {
            this.errorLog = errorLog;
            return this;
        }

        /**
         * 异常步骤
         *
         * @param step 异常步骤
         * @return OpenApiReleaseErrorLog.Builder
         */
        public Builder step(String step) {
            this.step = step;
            return this;
        }

        /**
         * 发布流程异常日志
         *
         * @return OpenApiReleaseErrorLog
         */
        public OpenApiReleaseErrorLog build() {
            return new OpenApiReleaseErrorLog(this);
        }
    }
}
