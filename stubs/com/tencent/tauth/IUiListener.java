/*
 * Stand-in for com.tencent.tauth.IUiListener: told how a QQ operation ended.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
