/*
 * Creates the runtime map report item for an extended element handle and acts as its own message
 * source; both getMessage overloads ignore the locale and look keys up through the plugin's
 * Messages bundle.
 */
package com.obvivio.birt.report.item.maps.engine;

import com.obvivio.birt.report.item.maps.nls.Messages;
import com.ibm.icu.util.ULocale;

import java.util.Locale;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.IMessages;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.eclipse.birt.report.model.api.extension.ReportItemFactory;

public class MapReportItemFactory extends ReportItemFactory
		implements
			IMessages
{

	/**
	 * getMessages
	 */
	public IMessages getMessages( )
	{
		return this;
	}

	/**
	 * newReportItem
	 */
	public IReportItem newReportItem( DesignElementHandle extendedItemHandle )
	{
		// The handle is cast without a check, so any handle that is not an ExtendedItemHandle
		// throws ClassCastException.
		return new MapReportItem( (ExtendedItemHandle) extendedItemHandle );
	}

	/**
	 * getMessage
	 */
	public String getMessage( String key, Locale locale )
	{
		return Messages.getString( key );
	}
	
	/**
	 * @see org.eclipse.birt.report.model.api.extension.IMessages#getMessage(java.lang.String, com.ibm.icu.util.ULocale)
	 */
	public String getMessage( String key, ULocale locale )
	{
		return Messages.getString( key );
	}

}
