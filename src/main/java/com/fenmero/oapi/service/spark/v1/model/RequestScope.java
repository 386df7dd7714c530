/*
 * Holds which OpenAPI calls are allowed: an allow-all flag plus an array of HttpInfo entries,
 * mapped by Gson to allow_all and http_infos. Nothing here relates the two fields, so a scope can
 * carry both a true flag and a list; how they combine is left to the code reading it.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 允许调用的 OpenAPI 路径
 */
public class RequestScope {

    /**
     * A boxed Boolean, so a missing JSON key leaves it null rather than false, and callers must
     * handle three states.
     */
    @SerializedName(value = "allow_all")
    private Boolean allowAll;

    @SerializedName(value = "http_infos")
    private HttpInfo[] httpInfos;


    public RequestScope(Builder builder) {
        this.allowAll = builder.allowAll;
        this.httpInfos = builder.httpInfos;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Boolean getAllowAll() {
        return this.allowAll;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public HttpInfo[] getHttpInfos() {
        return this.httpInfos;
    }

    public void setAllowAll(Boolean allowAll) {
        this.allowAll = allowAll;
    }

    public void setHttpInfos(HttpInfo[] httpInfos) {
        this.httpInfos = httpInfos;
    }

    public RequestScope() {
    }

    public static class Builder {
        private Boolean allowAll;
        private HttpInfo[] httpInfos;

        public Builder() {

        }

        /**
         * 是否允许调用所有 OpenAPI
         *
         * @param allowAll 是否允许调用所有 OpenAPI
         * @return RequestScope.Builder
         */
        public Builder allowAll(Boolean allowAll) {
            this.allowAll = allowAll;
            return this;
        }

        /**
         * OpenAPI 列表
         *
         * @param httpInfos OpenAPI 列表
         * @return RequestScope.Builder
         */
        public Builder httpInfos(HttpInfo[] httpInfos) {
            this.httpInfos = httpInfos;
            return this;
        }

        /**
         * 允许调用的 OpenAPI 路径
         *
         * @return RequestScope
         */
        public RequestScope build() {
            return new RequestScope(this);
        }
    }
}
