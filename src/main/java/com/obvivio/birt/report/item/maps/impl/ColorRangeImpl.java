/*
 * Reflective view of the color range: each getter reads a feature of the ColorRange class by name,
 * and the elements are contained in the range.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.ColorRange;
import com.obvivio.birt.report.item.maps.ColorRangeElement;

import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.emf.common.util.EList;

public class ColorRangeImpl extends MapObjectImpl implements ColorRange
{

	ColorRangeImpl( )
	{
		super( "ColorRange" ); //$NON-NLS-1$
	}

	/**
	 * The cast holds because elements is registered as many-valued, so eGet returns the range's
	 * live EList; changing that list changes the model.
	 */
	@SuppressWarnings( "unchecked" )
	public EList<ColorRangeElement> getElements( )
	{
		return (EList<ColorRangeElement>) get( "elements" ); //$NON-NLS-1$
	}

	/**
	 * A flag that was never set reads as false.
	 */
	public boolean isGradient( )
	{
		return is( "gradient" ); //$NON-NLS-1$
	}

	public String getStartLabel( )
	{
		return (String) get( "startLabel" ); //$NON-NLS-1$
	}

	public String getEndLabel( )
	{
		return (String) get( "endLabel" ); //$NON-NLS-1$
	}

	public ColorDefinition getColor( )
	{
		return (ColorDefinition) get( "color" ); //$NON-NLS-1$
	}
}
