// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.symbol;

/** How a graphic is drawn; each kind is a class below. */
public interface Symbol {
}
