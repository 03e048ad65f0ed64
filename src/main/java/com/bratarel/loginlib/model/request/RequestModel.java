package com.bratarel.loginlib.model.request;

/**
 * Marks a model sent as a request body.
 */
public interface RequestModel {
}
