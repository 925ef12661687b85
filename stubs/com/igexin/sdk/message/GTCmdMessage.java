/*
 * Stand-in for com.igexin.sdk.message.GTCmdMessage: the result of a push command. Only a parameter
 * type for the app; the stand-in never sends one.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
