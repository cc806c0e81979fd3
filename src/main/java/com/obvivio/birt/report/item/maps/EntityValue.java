package com.obvivio.birt.report.item.maps;

import org.eclipse.birt.chart.computation.DataPointHints;
import org.eclipse.emf.ecore.EObject;

/**
 * The value of one region, evaluated from a data row.
 */
public interface EntityValue extends EObject
{

	String getID( );

	double getValue( );

	String getDisplayText( );

	String getToolText( );

	/**
	 * Only the tool text and the link can be set after creation. create sets just the id and the
	 * value.
	 */
	void setToolText( String value );

	String getLink( );

	void setLink( String value );

	/**
	 * Keeps the value of an action expression for this row.
	 */
	void setUserValue( String expression, Object value );

	/**
	 * Hands the kept expression values to the data point hints.
	 */
	void updateUserValues( DataPointHints dph );
}
