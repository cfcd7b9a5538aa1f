package com.solrerix.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps an array of UI messages the user's been sent.
 *
 * There's a global static log that anyone who wants to use this can make use of. We can also just initialize one of these if you want.
 *
 * This is useful if an error happens in some place where it needs to be handled nicely but the user still shouldn't be blocked. 
 */
public class MessageLog extends ArrayList<MessageLogEntry>
{
	private static final long serialVersionUID = -5411227022764135798L;
	/**
	 * One shared log, created when the class loads; both static Insert overloads write to it.
	 */
	private static final MessageLog _log = new MessageLog();

	public static MessageLog GetGlobalLog() {
		return _log;
	}

	//Stores up to this many; the oldest entries are dropped first
	public int MaxSize = 100;

	/**
	 * Adds an entry
	 */
	public void add(String category, String message) {
		MessageLogEntry entry = new MessageLogEntry();
		entry.Category = category;
		entry.Message = message;
		// Time of day only, such as "3:07 PM". No day is kept, so entries from different days look
		// alike.
		entry.Date = new SimpleDateFormat("h:mm a").format(new Date());
		add(entry);
		
		// Trims from the front, so the newest MaxSize entries remain. Lowering MaxSize takes
		// effect on the next add, which may drop several entries at once.
		while (this.size() > MaxSize) {
			remove(0);
		}
	}
	
	public static void Insert(String category, String message) {
		MessageLog.GetGlobalLog().add(category, message);
	}

	public static void Insert(String category, Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		
		// Layout is the message, a blank line, the exception class name, a blank line, then the
		// stack trace. A null message shows as "null".
		Insert(category, t.getMessage() + "\r\n\r\n" + t.getClass().getName() + "\r\n\r\n" + sw.toString());
	}
	
	//Returns a new log with everything reversed so you can do foreach in order from newest to oldest
	public MessageLog Reverse() {
		// This uses the plain list add, so no MaxSize trimming happens here. The new log holds the
		// same entry objects.
		MessageLog reverseLog = new MessageLog(); 

		for (int i = this.size() - 1; i >= 0; i--)
			reverseLog.add(this.get(i));
		return reverseLog;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		for (MessageLogEntry entry : this) {
			str.append(entry.toString() + "\r\n");
		}
		return str.toString();
	}
}
