/*
 * Converts values of a fixed set of types (String, int or Integer, Date, boolean or Boolean, and
 * Double) to text and back. ConvertValueToString and ConvertValueToType use the same date pattern
 * and a '.' decimal, so text written by one is read back by the other. isKnownConversionType lists
 * exactly the types both methods accept. Any other type throws UnsupportedOperationException.
 */
package com.solrerix;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConversionHelper {
    /**
     * Rounds to at most two decimals with no grouping and a '.' in every locale, as
     * ConvertValueToType reads it; 3.14159 becomes "3.14" and 2.0 becomes "2".
     */
    private static final DecimalFormat decimalFormatter = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));

    public static String ConvertValueToString(Object value, Class<?> type)
    {
        // Null becomes an empty string before any type check, so a null value of an unsupported
        // type does not throw.
        if (value == null)
            return "";
        if (type.equals(String.class))
            return (String)value;
        else if (type.equals(int.class) || type.equals(Integer.class))
            return Integer.toString((Integer)value);
        else if (type.equals(Date.class))
        {
            // Formats in the default time zone, with no zone or offset in the text, so
            // ConvertValueToType parses it back only under the same zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ss");
            return formatter.format(((Date)value));
        }
        else if (type.equals(boolean.class) || type.equals(Boolean.class))
        {
            // Yields "true" or "false", which ConvertValueToType matches without regard to case.
            return Boolean.toString((Boolean)value);
        }
        else if (type.equals(Double.class))
        {
            return decimalFormatter.format((Double)value);
        }
        else
            throw new UnsupportedOperationException();
    }

    /**
     * Reverses ConvertValueToString. String input is returned unchanged, even when null.
     */
    public static Object ConvertValueToType(String value, Class<?> type)
    {
        // Starts as the input text, so when the type is String the value is returned as given,
        // with no parsing.
        Object parsedValue = value;
        if (!type.equals(String.class))
        {
            if (type.equals(Integer.class))
            {
                if (value == null)
                    parsedValue = null;
                else
                    parsedValue = Integer.parseInt(value);
            }
            else if (type.equals(int.class))
            {
                // A primitive int cannot be null, so null maps to 0 here, while the Integer branch
                // keeps null.
                if (value == null)
                    parsedValue = 0;
                else
                    parsedValue = Integer.parseInt(value);
            }
            else if (type.equals(Date.class))
            {
                if (value == null)
                    parsedValue = null;
                else
                {
                    // Uses the same pattern as ConvertValueToString. ParseException is checked, so
                    // it is wrapped in a RuntimeException.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH:mm:ss");
                    try
                    {
                        parsedValue = format.parse(value);
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }
            else if (type.equals(boolean.class) || type.equals(Boolean.class))
            {
                // Any text other than "true" in some case, such as "yes" or "1", gives false, and
                // null gives false too.
                if (value == null)
                    parsedValue = false;
                else
                    parsedValue = value.equalsIgnoreCase("TRUE");
            }
            else if (type.equals(Double.class))
            {
                // Null, empty text and unparseable text such as "abc" all give null rather than
                // throwing.
                if (value == null || value.equals(""))
                    parsedValue = null;
                else
                {
                    try
                    {
                        // Reads the '.' decimal that decimalFormatter writes, so "3.14" parses
                        // back to 3.14.
                        parsedValue = Double.valueOf(value);
                    }
                    catch (NumberFormatException ex){
                        parsedValue = null;
                    }
                }
            }
            else
                throw new UnsupportedOperationException();
        }

        return parsedValue;
    }

    /**
     * Primitive double is not in this list, and ConvertValueToString rejects it as well.
     */
    public static boolean isKnownConversionType(Class<?> type)
    {
        return type.equals(String.class) ||
                type.equals(Integer.class) ||
                type.equals(int.class) ||
                type.equals(Date.class) ||
                type.equals(boolean.class) ||
                type.equals(Boolean.class) ||
                type.equals(Double.class);

    }
}
