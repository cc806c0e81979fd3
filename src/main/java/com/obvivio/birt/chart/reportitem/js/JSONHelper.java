package com.obvivio.birt.chart.reportitem.js;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers to build the JSON options of the JavaScript charts and maps.
 */
public class JSONHelper
{

	/**
	 * Creates a child object, puts it under the key and returns it.
	 */
	public static JSONObject createJSON( JSONObject parent, String key )
			throws JSONException
	{
		JSONObject json = new JSONObject( );
		parent.put( key, json );
		return json;
	}

	/**
	 * Creates a child array, puts it under the key and returns it.
	 */
	public static JSONArray createJSONArray( JSONObject parent, String key )
			throws JSONException
	{
		JSONArray json = new JSONArray( );
		parent.put( key, json );
		return json;
	}

	/**
	 * Puts a boolean as 1 or 0, the form the map library reads.
	 */
	public static void putBoolean( JSONObject json, String key, boolean b )
			throws JSONException
	{
		json.put( key, b ? 1 : 0 );
	}

	/**
	 * Removes the empty objects and arrays, deeply: a child that is empty once cleaned goes too.
	 */
	public static void cleanEmptyProperty( JSONObject json )
	{
		// Walks a copy of the keys, so removing a key inside the loop does not disturb the
		// iteration.
		for ( String key : new ArrayList<String>( json.keySet( ) ) )
		{
			Object value = json.get( key );
			if ( value instanceof JSONObject )
			{
				cleanEmptyProperty( (JSONObject) value );
				if ( ( (JSONObject) value ).isEmpty( ) )
				{
					json.remove( key );
				}
			}
			else if ( value instanceof JSONArray )
			{
				JSONArray array = (JSONArray) value;
				// Items are cleaned but never removed, so an array that holds only emptied objects
				// is kept.
				for ( Object item : array )
				{
					if ( item instanceof JSONObject )
					{
						cleanEmptyProperty( (JSONObject) item );
					}
				}
				if ( array.isEmpty( ) )
				{
					json.remove( key );
				}
			}
		}
	}
}
