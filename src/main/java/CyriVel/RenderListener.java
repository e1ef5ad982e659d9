package CyriVel;

/** A tag's handler that renders it against a render context. */
public interface RenderListener
{
	public void execute(RenderContext context) throws ProcessingException;
}
