package com.obvivio.birt.report.item.maps.tool;

import com.obvivio.birt.report.item.maps.EntityDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * One map type: the map library's map and file ids, the unit of its regions, and the regions.
 */
public class MapTypeEntry
{

	private final String mapID;
	private final String fileID;
	private final String unitName;
	private final List<EntityDefinition> definitions = new ArrayList<EntityDefinition>( );

	/**
	 * Package-private, so only the registry creates entries.
	 */
	MapTypeEntry( String mapID, String fileID, String unitName )
	{
		this.mapID = mapID;
		this.fileID = fileID;
		this.unitName = unitName;
	}

	public String getMapID( )
	{
		return mapID;
	}

	public String getFileID( )
	{
		return fileID;
	}

	public String getUnitName( )
	{
		return unitName;
	}

	public List<EntityDefinition> getDefinitions( )
	{
		// Returns the list itself. The registry fills it while reading, and callers share it.
		return definitions;
	}
}
