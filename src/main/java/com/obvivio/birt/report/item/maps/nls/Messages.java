/*
 * Looks up the map item's localized strings, marking a missing key instead of failing.
 */
package com.obvivio.birt.report.item.maps.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the map report item, from messages.properties beside this class.
 */
public class Messages
{

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( "com.obvivio.birt.report.item.maps.nls.messages" ); //$NON-NLS-1$

	private Messages( )
	{
	}

	public static ResourceBundle getResourceBundle( )
	{
		return RESOURCE_BUNDLE;
	}

	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString( key );
		}
		catch ( MissingResourceException e )
		{
			// A missing key such as title comes back as !title! instead of an exception.
			return '!' + key + '!';
		}
	}

	public static String getString( String key, Object arg )
	{
		// The message is a MessageFormat pattern, so {0} takes arg and a literal apostrophe must
		// be doubled.
		return MessageFormat.format( getString( key ), arg );
	}
}
