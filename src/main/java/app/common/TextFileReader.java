package app.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class TextFileReader {
    /**
     * 读取文件中的第一行文字
     */
    public static String readFirstLine(InputStreamReader fi){

        BufferedReader bf= new BufferedReader(fi);
        LineNumberReader ln1=new LineNumberReader(bf);
        String s = "";
        try {
            s = ln1.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ln1.close();
                bf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return s;
    }
}
