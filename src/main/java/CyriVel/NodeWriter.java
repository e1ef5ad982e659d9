package CyriVel;

/** Where a TreeNode serializes to; it declares no members. */
public interface NodeWriter
{
}
