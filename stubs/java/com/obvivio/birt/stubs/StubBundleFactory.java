package com.obvivio.birt.stubs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.birt.report.model.api.IBundleFactory;

/**
 * STAND-IN for the OSGi bundle lookup, which BIRT lacks outside OSGi: a bundle's resource is the
 * file target/&lt;bundle&gt;&lt;path&gt; under the working folder, where the build puts the map
 * library that it takes from the npm registry. Its file: URL is not %-encoded,
 * since the map generator opens the URL's path as a file and the folder names hold spaces.
 */
public class StubBundleFactory implements IBundleFactory
{

	public URL getBundleResource( String bundleName, String name )
	{
		File file = new File( "target/" + bundleName + name ); //$NON-NLS-1$
		try
		{
			return file.isFile( ) ? new URL( "file", null, file.getAbsolutePath( ) ) : null; //$NON-NLS-1$
		}
		catch ( MalformedURLException e )
		{
			return null;
		}
	}
}
