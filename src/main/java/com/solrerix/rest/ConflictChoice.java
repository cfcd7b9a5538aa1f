/*
 * Describes one conflict, with its message and list of choices; @ArrayType records Choice as the
 * list's element type at runtime.
 */
package com.solrerix.rest;

import java.util.ArrayList;

public class ConflictChoice {
    public String ConflictId;
    public String ChoiceType;
    @ArrayType(Choice.class)
    public ArrayList<Choice> Choices;
    public String Message;
}
