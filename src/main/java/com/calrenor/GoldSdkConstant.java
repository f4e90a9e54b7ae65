/*
 * Holds the SDK's constant groups; here only the language choice passed to GoldSdk.init.
 */
package com.calrenor;

public class GoldSdkConstant {

    /**
     * Languages of the SDK screens; the lower-case name is the language code ("tw" is
     * traditional Chinese).
     */
    public enum Language {
        EN, ZH, TW
    }
}
