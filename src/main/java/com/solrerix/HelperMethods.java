/*
 * Small text and stream utilities: turning a stack trace into a string, removing or masking the
 * text between two markers, checking whether text looks like an HTML page, reading a whole stream
 * into a string, null-aware equality, and decompressing gzip content. The two UnGZip overloads
 * chain together. The HttpEntity overload opens the content stream, and the stream overload
 * decompresses it and reads it to a string.
 */
package com.solrerix;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

public class HelperMethods {
    public static String getStackTrace(final Throwable throwable) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Keeps both markers and removes only the text between the first value1 and the first value2
     * after it. For example, ("a[xy]b", "[", "]") gives "a[]b". If either marker is missing, the
     * original is returned unchanged.
     */
    public static String RemoveValueBetween(String original, String value1, String value2)
    {
        int indexOfValue1 = original.indexOf(value1);
        if (indexOfValue1 != -1){
            int indexOfValue2 = original.indexOf(value2, indexOfValue1 + value1.length());
            if (indexOfValue2 != -1)
            {
                indexOfValue1 = indexOfValue1 + value1.length();
                return original.substring(0, indexOfValue1) + original.substring(indexOfValue2);
            }
        }
        return original;
    }

    /**
     * Finds the markers the same way as RemoveValueBetween, but replaces each character between
     * them with maskCharacter, so the length stays the same. For example, ("a[xy]b", "[", "]",
     * '*') gives "a[**]b".
     */
    public static String MaskValueBetween(String original, String value1, String value2, char maskCharacter)
    {
        int indexOfValue1 = original.indexOf(value1);
        if (indexOfValue1 != -1){
            int indexOfValue2 = original.indexOf(value2,indexOfValue1 + value1.length());
            if (indexOfValue2 != -1)
            {
                indexOfValue1 = indexOfValue1 + value1.length();
                String mask = "";
                for(int i = indexOfValue1; i < indexOfValue2; i++)
                    mask += maskCharacter;
                return original.substring(0, indexOfValue1) + mask + original.substring(indexOfValue2);
            }
        }
        return original;
    }

    public static boolean IsHTML(String value)
    {
        boolean isHTML = false;
        if (value != null && TextUtils.isEmpty(value) == false)
        {
            // Searches only the first 3000 characters. The match is case-sensitive, so "<HTML>" is
            // not detected.
            String beginning = value.substring(0, Math.min(3000, value.length()));
            isHTML = beginning.contains("<!DOCTYPE html") || beginning.contains("<html>");
        }
        return isHTML;
    }

    public static String convertStreamToString(java.io.InputStream is) {
        // The "\\A" delimiter matches only at the start of input, so the whole stream comes back
        // as one token. An empty stream has no token, which gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public static <T> boolean isEqual(T item1, T item2)
    {
        // Two nulls are equal. A null first item against a non-null second is unequal. Otherwise
        // item1.equals decides.
        return (item1 == null && item2 == null) ||
               item1 != null && item1.equals(item2);
    }

    public static String UnGZip(InputStream stream) throws IOException {
        GZIPInputStream gzis = new GZIPInputStream(stream);
        try {
            return convertStreamToString(gzis);
        } finally {
            // Closing the GZIPInputStream also closes the stream it wraps.
            gzis.close();
        }
    }

    public static String UnGZip(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        try {
            return UnGZip(content);
        } finally {
            // Closes the entity content even when decompression throws, for example when the data
            // is not gzip.
            content.close();
        }
    }
}
