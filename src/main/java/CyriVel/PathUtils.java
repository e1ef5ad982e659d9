package CyriVel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Enumeration;
import java.util.Locale;

/** Helpers for attribute names and their maps. */
public final class PathUtils
{
	private PathUtils()
	{
	}

	/** The keys of a map, enumerated over a snapshot so the map may change meanwhile. */
	public static Enumeration keys(HashMap map)
	{
		return Collections.enumeration(new ArrayList(map.keySet()));
	}

	/** The case-insensitive form of a name: lower case. */
	public static String normalizeCase(String name)
	{
		return name == null ? null : name.toLowerCase(Locale.ROOT);
	}
}
