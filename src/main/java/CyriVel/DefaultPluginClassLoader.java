package CyriVel;

import java.net.URL;

/** The PluginClassLoader that PluginClassLoader.create makes. */
class DefaultPluginClassLoader extends PluginClassLoader
{
	DefaultPluginClassLoader(URL[] urls, ClassLoader classLoader)
	{
		super(urls, classLoader);
	}
}
