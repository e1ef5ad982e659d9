package CyriVel;

import java.net.URI;
import java.net.http.HttpRequest;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Gets the credentials of an Amazon DataZone environment for a user of IAM Identity Center: the
 * user's OAuth access token is exchanged at STS (AssumeRoleWithWebIdentity, role AWSRoleARN), and
 * DataZone gives the environment's credentials to the exchanged ones. AWSDataZoneEndpoint can point
 * the client elsewhere.
 */
final class DataZoneClient
{
	private DataZoneClient()
	{
	}

	static AwsAuthHelper.Credentials exchangeToken(ConnectionProperties connection, String accessToken, String domainId) throws ProcessingException
	{
		return AwsAuthHelper.callSts(connection, "Action=AssumeRoleWithWebIdentity&RoleArn=" + StringUtils.urlEncode(PropertyReader.read(connection, "AWSRoleARN"))
			+ "&RoleSessionName=" + StringUtils.urlEncode(domainId) + "&WebIdentityToken=" + StringUtils.urlEncode(accessToken), null);
	}

	/** GetEnvironmentCredentials; its expiration is in seconds since 1970. */
	static AwsAuthHelper.Credentials getEnvironmentCredentials(ConnectionProperties connection, AwsAuthHelper.Credentials keys, String domainId,
		String environmentId) throws ProcessingException
	{
		String region = AwsAuthHelper.region(connection);
		URI uri = URI.create(AwsAuthHelper.setting(connection, "AWSDataZoneEndpoint", "https://datazone." + region + ".api.aws") + "/v2/domains/"
			+ StringUtils.urlEncode(domainId) + "/environments/" + StringUtils.urlEncode(environmentId) + "/credentials");
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).GET();
		AwsAuthHelper.sign(request, uri, "GET", EmptyArrays.BYTES, region, "datazone", keys);
		JsonNode answer = JsonValidator.read(AwsAuthHelper.send(request.build()));
		return new AwsAuthHelper.Credentials(answer.path("accessKeyId").asText(), answer.path("secretAccessKey").asText(),
			answer.path("sessionToken").asText(), (long) (answer.path("expiration").asDouble() * 1000));
	}
}
