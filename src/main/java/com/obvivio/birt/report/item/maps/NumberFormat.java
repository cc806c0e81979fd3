package com.obvivio.birt.report.item.maps;

import org.eclipse.emf.ecore.EObject;

/**
 * How the map's values are formatted.
 */
public interface NumberFormat extends EObject
{

	boolean isFormatNumber( );

	String getPrefix( );

	String getSuffix( );

	boolean isFormatNumberScale( );

	/**
	 * Kept as an int attribute. Nothing here bounds it.
	 */
	int getDecimalNumber( );
}
