// Stand-in for the PDF view library's load-complete listener: a(pages) once the file is loaded.
package com.pdf.b;

public interface b {
    void a(int pages);
}
