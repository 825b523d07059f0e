package me.welretor.ui.util.color;

import android.graphics.Color;

public class LabColor {
    //LAB color values
    public double l, a, b; // | l is lightness | a is green to red | b is blue to yellow

    public int precision = -1;

    public double scale = -1;

    /**
     * Construct a new LAB color
     *
     * @param l Lightness
     * @param a Green/Red value
     * @param b Blue/Yellow value
     */
    public LabColor(double l, double a, double b) {
        this.l = l;
        this.a = a;
        this.b = b;
    }

    /**
     * Pases pixel (4byte) int color information from android into lab color class
     *
     * @param argb Pixel (4byte) containing RGB information
     * @param  precision The precision for lab colors (to reduce number of possible colors)
     * @return LAB color
     */
    public static LabColor fromColor(int argb, double precision) {
        return LabColor.fromRgb(Color.red(argb), Color.green(argb), Color.blue(argb), precision);
    }

    /**
     * Converts red, green and blue components into a lab color
     *
     * @param r Red value
     * @param g Green value
     * @param b Blue value
     * @param precision The precision for lab colors (to reduce number of possible colors)
     * @return LAB color
     */
    public static LabColor fromRgb(int r, int g, int b, double precision) {
        double X, Y, Z, fx, fy, fz, xr, yr, zr;
        double Ls, As, Bs;

        // Channels are scaled to 0..1 first, since the sRGB transfer curve below is defined on
        // that range.
        double var_R = (r / 255.0);
        double var_G = (g / 255.0);
        double var_B = (b / 255.0);

        // Inverse sRGB companding: a linear segment below 0.04045 and a 2.4 power curve above it,
        // giving linear-light values.
        if (var_R <= 0.04045) var_R /= 12.92;
        else var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);

        if (var_G <= 0.04045) var_G /= 12.92;
        else var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);

        if (var_B <= 0.04045) var_B /= 12.92;
        else var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);


        X = 0.4124564 * var_R + 0.3575761 * var_G + 0.1804375 * var_B;
        Y = 0.2126729 * var_R + 0.7151522 * var_G + 0.0721750 * var_B;
        Z = 0.0193339 * var_R + 0.1191920 * var_G + 0.9503041 * var_B;

        // Observer. = 2°, Illuminant = D65
        X = X / 0.95047;
        Y = Y / 1.00000;
        Z = Z / 1.08883;

        // The linear branch below 0.008856 keeps the cube root from getting steep near zero; both
        // branches meet at that threshold.
        if (X > 0.008856) xr = Math.pow(X, (1 / 3.));
        else xr = (7.787037 * X + 16 / 116.0);
        if (Y > 0.008856) yr = Math.pow(Y, (1 / 3.));
        else yr = (7.787037 * Y + 16 / 116.0);
        if (Z > 0.008856) zr = Math.pow(Z, (1 / 3.));
        else zr = (7.787037 * Z + 16 / 116.0);

        Ls = 116 * yr - 16;
        As = 500 * (xr - yr);
        Bs = 200 * (yr - zr);

        //Reduce total range when needed
        if (precision > 0) {
            Ls = precision * Math.floor(Ls / precision);
            As = precision * Math.floor(As / precision);
            Bs = precision * Math.floor(Bs / precision);
        }

        return new LabColor(Ls, As, Bs);
    }

    /**
     * Convert LabColor to RGB
     *
     * @return RGB color representation from LAB color
     */
    public int[] toRgb() {
        int rgb[] = new int[]{0, 0, 0};

        // Runs the steps of fromRgb in reverse. 0.206893034 is the cube root of 0.008856, the same
        // branch point seen from the other side.
        double var_Y = (l + 16.0) / 116.0;
        double var_X = (a / 500.0) + var_Y;
        double var_Z = var_Y - (b / 200.0);

        if (var_Y > 0.206893034) var_Y = var_Y * var_Y * var_Y;
        else var_Y = (var_Y - 16.0 / 116.0) / 7.787037;
        if (var_X > 0.206893034) var_X = var_X * var_X * var_X;
        else var_X = (var_X - 16.0 / 116.0) / 7.787037;
        if (var_Z > 0.206893034) var_Z = var_Z * var_Z * var_Z;
        else var_Z = (var_Z - 16.0 / 116.0) / 7.787037;

        var_Y = 1.0 * var_Y;
        var_X = 0.95047 * var_X;
        var_Z = 1.08883 * var_Z;

        double var_R = var_X * 3.2404542 + var_Y * -1.5371385 + var_Z * -0.4985314;
        double var_G = var_X * -0.9692660 + var_Y * 1.8760108 + var_Z * 0.0415560;
        double var_B = var_X * 0.0556434 + var_Y * -0.2040259 + var_Z * 1.0572252;

        if (var_R <= 0.00304) var_R *= 12.92;
        else var_R = 1.055 * Math.pow(var_R, (1.0 / 2.4)) - 0.055;

        if (var_G <= 0.00304) var_G *= 12.92;
        else var_G = 1.055 * Math.pow(var_G, (1.0 / 2.4)) - 0.055;

        if (var_B <= 0.00304) var_B *= 12.92;
        else var_B = 1.055 * Math.pow(var_B, (1.0 / 2.4)) - 0.055;

        // Lab values outside the sRGB gamut can produce channels below 0 or above 1, so rounded
        // results are clamped to 0..255.
        rgb[0] = (int) Math.round(var_R * 255.0);
        rgb[1] = (int) Math.round(var_G * 255.0);
        rgb[2] = (int) Math.round(var_B * 255.0);
        rgb[0] = Math.max(0, Math.min(rgb[0], 255));
        rgb[1] = Math.max(0, Math.min(rgb[1], 255));
        rgb[2] = Math.max(0, Math.min(rgb[2], 255));

        return rgb;
    }


    public int toColor() {
        int[] rbg = toRgb();
        return Color.rgb(rbg[0], rbg[1], rbg[2]);
    }

    /**
     * Moves the lightness towards 0 by the given fraction
     */
    public void darken(float luminance) {
        this.l -= luminance * this.l;
    }

    /**
     * Moves the lightness towards 100 by the given fraction
     */
    public void lighten(float luminance) {
        this.l += luminance * (100f - l);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash |= (int) l;
        hash <<= 8;
        hash |= (int) (a + 110);
        hash <<= 8;
        hash |= (int) (b + 110);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LabColor) {
            LabColor otherColour = (LabColor) obj;
            return otherColour.l == this.l &&
                    otherColour.a == this.a &&
                    otherColour.b == this.b;
        }
        return false;
    }

    @Override
    public String toString() {
        // Truncates each channel, so distinct colors can print the same.
        String retVal = "";
        retVal += (int) l + ",";
        retVal += (int) a + ",";
        retVal += (int) b;
        return retVal;
    }
}
