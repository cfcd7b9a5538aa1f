/*
 * One option with an ID and a description; toString returns the description alone.
 */
package com.solrerix.rest;

public class Choice {
    public String ChoiceId;
    public String Description;

    @Override
    public String toString() {
        return this.Description;
    }
}
