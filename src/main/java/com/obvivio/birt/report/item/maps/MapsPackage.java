package com.obvivio.birt.report.item.maps;

import com.obvivio.birt.report.item.maps.impl.MapsPackageImpl;

import org.eclipse.emf.ecore.EPackage;

/**
 * The EMF package of the map model, registered under its namespace URI.
 */
public interface MapsPackage extends EPackage
{

	String eNS_URI = "http://www.birt.obvivio.com/Maps"; //$NON-NLS-1$

	/**
	 * The first read of this field builds the package and registers it under eNS_URI.
	 */
	MapsPackage eINSTANCE = MapsPackageImpl.init( );
}
