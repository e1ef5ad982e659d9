/*
 * Gives the current moment as a DateTimeValue at UTC offset, which its toString writes ending in
 * Z.
 */
package CyriVel;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/** The current time. */
public final class DateTimeProvider
{
	private DateTimeProvider()
	{
	}

	public static DateTimeValue now()
	{
		return new DateTimeValue(OffsetDateTime.now(ZoneOffset.UTC));
	}
}
