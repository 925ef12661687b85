/*
 * Stand-in for com.alibaba.sdk.android.oss.model.PutObjectResult: the answer to a finished upload.
 * It carries nothing; the app builds the object's address from the request's object key.
 */
package com.alibaba.sdk.android.oss.model;

/**
 * Unlike the library's result, it has no ETag.
 */
public class PutObjectResult {
}
