package com.obvivio.birt.report.item.maps;

import org.eclipse.emf.ecore.EObject;

/**
 * A region of a map type: its internal id, names, and the id the data gives it.
 */
public interface EntityDefinition extends EObject
{

	String getInternalId( );

	String getShortName( );

	String getLongName( );

	/**
	 * Null until setNewId is called, because create leaves it unset.
	 */
	String getNewId( );

	void setNewId( String value );
}
