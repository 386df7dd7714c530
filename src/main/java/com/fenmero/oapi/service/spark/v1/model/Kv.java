package com.fenmero.oapi.service.spark.v1.model;

/**
 * A key-value attribute of an OpenApiSpan; the models only carry it, nothing reads its fields.
 */
public class Kv {
}
