/*
 * Stand-in for com.tencent.tauth.UiError: the error of a failed QQ operation, which the stand-in
 * Tencent hands to onError when a share names no readable image. Only a parameter type for the app.
 */
package com.tencent.tauth;

/**
 * Empty, unlike the SDK's UiError, which carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
