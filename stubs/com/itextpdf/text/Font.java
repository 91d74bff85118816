// Stand-in for iText 5's com.itextpdf.text.Font (iText's licence is not taken here): OpenPDF's Font,
// with iText's FontFamily enum for the standard families.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    public enum FontFamily {
        HELVETICA(com.lowagie.text.Font.HELVETICA),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        private final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public Font(FontFamily family, float size, int style) {
        super(family.family, size, style);
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.family, size, style, color);
    }
}
