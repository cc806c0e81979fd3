package com.obvivio.birt.report.item.maps;

import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.Position;
import org.eclipse.emf.ecore.EObject;

/**
 * The legend of the map's color range.
 */
public interface MapLegend extends EObject
{

	boolean isShow( );

	String getCaption( );

	Fill getBackground( );

	/**
	 * Position is an enum, kept as a plain attribute rather than as a contained child.
	 */
	Position getPosition( );
}
