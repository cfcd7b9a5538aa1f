/*
 * One log record, printed as category, then date in parentheses, then message.
 */
package com.solrerix.logging;

public class MessageLogEntry
{
	public String Category;
	public String Date;
	public String Message;
	
	@Override
	public String toString() {
		return Category + " (" + Date + "): "  + Message;
	}
}
