// Stand-in for the Genius Scan SDK (commercial, not served here): a PDF document to generate, its
// title, optional password and keywords (may be null) and its pages.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

import java.util.ArrayList;
import java.util.List;

public class PDFDocument {

    private final String title;
    private final String password;
    private final String keywords;
    private final List<PDFPage> pages;

    public PDFDocument(String title, String password, String keywords, List<PDFPage> pages) {
        this.title = title;
        this.password = password;
        this.keywords = keywords;
        this.pages = new ArrayList<>(pages);
    }
}
