// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable (iText's licence is not taken here):
// OpenPDF's PdfPTable, with its default cell, widths, header rows and addCell.
package com.itextpdf.text.pdf;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    public PdfPTable(float[] relativeWidths) {
        super(relativeWidths);
    }
}
