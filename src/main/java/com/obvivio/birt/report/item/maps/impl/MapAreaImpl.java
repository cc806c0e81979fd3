/*
 * Reflective view of the map area: flags, caption, background fill and border, each read by name
 * from the MapArea class's features.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.MapArea;

import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.LineAttributes;

public class MapAreaImpl extends MapObjectImpl implements MapArea
{

	MapAreaImpl( )
	{
		super( "MapArea" ); //$NON-NLS-1$
	}

	/**
	 * Flags that were never set read as false, the EBoolean default.
	 */
	public boolean isAnimation( )
	{
		return is( "animation" ); //$NON-NLS-1$
	}

	public boolean isShowBevel( )
	{
		return is( "showBevel" ); //$NON-NLS-1$
	}

	public boolean isShowShadow( )
	{
		return is( "showShadow" ); //$NON-NLS-1$
	}

	public String getCaption( )
	{
		return (String) get( "caption" ); //$NON-NLS-1$
	}

	/**
	 * Background and border are containment references, so each reads null until set.
	 */
	public Fill getBackground( )
	{
		return (Fill) get( "background" ); //$NON-NLS-1$
	}

	public LineAttributes getBorder( )
	{
		return (LineAttributes) get( "border" ); //$NON-NLS-1$
	}
}
