// Stand-in for iText 5's com.itextpdf.text.PageSize (iText's licence is not taken here): OpenPDF's
// page sizes, whose rotate() gives the landscape page.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public final class PageSize {

    public static final Rectangle LETTER = com.lowagie.text.PageSize.LETTER;

    private PageSize() {
    }
}
