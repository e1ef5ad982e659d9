package CyriVel;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Gets the credentials of a Kubernetes pod from the EKS Pod Identity agent: a GET on the agent's
 * URI (AWSPodIdentityUri) authorized with the pod's service account token, read from its file
 * (AWSPodIdentityTokenFile).
 */
final class PodIdentityClient
{
	private PodIdentityClient()
	{
	}

	static AwsAuthHelper.Credentials fetchCredentials(ConnectionProperties connection) throws ProcessingException
	{
		String tokenFile = AwsAuthHelper.setting(connection, "AWSPodIdentityTokenFile", "/var/run/secrets/pods.eks.amazonaws.com/serviceaccount/eks-pod-identity-token");
		String token;
		try {
			token = Files.readString(Path.of(tokenFile)).trim();
		}
		catch (IOException e) {
			throw new ProcessingException("AWS", "Cannot read the pod identity token: " + e, e);
		}
		URI uri = URI.create(AwsAuthHelper.setting(connection, "AWSPodIdentityUri", "http://169.254.170.23/v1/credentials"));
		JsonNode answer = JsonValidator.read(AwsAuthHelper.send(java.net.http.HttpRequest.newBuilder(uri).header("Authorization", token).GET().build()));
		return new AwsAuthHelper.Credentials(answer.path("AccessKeyId").asText(), answer.path("SecretAccessKey").asText(),
			answer.path("Token").asText(), Instant.parse(answer.path("Expiration").asText()).toEpochMilli());
	}
}
