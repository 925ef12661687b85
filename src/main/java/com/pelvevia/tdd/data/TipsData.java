package com.pelvevia.tdd.data;

/**
 * Today's tips on the home summary.
 */
public class TipsData {
}
