/*
 * Declares an empty class with no fields or methods; only the default constructor exists.
 */
package com.pelvevia.tdd.data;

public class ShopData {
}
