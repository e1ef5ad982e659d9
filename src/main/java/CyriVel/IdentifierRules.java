package CyriVel;

/** The rules a dialect's identifiers follow: which words are reserved. */
public interface IdentifierRules
{
	boolean isReserved(String word);
}
