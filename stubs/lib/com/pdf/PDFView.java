// Stand-in for the PDF view library's PDFView. It renders nothing: loading a file reads its page
// count (the "/Type /Page" objects in the file's bytes) and reports it to the load-complete
// listener, then page 0 to the page-change listener; the draw listener is called from onDraw.
// getPageCount() lets a run read the count.
package com.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pdf.b.a_2;
import com.pdf.b.b;
import com.pdf.b.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private a_2 drawListener;
    private int pageCount;
    private boolean loaded;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator a(File file) {
        return new Configurator(file);
    }

    // The page count of the loaded file (0 until a file is loaded).
    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loaded && drawListener != null) {
            drawListener.a(canvas, getWidth(), getHeight(), 0);
        }
    }

    private static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        // Pages held in compressed object streams are not visible as text, so this count can fall
        // short of the page count the real library reports for the same file.
        Matcher matcher = PAGE_OBJECT.matcher(new String(bytes, "ISO-8859-1"));
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    // Options the app sets; display options have no effect on a view that draws nothing.
    public class Configurator {

        private final File file;
        private b loadListener;
        private c pageListener;
        private a_2 drawListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator a(int defaultPage) {
            return this;
        }

        public Configurator a(c listener) {
            pageListener = listener;
            return this;
        }

        public Configurator a(b listener) {
            loadListener = listener;
            return this;
        }

        public Configurator a(a_2 listener) {
            drawListener = listener;
            return this;
        }

        public Configurator a(boolean enable) {
            return this;
        }

        public Configurator b(boolean enable) {
            return this;
        }

        public Configurator c(boolean enable) {
            return this;
        }

        public void a() {
            PDFView.this.drawListener = drawListener;
            try {
                pageCount = countPages(file);
            } catch (IOException e) {
                Log.e("PDFView", "cannot read " + file, e);
                return;
            }
            loaded = true;
            invalidate();
            if (loadListener != null) {
                loadListener.a(pageCount);
            }
            if (pageListener != null) {
                pageListener.a(0, pageCount);
            }
        }
    }
}
