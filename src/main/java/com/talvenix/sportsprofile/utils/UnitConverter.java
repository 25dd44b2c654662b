/*
 * Converts length and weight units with fixed factors: 2.54 cm per inch, 30.48 cm per foot (12 ×
 * 2.54), and 0.45359236 kg per pound.
 */
package com.talvenix.sportsprofile.utils;

public class UnitConverter {
    public static float cmToInches(float cm) {
        return cm / 2.54f;
    }

    public static float inchesToCm(float inches) {
        return inches * 2.54f;
    }

    public static float feetToCm(float feet) {
        return feet * 30.48f;
    }

    public static float poundsToKg(float pounds) {
        return pounds * 0.45359236f;
    }

    public static float kgToPounds(float kg) {
        return kg / 0.45359236f;
    }
}
