package CyriVel;

import java.util.Arrays;

/** The OAuth settings of a connection. */
final class OAuthSettings
{
	/** The values of InitiateOAuth by grant mode: 0 the caller brings the token, else the driver gets it. */
	private static final String[] GRANT_MODES = { "OFF", "GETANDREFRESH", "REFRESH" };

	private OAuthSettings()
	{
	}

	/** The grant mode of InitiateOAuth (OFF when unset), or -1 for an unknown value. */
	static int getGrantMode(ConnectionProperties connection)
	{
		String mode = connection.getProperty("InitiateOAuth");
		return StringUtils.isEmpty(mode) ? 0 : Arrays.asList(GRANT_MODES).indexOf(mode.toUpperCase());
	}
}
