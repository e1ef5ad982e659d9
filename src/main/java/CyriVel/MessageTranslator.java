package CyriVel;

/** Translates an English message into the language of a locale. */
public interface MessageTranslator
{
	String translate(String locale, String message);
}
