package CyriVel;

/** What a TreeNode hangs under; it declares no members. */
public interface NodeOwner
{
}
