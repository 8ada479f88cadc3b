/*
 * Writes a string to a file stream and reads it back, closing each stream it is given.
 */
package com.zaltadex.cds.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TermsFileManager {

    public static void save(FileOutputStream fos, String content) throws FileNotFoundException, IOException {
        fos.write(content.getBytes());
        fos.close();
    }

    public static String load(FileInputStream fis) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        // Only the first line is read, so text after a line break is lost; an empty file yields
        // null.
        String ret = br.readLine();

        br.close();

        return ret;
    }
}
