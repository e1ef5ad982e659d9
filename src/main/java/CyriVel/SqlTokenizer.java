package CyriVel;

/**
 * Splits SQL text into tokens: words (also @parameters and @@variables), numbers, quoted strings
 * and identifiers ('...', "...", `...`, [...]) and operators. getPosition is where the next token
 * starts.
 */
public class SqlTokenizer
{
	private final String text;
	private int position;

	public SqlTokenizer(String text)
	{
		this.text = text;
		skipSpace();
	}

	public int getPosition()
	{
		return position;
	}

	/** The next token without taking it, or null at the end of the text. */
	public String peek() throws ProcessingException
	{
		return position < text.length() ? text.substring(position, end()) : null;
	}

	/** Takes the next token, or gives null at the end of the text. */
	public String next() throws ProcessingException
	{
		String token = peek();
		if (token != null)
		{
			position += token.length();
			skipSpace();
		}
		return token;
	}

	/** Takes the next token when it is the given one (ignoring case) and tells whether it did. */
	public boolean accept(String token) throws ProcessingException
	{
		if (!token.equalsIgnoreCase(peek()))
		{
			return false;
		}
		next();
		return true;
	}

	public void expect(String token) throws ProcessingException
	{
		if (!accept(token))
		{
			throw error(token);
		}
	}

	/** The syntax error at the current position. */
	public ProcessingException error(String expected)
	{
		String near = text.substring(position, Math.min(text.length(), position + 20));
		return new ProcessingException("SQL", "Syntax error at position " + position + " near '" + near + "': expected " + expected + ".");
	}

	private void skipSpace()
	{
		while (position < text.length() && Character.isWhitespace(text.charAt(position)))
		{
			position++;
		}
	}

	private int end() throws ProcessingException
	{
		char c = text.charAt(position);
		int i = position + 1;
		if ("'\"`[".indexOf(c) >= 0)
		{
			// A doubled closing quote stands for itself inside the quotes.
			char close = c == '[' ? ']' : c;
			for (; i < text.length(); i++)
			{
				if (text.charAt(i) == close)
				{
					if (i + 1 == text.length() || text.charAt(i + 1) != close)
					{
						return i + 1;
					}
					i++;
				}
			}
			throw error("a closing " + close);
		}
		if (Character.isDigit(c))
		{
			while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
			{
				i++;
			}
			return i;
		}
		if (isWordChar(c))
		{
			while (i < text.length() && isWordChar(text.charAt(i)))
			{
				i++;
			}
			return i;
		}
		for (String operator : new String[] {"<=", ">=", "<>", "!="})
		{
			if (text.startsWith(operator, position))
			{
				return position + 2;
			}
		}
		return i;
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '$';
	}
}
