/*
 * Turns an input mask into an anchored regular expression string: an "x" suffix limits the length
 * of any text, a mask starting with '-' or 'n' gives a digit pattern with optional sign and
 * decimals, and every other mask yields null.
 */
package com.solrerix.validation;

public class RegExCreator
{
  public static String CreateRegEx(String mask)
  {
    String regex = null;
    int wholeIndex;
    int decIndex;
    String tempMask;

    if (mask == null || mask.equals(""))
    {
      return regex;
    }
    else if (mask.endsWith("x"))
    {
      // The part before "x" must parse as an int or parseInt throws NumberFormatException; "20x"
      // allows 0 to 20 characters of any kind.
      wholeIndex = Integer.parseInt(mask.substring(0, mask.length() - 1));
      regex = "^[\\d\\w\\s\\D\\W\\S]{0," + wholeIndex + "}$";
    }
    else if ((mask.charAt(0) == '-') || (mask.charAt(0) == 'n'))
    {
      // A '-' allows an optional leading minus, and the first mask character is left out of the
      // digit count.
      if (mask.contains("-"))
      {
        if (mask.contains("."))
        {
          if (mask.indexOf('.') == mask.length() - 1)
          {
            // no decimal places: 0000.
            tempMask = mask.substring(1, mask.indexOf('.'));
            wholeIndex = tempMask.length();
            regex = "^[-]?[0-9]{0," + wholeIndex + "}$";
          }
          else
          {
            tempMask = mask.substring(1);
            wholeIndex = tempMask.substring(0, tempMask.indexOf('.')).length();
            decIndex = tempMask.substring(tempMask.indexOf('.')).substring(1).length();

            // For "-000.00", whole is 3 and dec is 2, giving ^[-]?[0-9]{0,3}(\.[0-9]{1,2})?$.
            regex = "^[-]?[0-9]{0," + wholeIndex + "}(\\.[0-9]{1," + decIndex + "})?$";
          }
        }
        else
        {
          tempMask = mask.substring(1);
          wholeIndex = tempMask.length();
          regex = "^[-]?[0-9]{0," + wholeIndex + "}$";
        }
      }
      else if (mask.contains("."))
      {
        if (mask.indexOf('.') == mask.length() - 1)
        {
          // no decimal places: 0000.
          tempMask = mask.substring(0, mask.indexOf('.'));
          wholeIndex = tempMask.length();
          regex = "^[0-9]{0," + wholeIndex + "}$";
        }
        else
        {
          // Every character before '.' counts, so "nnn.nn" allows up to three whole digits and one
          // or two decimals.
          wholeIndex = mask.substring(0, mask.indexOf('.')).length();
          decIndex = mask.substring(mask.indexOf('.')).substring(1).length();

          regex = "^[0-9]{0," + wholeIndex + "}(\\.[0-9]{1," + decIndex + "})?$";
        }
      }
      else
      {
        wholeIndex = mask.length();
        regex = "^[0-9]{0," + wholeIndex + "}$";
      }
    }
    else if ((mask.equals("mm/dd/yyyy")) || (mask.equals("dd/mm/yyyy")) || (mask.equals("hh:mm am")) ||
      (mask.equals("hh:mm pm")) || (mask.equals("hh:mm")))
    {
      // Date and time masks get no pattern.
      regex = null;
    }

    return regex;
  }
}
