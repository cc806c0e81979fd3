/*
 * Reflective view of a region's evaluated value, plus a plain map of action expression values that
 * sits outside the EMF features. create sets the id and value, tool text and link have setters,
 * and updateUserValues copies the kept expression values onto the data point hints.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.EntityValue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.chart.computation.DataPointHints;

public class EntityValueImpl extends MapObjectImpl implements EntityValue
{

	// Values of the action expressions of the row, kept for the action renderer only.
	private final Map<String, Object> userValues = new HashMap<String, Object>( );

	EntityValueImpl( )
	{
		super( "EntityValue" ); //$NON-NLS-1$
	}

	public static EntityValue create( String id, double value )
	{
		EntityValueImpl ev = new EntityValueImpl( );
		ev.set( "id", id ); //$NON-NLS-1$
		ev.set( "value", value ); //$NON-NLS-1$
		return ev;
	}

	public String getID( )
	{
		return (String) get( "id" ); //$NON-NLS-1$
	}

	public double getValue( )
	{
		return (Double) get( "value" ); //$NON-NLS-1$
	}

	public String getDisplayText( )
	{
		return (String) get( "displayText" ); //$NON-NLS-1$
	}

	public String getToolText( )
	{
		return (String) get( "toolText" ); //$NON-NLS-1$
	}

	public void setToolText( String value )
	{
		set( "toolText", value ); //$NON-NLS-1$
	}

	public String getLink( )
	{
		return (String) get( "link" ); //$NON-NLS-1$
	}

	public void setLink( String value )
	{
		set( "link", value ); //$NON-NLS-1$
	}

	/**
	 * A repeated expression replaces its earlier value.
	 */
	public void setUserValue( String expression, Object value )
	{
		userValues.put( expression, value );
	}

	/**
	 * The map is not an EMF feature, so a copy made by EcoreUtil.copy carries no user values; the
	 * entries reach the hints in HashMap order.
	 */
	public void updateUserValues( DataPointHints dph )
	{
		for ( Map.Entry<String, Object> entry : userValues.entrySet( ) )
		{
			dph.setUserValue( entry.getKey( ), entry.getValue( ) );
		}
	}
}
