/*
 * Stand-in for com.igexin.sdk.message.GTNotificationMessage: a notification shown by the push SDK.
 * Only a parameter type for the app; the stand-in never sends one.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
