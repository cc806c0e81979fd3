package com.obvivio.birt.stubs;

import org.eclipse.birt.report.engine.api.ReportRunner;
import org.eclipse.birt.report.model.api.BundleFactory;

/**
 * STAND-IN for the host's start-up: sets the stand-in bundle lookup, then hands its arguments to
 * BIRT's own ReportRunner.
 */
public class Launcher
{

	public static void main( String[] args )
	{
		BundleFactory.setBundleFactory( new StubBundleFactory( ) );
		ReportRunner.main( args );
	}
}
