// Stand-in for the PDF view library's draw listener: lets the app draw over the displayed page.
package com.pdf.b;

import android.graphics.Canvas;

public interface a_2 {
    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
