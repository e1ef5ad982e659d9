/*
 * Hands out one class loader per plugin path, kept in a static table keyed by the resolved,
 * normalized path and created on first request. Every request also adds the raw path's URL unless
 * the loader already holds it.
 */
package CyriVel;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;

public class PluginClassLoader extends URLClassLoader
{
	/** 
	 * Loaders keyed by normalized path
	 */
	private static Hashtable loaders = new Hashtable();

	public PluginClassLoader(URL[] urls, ClassLoader classLoader) {

		super(urls, classLoader);
	}

	public static PluginClassLoader forPath(String rawPath) 
		throws Exception
	{
		String path = StringUtils.normalizePath(StringUtils.resolvePath(rawPath));
		// Lookup and insert happen under one lock, so concurrent callers for one path get the same
		// loader.
		synchronized(loaders) {
			URL url = new File(rawPath).toURL();
	
			PluginClassLoader ret;
			if (loaders.containsKey(path)){

				ret = (PluginClassLoader) loaders.get(path);
			}else{
				ret = create( new URL[] {url}, 
							  Thread.currentThread().getContextClassLoader());
				
				loaders.put(path, ret);
			}
			ret.addURL(url);
			return ret;
		}
	}

	/**
	 * adds only if not exists
	 */
	@Override
	public void addURL(URL url) {
		if(!Arrays.asList(getURLs()).contains(url)) //re-adding prevention
			super.addURL(url);
	}

	public static PluginClassLoader create(final URL[] urls, final ClassLoader classLoader){

		// The result is cast, so DefaultPluginClassLoader must extend this class.
		return (PluginClassLoader)AccessController.doPrivileged(
			new PrivilegedAction(){
				public PluginClassLoader newLoader() {
					return new DefaultPluginClassLoader(urls, classLoader);
				}
				@Override
				public Object run(){ return newLoader();}
			});
	}

}
