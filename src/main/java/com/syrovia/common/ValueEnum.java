package com.syrovia.common;

/**
 * An enum whose constants carry a number of their own, matched by BarcodeParams.parseEnum.
 */
public interface ValueEnum {
    /**
     * The constant's own number, which is not its ordinal.
     */
    int value();
}
