package CyriVel;

/** One name=value line of setm: sets the attribute of an item (the default item when none is named). */
class SetItem
{
	private final String item;
	private final String name;
	private final String value;
	private final String namespace;
	private final RsbItem target;

	/** target is the item to set; when null, it is found in the context by its name. The tag's name is not needed. */
	SetItem(String tagName, String item, String name, String value, String namespace, RsbItem target)
	{
		this.item = item;
		this.name = name;
		this.value = value;
		this.namespace = namespace;
		this.target = target;
	}

	/** An attribute in a namespace is set as ns:name. */
	static void execute(SetItem set, RenderContext context) throws ProcessingException
	{
		RsbItem target = set.target != null ? set.target
			: set.item == null ? context.getDefaultSource() : context.getSource(set.item);
		target.putValue(set.namespace == null ? set.name : set.namespace + ":" + set.name, set.value);
	}
}
