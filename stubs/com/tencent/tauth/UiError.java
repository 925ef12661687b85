/*
 * Stand-in for com.tencent.tauth.UiError: the error of a failed QQ operation. Only a parameter type
 * for the app; the stand-in Tencent never fails.
 */
package com.tencent.tauth;

public class UiError {
}
