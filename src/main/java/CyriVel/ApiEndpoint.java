package CyriVel;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Where an action's request goes: a path on the connection's SP-API endpoint, in which a
 * placeholder {Name} stands for the action's value of that name.
 */
public class ApiEndpoint
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
	private final ConnectionProperties connection;
	private final ParamMap params;
	private String path;

	public ApiEndpoint(ConnectionProperties connection, ParamMap params)
	{
		this.connection = connection;
		this.params = params;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	/** The path before its first placeholder, without a trailing /: reports/2021-06-30/documents of reports/2021-06-30/documents/{ReportDocumentId}. */
	public String getBasePath()
	{
		return path.replaceFirst("\\{.*", "").replaceFirst("/+$", "");
	}

	/** The URL of the path, its placeholders filled, with the values as its query string. */
	public String buildUrl(List<FilterValue> query) throws ProcessingException
	{
		StringBuilder url = new StringBuilder(MarketplaceUtils.getEndpoint(connection)).append('/');
		Matcher placeholder = PLACEHOLDER.matcher(path.replaceFirst("^/", ""));
		while (placeholder.find()) {
			placeholder.appendReplacement(url, Matcher.quoteReplacement(StringUtils.urlEncode(params.get(placeholder.group(1)))));
		}
		placeholder.appendTail(url);
		for (FilterValue value : query) {
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(StringUtils.urlEncode(value.getName())).append('=').append(StringUtils.urlEncode(value.getValue()));
		}
		return url.toString();
	}
}
