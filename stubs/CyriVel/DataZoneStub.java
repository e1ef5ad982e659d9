package CyriVel;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.Instant;

/*
 * Stand-in for the Amazon DataZone API's GetEnvironmentCredentials
 * (GET /v2/domains/{domain}/environments/{environment}/credentials): for the domain and environment
 * it was given, and a signed request carrying a session token the STS stand-in issued, it answers new
 * credentials in JSON (expiration in seconds since 1970); otherwise 404 or 403.
 */
class DataZoneStub extends StubServer
{
	private final StsStub sts;
	private final String path;

	DataZoneStub(StsStub sts, String domainId, String environmentId) throws IOException
	{
		super("/v2/domains/");
		this.sts = sts;
		path = "/v2/domains/" + domainId + "/environments/" + environmentId + "/credentials";
	}

	@Override
	void handle(HttpExchange exchange) throws IOException
	{
		if (!exchange.getRequestURI().getPath().equals(path)) {
			reply(exchange, 404, "{\"message\":\"Environment not found\"}");
		}
		else if (exchange.getRequestHeaders().getFirst("Authorization") == null
			|| !sts.issued.contains(exchange.getRequestHeaders().getFirst("X-Amz-Security-Token"))) {
			reply(exchange, 403, "{\"message\":\"Access denied\"}");
		}
		else {
			String[] credentials = issueCredentials();
			reply(exchange, 200, "{\"accessKeyId\":\"" + credentials[0] + "\",\"secretAccessKey\":\"" + credentials[1] + "\",\"sessionToken\":\""
				+ credentials[2] + "\",\"expiration\":" + Instant.parse(credentials[3]).getEpochSecond() + "}");
		}
	}
}
