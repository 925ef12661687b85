/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.pelvevia.tdd.data;

public class MaintainCouponData {
}
