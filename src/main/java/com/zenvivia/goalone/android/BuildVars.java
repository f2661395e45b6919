/*
 * Compile-time build constants, plus brand checks that compare BRAND_NUM with fixed values; with
 * BRAND_NUM 2, isDFB and isENGLAND return false.
 */
package com.zenvivia.goalone.android;

public class BuildVars
{
    public static final boolean QA_BUILD = false;
    public static final int BRAND_NUM = 2;
    public static final boolean SHOW_DEBUG_VC = false;

    public static boolean isDFB() {
        return BRAND_NUM == 98;
    }
    public static boolean isENGLAND() {
        return BRAND_NUM == 97;
    }
    public static boolean isFRANCE() {
        return true;
    }


}
