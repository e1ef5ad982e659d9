package CyriVel;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/*
 * Stand-in for AWS STS (Security Token Service, Query API, POST form): GetSessionToken signed with
 * the access key it was given, and AssumeRoleWithWebIdentity with a role and the web identity token
 * it was given, get new temporary credentials in STS's XML; any other call gets an AccessDenied error.
 */
class StsStub extends StubServer
{
	private final String accessKey;
	private final String webIdentityToken;

	StsStub(String accessKey, String webIdentityToken) throws IOException
	{
		super("/");
		this.accessKey = accessKey;
		this.webIdentityToken = webIdentityToken;
	}

	@Override
	void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String action = form.get("Action");
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		boolean allowed = "GetSessionToken".equals(action) ? authorization.startsWith("AWS4-HMAC-SHA256 Credential=" + accessKey + "/")
			: "AssumeRoleWithWebIdentity".equals(action) && webIdentityToken.equals(form.get("WebIdentityToken"))
				&& !form.getOrDefault("RoleArn", "").isEmpty();
		if (!allowed) {
			reply(exchange, 403, "<ErrorResponse><Error><Code>AccessDenied</Code></Error></ErrorResponse>");
			return;
		}
		String[] credentials = issueCredentials();
		reply(exchange, 200, "<" + action + "Response><" + action + "Result><Credentials><AccessKeyId>" + credentials[0] + "</AccessKeyId><SecretAccessKey>"
			+ credentials[1] + "</SecretAccessKey><SessionToken>" + credentials[2] + "</SessionToken><Expiration>" + credentials[3]
			+ "</Expiration></Credentials></" + action + "Result></" + action + "Response>");
	}
}
