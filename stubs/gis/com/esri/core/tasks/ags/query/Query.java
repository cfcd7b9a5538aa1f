// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.query;

/** What QueryTask asks for: a where clause, and whether to return geometry. */
public class Query {
	private String _where;
	private boolean _returnGeometry;

	public Query() {
	}

	public void setWhere(String where) {
		_where = where;
	}

	public String getWhere() {
		return _where;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		_returnGeometry = returnGeometry;
	}

	boolean getReturnGeometry() {
		return _returnGeometry;
	}
}
