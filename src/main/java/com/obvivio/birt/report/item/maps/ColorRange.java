/*
 * Read-only view of the map's color range, implemented by ColorRangeImpl: an ordered list of value
 * ranges, a gradient flag, start and end labels and one color.
 */
package com.obvivio.birt.report.item.maps;

import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The value ranges that color the map's regions.
 */
public interface ColorRange extends EObject
{

	EList<ColorRangeElement> getElements( );

	boolean isGradient( );

	String getStartLabel( );

	String getEndLabel( );

	ColorDefinition getColor( );
}
