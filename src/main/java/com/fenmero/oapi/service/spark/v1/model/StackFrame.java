/*
 * Records one stack frame as two locations, each a file name, a line and a column: one in the
 * bundled, compiled output and one in the authored source, mapped by Gson to snake_case keys. Line
 * and column numbers are boxed Integers, so any of them can be null when the JSON omits it, and
 * unboxing a getter result to int without a check throws NullPointerException. Nothing here maps
 * one location to the other or checks that the numbers are positive; the values are carried as
 * given through the builder or Gson.
 */
package com.fenmero.oapi.service.spark.v1.model;

import com.google.gson.annotations.SerializedName;

public class StackFrame {

    @SerializedName(value = "file_name")
    private String fileName;

    /**
     * Gson reads a JSON number into this Integer; a number outside int range fails to parse.
     */
    @SerializedName(value = "line")
    private Integer line;

    @SerializedName(value = "column")
    private Integer column;

    /**
     * Starts the second location, in the authored source; it is independent of fileName, line and
     * column above.
     */
    @SerializedName(value = "source_file_name")
    private String sourceFileName;

    @SerializedName(value = "source_line")
    private Integer sourceLine;

    @SerializedName(value = "source_column")
    private Integer sourceColumn;


    /**
     * Copies all six values; the builder declares its fields in a different order, but each
     * assignment matches by name.
     */
    public StackFrame(Builder builder) {
        this.fileName = builder.fileName;
        this.line = builder.line;
        this.column = builder.column;
        this.sourceFileName = builder.sourceFileName;
        this.sourceLine = builder.sourceLine;
        this.sourceColumn = builder.sourceColumn;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Integer getColumn() {
        return this.column;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Returns null when unset; unboxing to int at the call site throws NullPointerException in
     * that case.
     */
    public Integer getLine() {
        return this.line;
    }

    public Integer getSourceColumn() {
        return this.sourceColumn;
    }

    public String getSourceFileName() {
        return this.sourceFileName;
    }

    public Integer getSourceLine() {
        return this.sourceLine;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLine(Integer line) {
        this.line = line;
    }

    public void setSourceColumn(Integer sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public void setSourceLine(Integer sourceLine) {
        this.sourceLine = sourceLine;
    }

    /**
     * 堆栈帧信息
     */
    public StackFrame() {
    }

    /**
     * Collects the six location values through chained calls; a later call for the same field
     * replaces the earlier value.
     */
    public static class Builder {

        private Integer line;
        private Integer column;
        private String fileName;
        private Integer sourceLine;
        private Integer sourceColumn;
        private String sourceFileName;

        public Builder() {

        }

        /**
         * 所在编译后源码文件的列数
         *
         * @param column 所在编译后源码文件的列数
         * @return StackFrame.Builder
         */
        public Builder column(Integer column) {
            this.column = column;
            return this;
        }

        /**
         * 所在完成打包后的源码的文件名
         *
         * @param fileName 所在完成打包后的源码的文件名
         * @return StackFrame.Builder
         */
        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * 所在编译后源码文件的行数
         *
         * @param line 所在编译后源码文件的行数
         * @return StackFrame.Builder
         */
        public Builder line(Integer line) {
            this.line = line;
            return this;
        }

        /**
         * 所在自己编写源码文件的列数
         *
         * @param sourceColumn 所在自己编写源码文件的列数
         * @return StackFrame.Builder
         */
        public Builder sourceColumn(Integer sourceColumn) {
            this.sourceColumn = sourceColumn;
            return this;
        }

        /**
         * 所在自己编写源码的文件名
         *
         * @param sourceFileName 所在自己编写源码的文件名
         * @return StackFrame.Builder
         */
        public Builder sourceFileName(String sourceFileName) {
            this.sourceFileName = sourceFileName;
            return this;
        }

        /**
         * 所在自己编写源码文件的行数
         *
         * @param sourceLine 所在自己编写源码文件的行数
         * @return StackFrame.Builder
         */
        public Builder sourceLine(Integer sourceLine) {
            this.sourceLine = sourceLine;
            return this;
        }

        /**
         * 堆栈帧信息
         *
         * @return StackFrame
         */
        public StackFrame build() {
            // Builds a new frame on each call from the builder's current values.
            return new StackFrame(this);
        }
    }
}
