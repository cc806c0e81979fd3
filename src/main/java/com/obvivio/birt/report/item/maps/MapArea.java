/*
 * Read-only view of the map area's settings, implemented by MapAreaImpl: three display flags, a
 * caption, a background fill and a border line.
 */
package com.obvivio.birt.report.item.maps;

import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.LineAttributes;
import org.eclipse.emf.ecore.EObject;

/**
 * The area the map is drawn on.
 */
public interface MapArea extends EObject
{

	boolean isAnimation( );

	boolean isShowBevel( );

	boolean isShowShadow( );

	String getCaption( );

	Fill getBackground( );

	LineAttributes getBorder( );
}
