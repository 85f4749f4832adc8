/*
 * Splits text into lines and cuts any line longer than a width into width-sized pieces. The pieces
 * go into a fixed array of 1024, and their count is kept as height. The constructor passes the
 * whole text length as the width, so its lines split only at line breaks.
 */
package com.zalbevia.student.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class TextProperty {

    private String[] context = new String[1024];
    private int height;

    public TextProperty(String text) throws Exception {
        TextProperty(text.length(), new InputStreamReader(new ByteArrayInputStream(text.getBytes("UTF-8"))));
    }

    /**
     * An ordinary method, not a constructor, that the constructor above calls; i and j advance
     * together, so height equals the number of stored pieces.
     */
    public void TextProperty(int width, InputStreamReader fr) throws Exception {

        BufferedReader br = new BufferedReader(fr);
        String text;
        int i = 0;
        int j = 0;

        while ((text = br.readLine()) != null) {
            if (text.length() > width) {
                int m = 0, n = width;
                while (n <= text.length()) {
                    context[j] = text.substring(m, n);
                    m = n;
                    n = n + width;
                    i++;
                    j++;
                }
                // Stores the remainder after the full chunks; width 3 and "abcdefg" give "abc",
                // "def", "g".
                context[j] = text.substring(m, text.length());
                i++;
                j++;
            } else {
                context[j] = text;
                i++;
                j++;
            }
        }
        height = i;
        fr.close();
        br.close();
    }

    public int getHeight() {
        return height;
    }

    public String[] getContext() {
        return context;
    }


}
