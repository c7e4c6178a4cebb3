/*
 * Converts between packed ARGB colors, CIE XYZ and the L* lightness scale. argbToY linearizes each
 * sRGB channel to a 0–100 range and applies the luminance row of rgbToXyzMatrix, and yToLightness
 * maps that Y to L*. lightnessToY and labToArgb run the other way. The methods keep no state
 * beyond the public static tables.
 */
package unnamed;

import android.graphics.Color;

/**
 * Utility methods for universal color calculations in the CIE L*a*b* and CIE
 * XYZ color spaces.
 */
public abstract class LabColorUtils {

    public static final float[][] lmsFromXyz = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };
    public static final float[][] xyzFromLms = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}
    };

    /**
     * Reference white with Y scaled to 100, matching the 0–100 range that linearizeChannel
     * produces; labToArgb multiplies its normalized ratios by it.
     */
    public static final float[] whitePointD65 = {95.047f, 100.0f, 108.883f};

    public static final float[][] rgbToXyzMatrix = {
            {0.41233894f, 0.35762063f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.9503448f}
    };


    /**
     * Builds a neutral color of the given L*: fx, fy and fz are equal, so the result has no a* or
     * b* component. Inputs below 1 short-circuit to pure black and inputs above 99 to pure white.
     */
    public static int labToArgb(float lightness) {
        if (lightness < 1.0 ) {
            return Color.BLACK;
        }
        if (lightness > 99.0 ) {
            return Color.WHITE;
        }

        final float fy = (lightness + 16.0f) / 116.0f;
        final float fx = fy;
        final float fz = fy;

        // Above L* 8 the cube of fy is used, otherwise the linear form; lightness 50 gives fy =
        // 66/116 ≈ 0.569 and yr ≈ 0.184.
        final float yr = lightness > 8.0 ? fy * fy * fy : lightness / 903.2963f;

        float xr = fx * fx * fx;
        // When the cube is at or below the threshold, the linear form computed from the same f
        // value replaces it.
        boolean zBoolean = xr > 0.00885645167903563082f;
        if (!zBoolean) {
            xr = (116.0f * fx - 16.0f) / 903.2963f;
        }
        float zr = fz * fz * fz;
        boolean zBoolean2 = zr > 0.00885645167903563082f;
        if (!zBoolean2) {
            zr = (116.0f * fx - 16.0f) / 903.2963f;
        }

        // Scaling by the white point turns the ratios into absolute XYZ, so lightness 50 yields Y
        // ≈ 18.4.
        xr *= whitePointD65[0];
        float lightY = whitePointD65[1];
        float lightZ = whitePointD65[2];

        return ColorUtils2.xyzToArgb(xr, yr * lightY , zr * lightZ);
    }

    public static float argbToLightness(int argb) {
        float y = argbToY(argb);
        return yToLightness(y);
    }

    /**
     * Expects Y on a 0–100 scale. Y 100 gives e = 1, a cube root of 1 and a result of 100, while Y
     * 0 takes the linear branch and gives 0.
     */
    public static float yToLightness( float y) {
        final float eps = 0.00885645167903563082f;
        final float kk = 903.2963f;
        final float e = y / 100.0f;

        if (e <= eps) {
            y = kk * e;
        } else {
            y = 116 * (float) Math.cbrt(e) - 16;
        }
        return y;
    }

    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }

    /**
     * Undoes the sRGB transfer curve. The 8-bit value is mapped to 0–1, divided by 12.92 at or
     * below 0.04045 and put through the power curve above it, then scaled to 0–100; 255 gives 100
     * and 0 gives 0.
     */
    public static float linearizeChannel(int value) {
        float srgb = (value / 255f);
        float linearCsrg = srgb <= 0.04045f ? srgb / 12.92f :
                (float) Math.pow((srgb + 0.055f) / 1.055f, 2.4f);
        float linearPercentage = linearCsrg*100;
        return linearPercentage;
    }

    /**
     * outXyz must hold at least three elements; its first three are overwritten and nothing is
     * allocated.
     */
    public static void argbToXyz(int  argb, float[] outXyz) {
        float red   = LabColorUtils.linearizeChannel(Color.red(argb));
        float green = LabColorUtils.linearizeChannel(Color.green(argb));
        float blue  = LabColorUtils.linearizeChannel(Color.blue(argb));

        final float x = (red   * rgbToXyzMatrix[0][0]) +
                (green * rgbToXyzMatrix[0][1]) +
                (blue  * rgbToXyzMatrix[0][2]);

        final float y = (red   * rgbToXyzMatrix[1][0]) +
                (green * rgbToXyzMatrix[1][1]) +
                (blue  * rgbToXyzMatrix[1][2]);

        final float z = (red   * rgbToXyzMatrix[2][0]) +
                (green * rgbToXyzMatrix[2][1]) +
                (blue  * rgbToXyzMatrix[2][2]);

        outXyz[0] = x;
        outXyz[1] = y;
        outXyz[2] = z;
    }

    /**
     * Computes only the middle row of argbToXyz; white gives 100 × (0.2126 + 0.7152 + 0.0722) =
     * 100.
     */
    public static float argbToY(int  argb)  {
        float red   = LabColorUtils.linearizeChannel(Color.red(argb));
        float green = LabColorUtils.linearizeChannel(Color.green(argb));
        float blue  = LabColorUtils.linearizeChannel(Color.blue(argb));

        final float y = (red   * rgbToXyzMatrix[1][0]) +
                (green * rgbToXyzMatrix[1][1]) +
                (blue  * rgbToXyzMatrix[1][2]);

        return y;
    }

    /**
     * Inverse of yToLightness on the 0–100 scale. Lightness 100 gives (116/116)³ × 100 = 100, and
     * lightness at or below 8 uses the linear branch.
     */
    public static float lightnessToY(float lightness)
    {
        float y;

        if (lightness > 8.0f) {
            y = (float) Math.pow((lightness + 16.0) / 116.0, 3.0);
        } else {
            y = lightness / 903.2963f;
        }

        return y * 100.0f;
    }
}
