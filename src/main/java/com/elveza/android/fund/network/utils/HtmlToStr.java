/*
 * Turns HTML-like text into plain text by removing tags. htmlToStr and htmlToStr2 scan the input
 * character by character, and htmlToStr2 then decodes entities through filterEntities.
 * splitAndFilterString uses regular expressions instead, and JSONTokener only strips a leading
 * byte order mark. The methods share no state.
 */
package com.elveza.android.fund.network.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlToStr {

    // 去掉尖括号内的标签，只保留标签外的文字
    public static String htmlToStr(String src) {
        if (src == null)
            return null;
        String rtstr = "";
        char[] charstr = src.toCharArray();
        // tempbool is false from a '<' until the next '>'. A lone '>' only resets it, and an
        // unclosed '<' drops the rest, so "a<b>c" gives "ac" and "x<y" gives "x".
        boolean tempbool = true;
        int length = charstr.length;
        for (int i = 0; i < length; i++) {
            if (charstr[i] == '<') {
                tempbool = false;
            } else if (charstr[i] == '>') {
                tempbool = true;
            } else {
                if (tempbool) {
                    rtstr = rtstr + charstr[i];
                }
            }
        }
        return rtstr.toString();
    }

    // 返回去除标签的字符串，</p>、<br>、</br> 转为换行，并替换实体；可用内存过低时返回已处理的部分
    public static String htmlToStr2(String src) {
        if (src == null)
            return null;
        StringBuffer rtstr = new StringBuffer();
        StringBuffer rtstr1 = new StringBuffer();
        boolean tempbool = true;
        boolean tempbool1 = false;
        // The input is trimmed first. bTemp collects the current tag from '<' to '>' so the whole
        // tag can be compared.
        char[] charstr = src.trim().toCharArray();
        int length = charstr.length;
        StringBuffer bTemp = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // When free heap falls under 30 KB, the text gathered so far is returned at once,
            // without entity decoding.
            if (Runtime.getRuntime().freeMemory() / 1024 < 30) {
                return rtstr.toString();
            }
            if (charstr[i] == '<') {
                tempbool1 = true;
                bTemp.append(charstr[i]);
                tempbool = false;
            } else if (charstr[i] == '>') {
                tempbool1 = false;
                bTemp.append(charstr[i]);
                // The match is exact and case-sensitive, so "a<br>b" gives "a\nb", but "<BR>" or
                // "<br/>" adds nothing.
                if (bTemp.toString().equals("</p>") || bTemp.toString().equals("<br>")
                        || bTemp.toString().equals("</br>")) {
                    rtstr.append("\n");
                }
                bTemp.delete(0, bTemp.length());
                tempbool = true;
            } else {
                if (tempbool1) {
                    bTemp.append(charstr[i]);
                }
                if (tempbool) {
                    rtstr.append(charstr[i]);
                }
            }
        }

        // Entities are replaced only after the tags are stripped, so an "&lt;" that decodes to '<'
        // is never taken for a tag.
        rtstr1.append(filterEntities(rtstr.toString()));
        return rtstr1.toString();
    }

    /**
     * 去除html标签，</P> 转为换行，&nbsp; 转为空格。
     *
     * @param input html源码
     * @return 过滤后的字符串
     */
    public static String splitAndFilterString(String input) {
        // The "</P>" and "</SPAN>" replacements must run first, because the closing-tag pattern
        // would otherwise remove them with no newline. Lowercase "</p>" is dropped with no
        // newline, and input must not be null.
        return input.replaceAll("</P>", "\n").replace("</SPAN>", "").replaceAll("<[?]?[a-zA-Z]+[1-9]?[^><]*>", "")
                .replaceAll("</[?]?[a-zA-Z]+[1-9]?[^><]*>", "").replaceAll("&nbsp;", " ");

    }

    // 替换常见html实体，其余带空格结尾的实体替换为 [UNKNOWN]
    public static String filterEntities(String src) {
        // Replacement runs left to right, so "&amp;lt;" turns into "&lt;" and then into "<".
        String s = src.replace("&amp;", "&").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&rdquo;", "”").replace("&ldquo;", "“").replace("&middot;", "·").replace("&hellip;", "…")
                .replace("&mdash;", "—").replace("&rdquo;", "”").replace("&lsquo;", "‘").replace("&rsquo;", "’")
                .replace("&nbsp;", " ");

        StringBuffer sb = new StringBuffer();
        // This pattern matches only an entity followed by a space. "&euml; " and "&ocirc; " become
        // one letter and lose the space, "x&copy; y" becomes "x[UNKNOWN] y", and "&copy;y" is left
        // as it is.
        Pattern p = Pattern.compile("&[a-zA-Z]*; ");
        Matcher m = p.matcher(s);

        int pos = 0;
        while (m.find(pos)) {
            int pos2 = m.start();
            sb.append(s.substring(pos, pos2));
            // The entity is lowercased, so "&Euml; " also gives 'Ë'.
            String entity = m.group().toLowerCase();
            if ("&euml; ".equals(entity)) {
                sb.append('Ë');
            } else if ("&ocirc; ".equals(entity)) {
                sb.append('Ô');
            } else {
                sb.append("[UNKNOWN] ");
            }
            pos = m.end();
        }
        sb.append(s.substring(pos));
        return sb.toString();
    }

    /**
     * A null input is returned as null, and at most one leading U+FEFF is removed.
     */
    public static String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }
}
