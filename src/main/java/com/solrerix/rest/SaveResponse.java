package com.solrerix.rest;

import java.util.ArrayList;

/**
 * Holds ConflictChoice entries; the annotation names the element type, which erasure hides at
 * runtime.
 */
public class SaveResponse
{
	@ArrayType(ConflictChoice.class)
	public ArrayList<ConflictChoice> Conflicts;
}
