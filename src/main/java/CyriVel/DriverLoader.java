package CyriVel;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

/**
 * Loads a JDBC driver class and opens connections through it.
 */
public class DriverLoader
{
	private final Driver driver;

	private DriverLoader(Driver driver)
	{
		this.driver = driver;
	}

	public static DriverLoader forClass(String className) throws Exception
	{
		if (StringUtils.isNullOrEmpty(className)) {
			throw new ProcessingException("", "No JDBC driver class was given.");
		}
		return new DriverLoader((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
	}

	/** Fails when the driver does not accept the URL. */
	public Connection connect(String url, Properties info) throws Exception
	{
		Connection connection = driver.connect(url, info);
		if (connection == null) {
			throw new ProcessingException("", StringUtils.format("The driver {0} does not accept the URL {1}.", driver.getClass().getName(), url));
		}
		return connection;
	}
}
