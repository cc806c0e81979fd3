/*
 * Reflective view of the map's number format: two flags, a prefix, a suffix and the decimal count,
 * read by name from NumberFormat's features.
 */
package com.obvivio.birt.report.item.maps.impl;

import com.obvivio.birt.report.item.maps.NumberFormat;

public class NumberFormatImpl extends MapObjectImpl implements NumberFormat
{

	NumberFormatImpl( )
	{
		super( "NumberFormat" ); //$NON-NLS-1$
	}

	public boolean isFormatNumber( )
	{
		return is( "formatNumber" ); //$NON-NLS-1$
	}

	public String getPrefix( )
	{
		return (String) get( "prefix" ); //$NON-NLS-1$
	}

	public String getSuffix( )
	{
		return (String) get( "suffix" ); //$NON-NLS-1$
	}

	public boolean isFormatNumberScale( )
	{
		return is( "formatNumberScale" ); //$NON-NLS-1$
	}

	/**
	 * EInt attribute: an unset count reads as 0.
	 */
	public int getDecimalNumber( )
	{
		return (Integer) get( "decimalNumber" ); //$NON-NLS-1$
	}
}
