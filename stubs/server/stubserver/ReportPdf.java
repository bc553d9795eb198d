/*
 * STAND-IN part of the backend stand-in (BackendServer): the valuation report PDF the backend makes for a
 * finished, paid record (DetectPhoto/GetReport), built with pdfbox from the stored record and its answers.
 * The standard PDF font has no Chinese glyphs, so characters outside ASCII are written as \\uXXXX escapes.
 */
package stubserver;

import com.google.gson.JsonObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ReportPdf {
    static byte[] make(JsonObject rec, Map<String, String> answers) {
        List<String> lines = new ArrayList<>();
        lines.add("Excavator valuation report");
        lines.add("");
        String[][] fields = {{"Report no.", "DetectTID"}, {"Serial no.", "JQXLH"}, {"Equipment type", "EqType"},
                {"Brand", "Brand"}, {"Model", "ModelNew"}, {"Tonnage (t)", "PHeight"}, {"Year built", "FTime"},
                {"Working hours", "WHoursNew"}, {"Location", "Location"}, {"Inspected", "DTime2"},
                {"Report fee (yuan)", "Amount"}, {"Valuation (10k yuan)", "ListPrice"}};
        for (String[] f : fields) lines.add(f[0] + ": " + BackendServer.s(rec, f[1]));
        lines.add("");
        lines.add("Inspection answers:");
        for (Map.Entry<String, String> e : answers.entrySet()) lines.add("  " + e.getKey() + " = " + e.getValue());
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.getDocumentInformation().setTitle("Valuation report " + BackendServer.s(rec, "DetectTID"));
            PDPageContentStream cs = null;
            float y = 0;
            for (String line : lines) {
                if (cs == null || y < 60) {
                    if (cs != null) { cs.endText(); cs.close(); }
                    PDPage page = new PDPage();
                    doc.addPage(page);
                    cs = new PDPageContentStream(doc, page);
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    y = page.getMediaBox().getHeight() - 60;
                    cs.newLineAtOffset(50, y);
                }
                cs.showText(ascii(line));
                cs.newLineAtOffset(0, -18);
                y -= 18;
            }
            cs.endText();
            cs.close();
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String ascii(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(c >= 32 && c < 127 ? String.valueOf(c) : String.format("\\u%04X", (int) c));
        return sb.toString();
    }
}
