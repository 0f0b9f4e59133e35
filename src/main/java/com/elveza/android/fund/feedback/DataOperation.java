/*
 * Percent-encodes a string one character at a time. Characters that take more than one byte in the
 * given charset become one %xx group per byte. Single-byte characters pass through with only %,
 * space, backtick and backslash escaped.
 */
package com.elveza.android.fund.feedback;

import java.io.UnsupportedEncodingException;

public class DataOperation {
    public static String convertSearchContent(String orgContent, String encode) {
        String resContent = "";
        // An empty leading element, which some Java versions produce here, adds nothing, because
        // its byte count and char count are both zero.
        String[] orgSplit = orgContent.split("");
        for (String temp : orgSplit) {

            try {
                if (temp.getBytes(encode).length != temp.length()) {
                    // multi-byte character: percent-encode every byte
                    for (int j = 0; j < temp.getBytes(encode).length; j++) {
                        // The & 0xFF turns negative bytes into 0-255 before hex conversion; for
                        // example, a CJK character that takes three bytes in UTF-8 yields three
                        // %xx groups.
                        String hex = Integer
                                .toHexString(temp.getBytes(encode)[j] & 0xFF)
                                .toLowerCase();
                        if (hex.length() == 1) {
                            hex = '0' + hex;
                        }

                        resContent += "%" + hex;
                    }
                } else {

                    // % is replaced first, so the % signs added by the later replacements are not
                    // escaped a second time.
                    resContent += temp
                            .replaceAll("%", "%25").replaceAll(" ", "%20")
                            .replaceAll("`", "%60").replaceAll("\\\\", "%5c");
                }

            } catch (UnsupportedEncodingException e) {
                // An unknown charset name only prints the trace, and that character is left out of
                // the result.
                e.printStackTrace();
            }

        }
        return resContent;

    }
}
