package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;

/** Sends an HttpRequest (java.net.http) and reads the error that an answer carries. */
public class HttpExecutor
{
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private final HttpRequest request;
	private RecordWriter output;
	private int timeout = -1;
	private ProxySelector proxy;

	public HttpExecutor(HttpRequest request)
	{
		this.request = request;
	}

	/** The answer, whatever its status; the output (if any) reads an answer without an error status. */
	public HttpResponse<String> execute() throws ProcessingException
	{
		java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.url)).method(request.method,
			request.body == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofString(request.body));
		request.headers.forEach(builder::header);
		int seconds = timeout < 0 ? request.getTimeout() : timeout;
		if (seconds > 0) {
			builder.timeout(Duration.ofSeconds(seconds));
		}
		HttpResponse<String> response;
		request.getConnection().requestsInFlight.incrementAndGet();
		try {
			response = (proxy == null ? CLIENT : HttpClient.newBuilder().proxy(proxy).build()).send(builder.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException | InterruptedException e) {
			throw ErrorFactory.wrap(e, "The request to {0} failed: {1}", request.url, StringUtils.errorMessage(e));
		} finally {
			request.getConnection().requestsInFlight.decrementAndGet();
		}
		if (output != null && response.statusCode() < 400) {
			output.write(response.body());
		}
		return response;
	}

	/**
	 * The error of an answer with an error status, null for others: in the json format, the code
	 * and message of the SP-API's error list, else (or without that list) the status and the body.
	 * The error's code is the status.
	 */
	public static ProcessingException checkResponse(HttpResponse<String> response, String format, HttpRequest request)
	{
		int status = response.statusCode();
		if (status < 400) {
			return null;
		}
		String message = "HTTP " + status + ": " + response.body();
		try {
			JsonNode answer = "json".equalsIgnoreCase(format) ? JsonValidator.read(response.body()) : null;
			String code = answer == null ? null : first(answer, ApiConstants.ERROR_CODE_PATHS);
			if (code != null) {
				message = code + ": " + first(answer, ApiConstants.ERROR_MESSAGE_PATHS);
			}
		} catch (ProcessingException e) {
			// not JSON: the body is the message
		}
		return new ProcessingException(request.getUrl(), message, status);
	}

	/** The text at the first of the paths that holds a non-empty one, or null. */
	private static String first(JsonNode answer, String[] paths)
	{
		for (String path : paths) {
			List<JsonNode> nodes = JsonValidator.select(answer, path);
			if (!nodes.isEmpty() && !nodes.get(0).asText().isEmpty()) {
				return nodes.get(0).asText();
			}
		}
		return null;
	}

	/** The answer; one with an error status is its error (checkResponse in the format). */
	public HttpResponse<String> executeChecked(String format) throws ProcessingException
	{
		HttpResponse<String> response = execute();
		ProcessingException error = checkResponse(response, format, request);
		if (error != null) {
			throw error;
		}
		return response;
	}

	/** An executor whose answer the output reads. */
	public HttpExecutor(HttpRequest request, RecordWriter output)
	{
		this(request);
		this.output = output;
	}

	/** The seconds to wait for the answer, instead of the request's; 0 waits as long as it takes. */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/** The proxy to send through, or null for none. */
	public void setProxy(ProxySelector proxy)
	{
		this.proxy = proxy;
	}
}
