/*
 * Marker interface grouping report operations under BaseOperation, adding no members.
 */
package CyriVel;

public interface ReportOperation extends BaseOperation 
{}
