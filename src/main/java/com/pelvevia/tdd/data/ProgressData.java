package com.pelvevia.tdd.data;

import java.io.Serializable;

/**
 * One step of an after-sales progress.
 */
public class ProgressData implements Serializable {
}
