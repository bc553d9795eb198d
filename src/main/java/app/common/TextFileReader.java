package app.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Reads the first line of text from a character stream and always closes the readers afterwards.
 */
public class TextFileReader {
    /**
     * 读取文件中的第一行文字
     */
    public static String readFirstLine(InputStreamReader reader){

        BufferedReader bufferedReader= new BufferedReader(reader);
        LineNumberReader lineReader=new LineNumberReader(bufferedReader);
        // The result is null when the stream is empty, because readLine returns null at end of
        // stream. It stays empty when the read throws an IOException, which is printed rather than
        // passed to the caller.
        String firstLine = "";
        try {
            firstLine = lineReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the line reader also closes the wrapped readers and the caller's
                // InputStreamReader, so the passed reader cannot be used after this call.
                lineReader.close();
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return firstLine;
    }
}
