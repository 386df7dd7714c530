package com.fenmero.oapi.service.spark.v1.model;

/**
 * The sender of a QueuedMessage; the models only carry it, nothing reads its fields.
 */
public class MessageSender {
}
