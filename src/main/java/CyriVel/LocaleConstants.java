package CyriVel;

/** Locale names (language codes) that translators compare against. */
public final class LocaleConstants
{
	public static final String JAPANESE = "ja";

	private LocaleConstants()
	{
	}
}
