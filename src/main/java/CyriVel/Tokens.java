package CyriVel;

/** Token helpers for code that reads SQL text with a SqlTokenizer. */
public final class Tokens
{
	private Tokens()
	{
	}

	/** Takes one identifier, plain or quoted with the given quote, with its dotted parts. */
	public static void skipIdentifier(SqlTokenizer tokenizer, String quote) throws ProcessingException
	{
		do
		{
			if (!isIdentifier(tokenizer.peek(), quote))
			{
				throw tokenizer.error("an identifier");
			}
			tokenizer.next();
		}
		while (tokenizer.accept("."));
	}

	/** Whether the token is a plain word or starts with one of the quote characters. */
	static boolean isIdentifier(String token, String quotes)
	{
		if (token == null)
		{
			return false;
		}
		char c = token.charAt(0);
		return Character.isLetter(c) || c == '_' || quotes.indexOf(c) >= 0;
	}
}
