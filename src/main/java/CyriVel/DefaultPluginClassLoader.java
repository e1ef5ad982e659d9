package CyriVel;

import java.net.URL;

/** The PluginClassLoader that PluginClassLoader.create makes. */
class DefaultPluginClassLoader extends PluginClassLoader
{
	DefaultPluginClassLoader(URL[] url, ClassLoader classLoader)
	{
		super(url, classLoader);
	}
}
