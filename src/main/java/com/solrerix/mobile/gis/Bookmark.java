package com.solrerix.mobile.gis;

	/**
	 * One saved map extent, owned by a client, user and map. ID is the row key in
	 * BookmarkSQLRepository.
	 */
	public class Bookmark {
		//These are the properties that defined the actual data object.
		public int			ID;
		public String 		BookmarkName;
		public int			ClientID;
		public String		UserName;
		public int			MapID;
		public double		XMin;
		public double       YMin;
		public double       XMax;
		public double       YMax;
	}
