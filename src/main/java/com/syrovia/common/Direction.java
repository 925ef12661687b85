package com.syrovia.common;

/**
 * Turn applied to a picture before it is printed (PRINT_DIRECTION), given as 0..3 quarter turns or
 * as 90, 180 or 270 degrees.
 */
public enum Direction {
    Normal(0),
    Rotate90(90),
    Rotate180(180),
    Rotate270(270);

    private final int degrees;

    Direction(int degrees) {
        this.degrees = degrees;
    }

    public int degrees() {
        return degrees;
    }

    /** Unknown values give Normal. */
    public static Direction fromValue(int value) {
        for (Direction direction : values()) {
            // A value matches by ordinal or by degrees, so 1 and 90 both give Rotate90. The order
            // of the constants must stay 0 to 3 quarter turns.
            if (direction.ordinal() == value || direction.degrees == value) {
                return direction;
            }
        }
        return Normal;
    }
}
