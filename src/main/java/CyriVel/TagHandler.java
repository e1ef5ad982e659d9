package CyriVel;

/** A tag's handler that takes over child tags once they are parsed (select keeps its otherwise). */
public interface TagHandler
{
	public void bindChild(TagElement child);
}
