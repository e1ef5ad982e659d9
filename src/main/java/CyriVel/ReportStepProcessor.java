/*
 * Parse listener that also processes a render context in one step.
 */
package CyriVel;

interface ReportStepProcessor extends ParseListener
{
    public void process(RenderContext rc) throws ProcessingException;    
}
