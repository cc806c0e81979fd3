package com.obvivio.birt.report.item.maps.engine;

import com.obvivio.birt.report.item.maps.MapModel;
import com.obvivio.birt.report.item.maps.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.eclipse.birt.chart.log.ILogger;
import org.eclipse.birt.chart.log.Logger;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.api.extension.IElementCommand;
import org.eclipse.birt.report.model.api.extension.ReportItem;

/**
 * Map Report Item Runtime Implementation Class.
 */
public class MapReportItem extends ReportItem
{

	private ExtendedItemHandle handle = null;
	private MapModel mm;
	
	protected static ILogger logger = Logger.getLogger( "com.obvivio.birt.maps.reportitem/trace" ); //$NON-NLS-1$

	/**
	 * Creates a new extended item.
	 * 
	 * @param eih
	 *            the handle to extended item
	 */

	MapReportItem( ExtendedItemHandle eih )
	{
		setHandle( eih );
	}

	/**
	 * Retrieves the property by specified property name.
	 * 
	 * @param propName
	 *            the specified property name to be searched
	 * @return the property value found
	 */
	@Override
	public Object getProperty( String propName )
	{
		// While no model is loaded, every property reads as null, including ones the superclass
		// would otherwise answer.
		if ( mm == null )
		{
			return null;
		}
		else if ( "map.instance".equals( propName ) ) //$NON-NLS-1$
		{
			return mm;
		}
		return super.getProperty( propName );
	}

	/**
	 * Sets the property value by specified property name.
	 * 
	 * @param propName
	 *            the property name to be searched
	 * @param value
	 *            the value to set
	 */
	@Override
	public void setProperty( final String propName , final Object value )
	{
		// The previous value is captured before the command runs so that undo can restore it; with
		// no model loaded it is null, and undo then clears the model.
		final Object oldValue = getProperty( propName );

		IElementCommand command = new IElementCommand() {

			public boolean canRedo( )
			{
				return true;
			}

			public boolean canUndo( )
			{
				return true;
			}

			public void execute( )
			{
				basicSetProperty( propName, value );
			}

			public DesignElementHandle getElementHandle( )
			{
				return getHandle( );
			}

			public String getLabel( )
			{
				return Messages.getString( "MapReportItem.Label.EditMap" ); //$NON-NLS-1$
			}

			public void redo( )
			{
				basicSetProperty( propName, value );
			}

			public void undo( )
			{
				basicSetProperty( propName, oldValue );
			}

		};

		// Running the change through the module's command stack makes it undoable together with
		// other design edits; the stack calls execute() once.
		getHandle( ).getModuleHandle( )
				.getCommandStack( )
				.execute( command );
	}

	/**
	 * Sets the property by specified property name and property value.
	 * 
	 * @param propName
	 *            the property name to search
	 * @param value
	 *            the property value to set
	 */
	private void basicSetProperty( String propName , Object value )
	{
		// Only "map.instance" is stored, matched case-sensitively, and other names are silently
		// ignored. The value must be a MapModel or null, or the cast throws.
		if ( propName.equals( "map.instance" ) ) //$NON-NLS-1$
		{
			mm = (MapModel) value;
		}
	}

	public ExtendedItemHandle getHandle( )
	{
		return handle;
	}

	public void setHandle( ExtendedItemHandle handle )
	{
		this.handle = handle;
	}

	/**
	 * Deserializes the value which has been serialized to byte stream by
	 * specified property name.
	 * 
	 * @param propName
	 *            the specified property name.
	 * @param data
	 *            the stream to be deserialized.
	 */
	@Override
	public void deserialize( String propName , ByteArrayInputStream data )
			throws ExtendedElementException
	{
		if ( ( propName != null )
				&& ( propName.equalsIgnoreCase( "xmlRepresentation" ) ) ) //$NON-NLS-1$
		{
			// Only "xmlRepresentation" is read, matched case-insensitively; other names leave the
			// current model untouched.
			try
			{
				mm = MapReportItemUtil.read( data );
			}
			catch ( IOException e )
			{			
				// A stream that cannot be read leaves the item with no model instead of keeping
				// the previous one, and the error does not reach the caller.
				MapReportItem.logger.log(e);
				mm = null;
			}
		}
	}



	/**
	 * Serializes the value by specified name to byte stream.
	 * 
	 * @param propName
	 *            the specified name.
	 * @return the byte stream after serialization
	 */
	
	@Override
	public ByteArrayOutputStream serialize( String propName )
	{
		if ( ( propName != null )
				&& ( propName.equalsIgnoreCase( "xmlRepresentation" ) ) ) //$NON-NLS-1$
		{
			try
			{
				return MapReportItemUtil.write( mm );
			}
			catch ( Exception e )
			{
				// Any write failure yields an empty stream rather than null; null is returned only
				// for property names other than "xmlRepresentation".
				MapReportItem.logger.log(e);
				return new ByteArrayOutputStream( );
			}
		}
		return null;
	}

	/**
	 * Make validation on map element.
	 * 
	 * @return semantic exceptions.
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public List<SemanticException> validate( )
	{
		return MapReportItemUtil.validate( handle, mm );
	}
}
