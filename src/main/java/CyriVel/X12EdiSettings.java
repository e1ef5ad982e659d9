package CyriVel;

/**
 * X12 EDI Settings
 */
public class X12EdiSettings extends FormatSettings
{
	public X12EdiSettings()
	{
		super("", "X12", "edi.dat");
	}
}
