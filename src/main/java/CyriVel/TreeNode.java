package CyriVel;

/** A node of a tree, held by its owner. Subclasses copy their own state in copyFrom. */
public abstract class TreeNode
{
	protected NodeOwner owner;

	protected TreeNode(NodeOwner owner)
	{
		this.owner = owner;
	}

	public abstract void serialize(NodeWriter writer) throws Exception;

	protected void copyFrom(TreeNode that)
	{
		this.owner = that.owner;
	}
}
