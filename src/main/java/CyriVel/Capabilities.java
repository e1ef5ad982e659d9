package CyriVel;

import java.util.HashSet;
import java.util.Set;

/**
 * Optional behaviours, each by number, switched on by the system property cyrivel.capabilities (a
 * comma-separated list of numbers). None is on by default.
 */
public final class Capabilities
{
	private static final Set<Integer> ENABLED = new HashSet<Integer>();

	static {
		String[] numbers = StringUtils.split(System.getProperty("cyrivel.capabilities", ""), true, ",");
		for (String number : numbers) {
			if (number.length() > 0) {
				ENABLED.add(Integer.valueOf(number));
			}
		}
	}

	private Capabilities()
	{
	}

	public static boolean isEnabled(int capability)
	{
		return ENABLED.contains(capability);
	}
}
