package com.fenmero.oapi.service.spark.v1.model;

/**
 * HTTP details of a RequestScope; the models only carry it, nothing reads its fields.
 */
public class HttpInfo {
}
