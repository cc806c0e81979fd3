/*
 * Supplies the example report design from the working folder in three forms: as text, as the map
 * model parsed out of the XML embedded in it, or as an opened design handle. model reads the
 * design text and cuts the map XML out of its CDATA block before handing it to
 * MapReportItemUtil.read. open starts the platform before asking it for a design engine, so it
 * needs no other setup.
 */
package com.obvivio.birt.report.item.maps.engine;

import com.ibm.icu.util.ULocale;
import com.obvivio.birt.report.item.maps.MapModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.IDesignEngineFactory;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * The README's example design, examples/world.rptdesign, and the map model it carries.
 */
class Example
{

	static final String DESIGN = "examples/world.rptdesign"; //$NON-NLS-1$

	static String design( ) throws IOException
	{
		return new String( Files.readAllBytes( Paths.get( DESIGN ) ),
				StandardCharsets.UTF_8 );
	}

	static MapModel model( ) throws IOException
	{
		String design = design( );
		// The marker "<![CDATA[" is 9 characters long, so adding 9 moves start onto "<?xml". The
		// end search begins at start, so it finds the close of this same CDATA block.
		int start = design.indexOf( "<![CDATA[<?xml" ) + 9; //$NON-NLS-1$
		return MapReportItemUtil.read( new ByteArrayInputStream( design.substring( start,
				design.indexOf( "]]>", start ) ) //$NON-NLS-1$
				.getBytes( StandardCharsets.UTF_8 ) ) );
	}

	/**
	 * Opens a design with the platform started, which finds the plug-in by its plugin.xml.
	 */
	static ReportDesignHandle open( String design ) throws Exception
	{
		Platform.startup( new PlatformConfig( ) );
		IDesignEngineFactory factory = (IDesignEngineFactory) Platform.createFactoryObject( IDesignEngineFactory.EXTENSION_DESIGN_ENGINE_FACTORY );
		return factory.createDesignEngine( new DesignConfig( ) )
				.newSessionHandle( ULocale.ENGLISH )
				.openDesign( DESIGN,
						new ByteArrayInputStream( design.getBytes( StandardCharsets.UTF_8 ) ) );
	}
}
