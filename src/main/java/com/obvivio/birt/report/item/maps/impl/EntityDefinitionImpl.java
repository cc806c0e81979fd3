/*
 * Reflective view of one region of a map type. Regions are built by create, which sets the three
 * names; the new id stays unset until setNewId writes it.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.EntityDefinition;

public class EntityDefinitionImpl extends MapObjectImpl implements
		EntityDefinition
{

	/**
	 * Package-private, so outside this package regions come only from create or from the package
	 * factory.
	 */
	EntityDefinitionImpl( )
	{
		super( "EntityDefinition" ); //$NON-NLS-1$
	}

	public static EntityDefinition create( String internalId,
			String shortName, String longName )
	{
		EntityDefinitionImpl def = new EntityDefinitionImpl( );
		def.set( "internalId", internalId ); //$NON-NLS-1$
		def.set( "shortName", shortName ); //$NON-NLS-1$
		def.set( "longName", longName ); //$NON-NLS-1$
		return def;
	}

	public String getInternalId( )
	{
		return (String) get( "internalId" ); //$NON-NLS-1$
	}

	public String getShortName( )
	{
		return (String) get( "shortName" ); //$NON-NLS-1$
	}

	public String getLongName( )
	{
		return (String) get( "longName" ); //$NON-NLS-1$
	}

	/**
	 * Null until setNewId is called, since the feature has no default.
	 */
	public String getNewId( )
	{
		return (String) get( "newId" ); //$NON-NLS-1$
	}

	public void setNewId( String value )
	{
		set( "newId", value ); //$NON-NLS-1$
	}
}
