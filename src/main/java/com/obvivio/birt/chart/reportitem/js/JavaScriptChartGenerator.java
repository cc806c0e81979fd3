package com.obvivio.birt.chart.reportitem.js;

/**
 * Anchors the script resources of the JavaScript charts: /js/jquery.js is found beside this
 * class.
 */
public class JavaScriptChartGenerator
{
}
