package CyriVel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.TemporalAccessor;

/**
 * The project's date-time value: a moment with the offset it is written in. The shifts change it
 * in place.
 */
public class DateTimeValue implements Comparable<DateTimeValue>
{
	/** A date, optionally with a time ('T' or a space between) and an offset such as Z or +02:00. */
	private static final DateTimeFormatter INPUT = new DateTimeFormatterBuilder().append(DateTimeFormatter.ISO_LOCAL_DATE)
		.optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
		.optionalStart().appendOffsetId().optionalEnd().toFormatter();

	private OffsetDateTime value;

	public DateTimeValue(int year, int month, int day)
	{
		this(OffsetDateTime.of(year, month, day, 0, 0, 0, 0, ZoneOffset.UTC));
	}

	DateTimeValue(OffsetDateTime value)
	{
		this.value = value;
	}

	/** The text as parseDate reads it, without an offset taken as UTC. */
	public static DateTimeValue parse(String text) throws ProcessingException
	{
		return parseDate(text, false, true);
	}

	/**
	 * Text without an offset is in the local zone when local is set, else in UTC; text that is no
	 * date gives an error when strict is set, else null.
	 */
	public static DateTimeValue parseDate(String text, boolean local, boolean strict) throws ProcessingException
	{
		try {
			TemporalAccessor t = INPUT.parseBest(text.trim().replaceFirst(" ", "T"), OffsetDateTime::from, LocalDateTime::from, LocalDate::from);
			LocalDateTime time = t instanceof LocalDate ? ((LocalDate) t).atStartOfDay() : t instanceof LocalDateTime ? (LocalDateTime) t : null;
			return new DateTimeValue(time == null ? (OffsetDateTime) t
				: time.atZone(local ? ZoneId.systemDefault() : ZoneOffset.UTC).toOffsetDateTime());
		} catch (RuntimeException e) {
			if (strict) {
				throw ErrorFactory.wrap(e, "Invalid date value: {0}", text);
			}
			return null;
		}
	}

	/** The same moment in UTC. */
	public DateTimeValue toUniversal()
	{
		value = value.withOffsetSameInstant(ZoneOffset.UTC);
		return this;
	}

	/** The value in a pattern of DateTimeFormatter, where fff stands for milliseconds and Z for the offset (Z in UTC). */
	public String format(String pattern)
	{
		return value.format(DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS").replace("Z", "XXX")));
	}

	public void addSeconds(long seconds)
	{
		value = value.plusSeconds(seconds);
	}

	public void shiftDays(int days)
	{
		value = value.plusDays(days);
	}

	/** Moves the value by whole units, a unit being a day. */
	public void shiftUnits(int units)
	{
		shiftDays(units);
	}

	@Override
	public String toString()
	{
		return format("yyyy-MM-dd'T'HH:mm:ssZ");
	}

	@Override
	public DateTimeValue clone()
	{
		return new DateTimeValue(value);
	}

	/** Earlier moments first, whatever their offsets. */
	@Override
	public int compareTo(DateTimeValue other)
	{
		return value.toInstant().compareTo(other.value.toInstant());
	}
}
