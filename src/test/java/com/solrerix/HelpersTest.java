/*
 * Checks two shared helpers on awkward input: a double round-trips through its text under a
 * decimal-comma locale, and text between matching markers is removed or masked.
 */
package com.solrerix;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** Rules of the shared helpers that no screen reaches with plain input. */
public class HelpersTest
{
	@Test
	public void aDoubleComesBackFromItsTextWhereTheDeviceWritesDecimalCommas()
	{
		Locale before = Locale.getDefault();
		// The finally block restores the previous default locale so that later tests are
		// unaffected.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			String text = ConversionHelper.ConvertValueToString(3.25, Double.class);
			assertEquals(3.25, (Double) ConversionHelper.ConvertValueToType(text, Double.class), 0);
		}
		finally
		{
			Locale.setDefault(before);
		}
	}

	@Test
	public void textBetweenLikeMarkersIsRemovedOrMasked()
	{
		assertEquals("pw=\"\";", HelperMethods.RemoveValueBetween("pw=\"abc\";", "\"", "\""));
		assertEquals("pw=\"***\";", HelperMethods.MaskValueBetween("pw=\"abc\";", "\"", "\"", '*'));
	}
}
