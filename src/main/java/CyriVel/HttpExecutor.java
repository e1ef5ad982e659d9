package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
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

	public HttpExecutor(HttpRequest request)
	{
		this.request = request;
	}

	/** The answer, whatever its status. */
	public HttpResponse<String> execute() throws ProcessingException
	{
		java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.url)).method(request.method,
			request.body == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofString(request.body));
		request.headers.forEach(builder::header);
		if (request.getTimeout() > 0) {
			builder.timeout(Duration.ofSeconds(request.getTimeout()));
		}
		try {
			return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException | InterruptedException e) {
			throw ErrorFactory.wrap(e, "The request to {0} failed: {1}", request.url, StringUtils.errorMessage(e));
		}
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
}
