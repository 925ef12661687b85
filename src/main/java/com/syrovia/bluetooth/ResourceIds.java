package com.syrovia.bluetooth;

/**
 * 资源id存取类，用来存放内部的资源图片
 */
public final class ResourceIds {

    /**
     * 警告
     */
    public static int iconWarning = R.drawable.libdzprinter_icon_warning;

    /**
     * 已断开
     */
    public static int iconDisconnected = R.drawable.libdzprinter_state_disconnected;

    /**
     * 配对中
     */
    public static int iconPairing = R.drawable.libdzprinter_state_pairing;

    /**
     * 已连接
     */
    public static int iconConnected = R.drawable.libdzprinter_state_connected;
}
