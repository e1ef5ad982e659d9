package CyriVel;

import java.util.TreeSet;

/** Identifier rules given by a set of reserved words, in any case. */
public class ReservedWordSet implements IdentifierRules
{
	private final TreeSet<String> words = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	public void addWords(String[] reserved)
	{
		for (String word : reserved) {
			words.add(word);
		}
	}

	@Override
	public boolean isReserved(String word)
	{
		return word != null && words.contains(word);
	}
}
