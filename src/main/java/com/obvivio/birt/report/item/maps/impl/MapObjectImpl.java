package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.MapsPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of the map model's objects: the class comes from MapsPackage, and every feature is kept
 * reflectively and read or written by its name.
 */
abstract class MapObjectImpl extends EObjectImpl
{

	MapObjectImpl( String className )
	{
		// Reading eINSTANCE builds the package first if it is not built yet.
		eSetClass( (EClass) MapsPackage.eINSTANCE.getEClassifier( className ) );
	}

	Object get( String name )
	{
		// The name must be a feature of this object's class as built in MapsPackageImpl.init. The
		// casts in the subclasses follow the types given there.
		return eGet( eClass( ).getEStructuralFeature( name ) );
	}

	boolean is( String name )
	{
		// Unboxes the value, so use this only for boolean features.
		return (Boolean) get( name );
	}

	void set( String name, Object value )
	{
		eSet( eClass( ).getEStructuralFeature( name ), value );
	}
}
