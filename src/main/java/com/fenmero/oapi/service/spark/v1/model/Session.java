/*
 * Wraps a single session string under the JSON key session, created either by Gson through the
 * no-argument constructor or through newBuilder(), session() and build().
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Session
 */
public class Session {

    @SerializedName(value = "session")
    private String session;


    /**
     * Copies the one builder field; an unset builder leaves session null.
     */
    public Session(Builder builder) {
        this.session = builder.session;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSession() {
        return this.session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public Session() {
    }

    public static class Builder {
        private String session;

        public Builder() {

        }

        /**
         * session
         *
         * @param session session
         * @return Session.Builder
         */
        public Builder session(String session) {
            this.session = session;
            return this;
        }

        /**
         * Session
         *
         * @return Session
         */
        public Session build() {
            // Each call returns a new Session holding the builder's current value.
            return new Session(this);
        }
    }
}
