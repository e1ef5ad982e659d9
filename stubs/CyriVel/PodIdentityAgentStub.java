package CyriVel;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;

/*
 * Stand-in for the EKS Pod Identity agent: GET /v1/credentials authorized with the service account
 * token it was given answers new credentials in JSON; any other token gets 401.
 */
class PodIdentityAgentStub extends StubServer
{
	private final String serviceAccountToken;

	PodIdentityAgentStub(String serviceAccountToken) throws IOException
	{
		super("/v1/credentials");
		this.serviceAccountToken = serviceAccountToken;
	}

	@Override
	void handle(HttpExchange exchange) throws IOException
	{
		if (!serviceAccountToken.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, "{\"message\":\"Invalid token\"}");
			return;
		}
		String[] credentials = issueCredentials();
		reply(exchange, 200, "{\"AccessKeyId\":\"" + credentials[0] + "\",\"SecretAccessKey\":\"" + credentials[1] + "\",\"Token\":\"" + credentials[2]
			+ "\",\"AccountId\":\"123456789012\",\"Expiration\":\"" + credentials[3] + "\"}");
	}
}
