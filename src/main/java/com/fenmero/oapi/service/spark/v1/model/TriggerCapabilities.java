/*
 * Reports which management actions a trigger allows (update, enable, disable, delete and token
 * reset) as five boxed Boolean flags mapped by Gson to can_* JSON keys. Each flag is independent;
 * nothing here ties enable to disable or checks any combination. Because the flags are Boolean
 * objects, a missing key leaves null, which differs from an explicit false, and code that unboxes
 * a getter result without a null check throws NullPointerException.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

public class TriggerCapabilities {

    /**
     * Null means the JSON did not include can_update; treating null as false is the caller's
     * choice.
     */
    @SerializedName(value = "can_update")
    private Boolean canUpdate;

    @SerializedName(value = "can_enable")
    private Boolean canEnable;

    @SerializedName(value = "can_disable")
    private Boolean canDisable;

    @SerializedName(value = "can_delete")
    private Boolean canDelete;

    @SerializedName(value = "can_reset_token")
    private Boolean canResetToken;


    /**
     * Copies all five flags from the builder; flags never set on the builder arrive as null, not
     * false.
     */
    public TriggerCapabilities(Builder builder) {
        this.canUpdate = builder.canUpdate;
        this.canEnable = builder.canEnable;
        this.canDisable = builder.canDisable;
        this.canDelete = builder.canDelete;
        this.canResetToken = builder.canResetToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * May return null; use Boolean.TRUE.equals(...) or an explicit check before branching on it.
     */
    public Boolean getCanDelete() {
        return this.canDelete;
    }

    public Boolean getCanDisable() {
        return this.canDisable;
    }

    public Boolean getCanEnable() {
        return this.canEnable;
    }

    public Boolean getCanResetToken() {
        return this.canResetToken;
    }

    /**
     * Also nullable, like the other four getters.
     */
    public Boolean getCanUpdate() {
        return this.canUpdate;
    }

    public void setCanDelete(Boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanDisable(Boolean canDisable) {
        this.canDisable = canDisable;
    }

    public void setCanEnable(Boolean canEnable) {
        this.canEnable = canEnable;
    }

    public void setCanResetToken(Boolean canResetToken) {
        this.canResetToken = canResetToken;
    }

    public void setCanUpdate(Boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    /**
     * 触发器权限
     */
    public TriggerCapabilities() {
    }

    /**
     * Builder fields start null like the class fields, so a built object only has the flags that
     * were passed in.
     */
    public static class Builder {

        private Boolean canUpdate;
        private Boolean canEnable;
        private Boolean canDisable;
        private Boolean canDelete;
        private Boolean canResetToken;

        public Builder() {

        }

        /**
         * 是否可以删除当前触发器
         *
         * @param canDelete 是否可以删除当前触发器
         * @return TriggerCapabilities.Builder
         */
        public Builder canDelete(Boolean canDelete) {
            this.canDelete = canDelete;
            return this;
        }

        /**
         * 是否可以关闭当前触发器
         *
         * @param canDisable 是否可以关闭当前触发器
         * @return TriggerCapabilities.Builder
         */
        public Builder canDisable(Boolean canDisable) {
            this.canDisable = canDisable;
            return this;
        }

        /**
         * 是否可以启动当前触发器
         *
         * @param canEnable 是否可以启动当前触发器
         * @return TriggerCapabilities.Builder
         */
        public Builder canEnable(Boolean canEnable) {
            this.canEnable = canEnable;
            return this;
        }

        /**
         * 是否可以重置触发器token
         *
         * @param canResetToken 是否可以重置触发器token
         * @return TriggerCapabilities.Builder
         */
        public Builder canResetToken(Boolean canResetToken) {
            this.canResetToken = canResetToken;
            return this;
        }

        /**
         * 是否可以更新当前触发器
         *
         * @param canUpdate 是否可以更新当前触发器
         * @return TriggerCapabilities.Builder
         */
        public Builder canUpdate(Boolean canUpdate) {
            this.canUpdate = canUpdate;
            return this;
        }

        /**
         * 触发器权限
         *
         * @return TriggerCapabilities
         */
        public TriggerCapabilities build() {
            // Each call returns a separate capabilities object from the builder's current flags.
            return new TriggerCapabilities(this);
        }
    }
}
