package com.obvivio.birt.report.item.maps.tool;

import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.report.item.maps.impl.EntityDefinitionImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The map types, read from map-types.txt beside this class: a line "type|map id|file id|unit"
 * opens a type, and each line "internal id|short name|long name" after it is one of its regions.
 */
public class MapTypeRegistry
{

	private static MapTypeRegistry instance;

	private final Map<String, MapTypeEntry> types = new HashMap<String, MapTypeEntry>( );

	private MapTypeRegistry( ) throws IOException
	{
		BufferedReader reader = new BufferedReader( new InputStreamReader( MapTypeRegistry.class.getResourceAsStream( "map-types.txt" ), //$NON-NLS-1$
				StandardCharsets.UTF_8 ) );
		try
		{
			MapTypeEntry entry = null;
			String line;
			while ( ( line = reader.readLine( ) ) != null )
			{
				// split drops trailing empty fields, so "a|b|c|" gives 3 fields and reads as a
				// region, not a type. Lines with any other field count, blank lines included, are
				// skipped.
				String[] fields = line.split( "\\|" ); //$NON-NLS-1$
				if ( fields.length == 4 )
				{
					entry = new MapTypeEntry( fields[1], fields[2], fields[3] );
					// A type named twice keeps its later entry.
					types.put( fields[0], entry );
				}
				else if ( fields.length == 3 )
				{
					// A region joins the last type opened, so the file must start with a type
					// line. A region line before any type has no entry to join.
					entry.getDefinitions( )
							.add( EntityDefinitionImpl.create( fields[0],
									fields[1],
									fields[2] ) );
				}
			}
		}
		finally
		{
			reader.close( );
		}
	}

	/**
	 * Built once, on the first call. Synchronized so that two threads cannot both read the file.
	 * After an IOException nothing is kept, so a later call tries again.
	 */
	public static synchronized MapTypeRegistry instance( )
	{
		if ( instance == null )
		{
			try
			{
				instance = new MapTypeRegistry( );
			}
			catch ( IOException e )
			{
				throw new IllegalStateException( e );
			}
		}
		return instance;
	}

	/**
	 * Returns the entry of the model's map type, or null for a type that is not registered.
	 */
	public MapTypeEntry getMapType( MapModel mm )
	{
		// A model whose type is unset looks up "World".
		return types.get( mm.getType( ) );
	}
}
