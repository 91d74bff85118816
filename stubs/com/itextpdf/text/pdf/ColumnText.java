// Stand-in for iText 5's com.itextpdf.text.pdf.ColumnText (iText's licence is not taken here): hands
// on to OpenPDF's ColumnText.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class ColumnText {

    private ColumnText() {
    }

    public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase,
            float x, float y, float rotation) {
        com.lowagie.text.pdf.ColumnText.showTextAligned(canvas.content, alignment, phrase, x, y, rotation);
    }
}
