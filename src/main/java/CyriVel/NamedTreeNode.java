/*
 * Tree node that adds a name to TreeNode; clone builds an ownerless node and fills it through
 * copyFrom.
 */
package CyriVel;

public class NamedTreeNode extends TreeNode
{
	String name;

	public NamedTreeNode(String name, NodeOwner owner)
	{
		super(owner);
		this.name = name;
	}

	private NamedTreeNode(NodeOwner owner) {
		super(owner);
	}
	
	public String getName(){ return name; }

	@Override
	public void serialize(NodeWriter writer) throws Exception {
	}

	@Override
	public Object clone() {
		NamedTreeNode n = new NamedTreeNode((NodeOwner) null);
		n.copyFrom(this);
		return n;
	}

	@Override
	protected void copyFrom( TreeNode that) {
		super.copyFrom(that);
		// The cast requires the source to be a NamedTreeNode.
		this.name = ((NamedTreeNode)that).name;
	}
}
