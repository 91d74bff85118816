// Stand-in for iText 5's com.itextpdf.text.pdf.GrayColor (iText's licence is not taken here): a grey
// of the given lightness (0 black, 1 white).
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;

public class GrayColor extends BaseColor {

    public GrayColor(float gray) {
        super(Math.round(gray * 255), Math.round(gray * 255), Math.round(gray * 255));
    }
}
