package CyriVel;

/** Settings of a data format: its version, its standard's name and its default file name. */
public class FormatSettings
{
	public final String version;
	public final String standard;
	public final String fileName;

	public FormatSettings(String version, String standard, String fileName)
	{
		this.version = version;
		this.standard = standard;
		this.fileName = fileName;
	}
}
