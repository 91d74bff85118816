// Stand-in for iText 5's com.itextpdf.text.Document (iText's licence is not taken here): OpenPDF's
// Document, which has the same open, close, add, metadata and margin members.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public class Document extends com.lowagie.text.Document {

    public Document(Rectangle pageSize) {
        super(pageSize);
    }
}
