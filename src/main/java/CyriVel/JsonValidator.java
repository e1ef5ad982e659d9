package CyriVel;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Checks that a text is JSON, through Jackson (the files also call it JsonParser).
 */
public class JsonValidator
{
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private String text;

	public void setText(String text)
	{
		this.text = text;
	}

	public void parse() throws InvalidJsonException
	{
		try {
			MAPPER.readTree(text);
		} catch (JsonProcessingException e) {
			throw new InvalidJsonException(e.getOriginalMessage(), e);
		}
	}
}
