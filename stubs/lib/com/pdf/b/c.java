// Stand-in for the PDF view library's page-change listener: a(page, pageCount).
package com.pdf.b;

public interface c {
    void a(int page, int pageCount);
}
