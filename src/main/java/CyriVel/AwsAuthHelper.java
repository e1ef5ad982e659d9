package CyriVel;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The AWS side of DataZoneAuthPlugin: which connections it applies to, temporary credentials from
 * STS, and the HTTP calls, signed with AWS Signature Version 4 where the service asks for it, that
 * it and the DataZone and pod identity clients make. Connection properties can point each service
 * elsewhere (AWSStsEndpoint ...); AWSRegion is us-east-1 when unset.
 */
final class AwsAuthHelper
{
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/** Temporary credentials; expires is in milliseconds since 1970, as TimeSource counts. */
	static final class Credentials
	{
		final String accessKey;
		final String secretKey;
		final String sessionToken;
		final long expires;

		Credentials(String accessKey, String secretKey, String sessionToken, long expires)
		{
			this.accessKey = accessKey;
			this.secretKey = secretKey;
			this.sessionToken = sessionToken;
			this.expires = expires;
		}
	}

	private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);

	private AwsAuthHelper()
	{
	}

	/** The plug-in applies to the AwsDataZoneIDC and EKSPodIdentity schemes and to a connection with an AccessKey. */
	static boolean accepts(ConnectionProperties connection)
	{
		String scheme = connection.getProperty("AuthScheme");
		return StringUtils.equalsIgnoreCase("AwsDataZoneIDC", scheme) || StringUtils.equalsIgnoreCase("EKSPodIdentity", scheme)
			|| !StringUtils.isEmpty(connection.getProperty("AccessKey"));
	}

	/** With UseOriginalCredentials the sign-in request signs with the connection's own AccessKey and SecretKey. */
	static void prepareAuthProperties(ConnectionProperties auth, ConnectionProperties connection)
	{
		if (auth.getBoolean("UseOriginalCredentials", false)) {
			auth.setProperty("AccessKey", connection.getProperty("AccessKey"));
			auth.setProperty("SecretKey", connection.getProperty("SecretKey"));
		}
	}

	/** Gets temporary credentials from STS (GetSessionToken), signed with the auth properties' keys, and stores them. */
	static void requestTemporaryCredentials(ConnectContext context, ConnectionProperties connection, ConnectionProperties auth) throws ProcessingException
	{
		Credentials keys = new Credentials(auth.getProperty("AccessKey"), auth.getProperty("SecretKey"), null, 0);
		Credentials credentials = callSts(connection, "Action=GetSessionToken", keys);
		connection.setProperty("_accesskey", credentials.accessKey);
		connection.setProperty("_secretkey", credentials.secretKey);
		connection.setProperty("_sessiontoken", credentials.sessionToken);
		connection.setProperty("_expires", StringUtils.longToString(credentials.expires));
		context.getResults().put("credentialsexpiresin", StringUtils.longToString(credentials.expires - TimeSource.getInstance().now()));
		context.getResults().put("credentialstoken", StringUtils.format("_accesskey={0};_secretkey={1};_sessiontoken={2};_expires={3}", new String[] {
			credentials.accessKey, credentials.secretKey, credentials.sessionToken, StringUtils.longToString(credentials.expires)
		}));
		context.commit();
	}

	/** Calls an STS action (Query API, form parameters) and reads the credentials it answers; keys, when given, sign the call. */
	static Credentials callSts(ConnectionProperties connection, String parameters, Credentials keys) throws ProcessingException
	{
		String region = region(connection);
		URI uri = URI.create(setting(connection, "AWSStsEndpoint", "https://sts." + region + ".amazonaws.com"));
		byte[] body = ("Version=2011-06-15&" + parameters).getBytes(StandardCharsets.UTF_8);
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofByteArray(body));
		if (keys != null) {
			sign(request, uri, "POST", body, region, "sts", keys);
		}
		String xml = send(request.build());
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			return new Credentials(text(document, "AccessKeyId"), text(document, "SecretAccessKey"), text(document, "SessionToken"),
				Instant.parse(text(document, "Expiration")).toEpochMilli());
		}
		catch (Exception e) {
			throw new ProcessingException("AWS", "Invalid STS response: " + e.getMessage(), e);
		}
	}

	private static String text(Document document, String tag)
	{
		return document.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** The connection property, or the default when it is unset or empty. */
	static String setting(ConnectionProperties connection, String name, String defaultValue)
	{
		return StringUtils.defaultIfEmpty(connection.getProperty(name), defaultValue);
	}

	static String region(ConnectionProperties connection)
	{
		return setting(connection, "AWSRegion", "us-east-1");
	}

	/**
	 * Signs a request with AWS Signature Version 4: host and x-amz-date (and the session token,
	 * when there is one) are signed with the hash of the body; the URI has no query.
	 */
	static void sign(HttpRequest.Builder request, URI uri, String method, byte[] body, String region, String service, Credentials keys)
		throws ProcessingException
	{
		String time = AMZ_DATE.format(Instant.now());
		String scope = time.substring(0, 8) + "/" + region + "/" + service + "/aws4_request";
		String host = uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
		String headers = "host:" + host + "\nx-amz-date:" + time + "\n";
		String signedHeaders = "host;x-amz-date";
		if (keys.sessionToken != null) {
			headers += "x-amz-security-token:" + keys.sessionToken + "\n";
			signedHeaders += ";x-amz-security-token";
			request.header("X-Amz-Security-Token", keys.sessionToken);
		}
		String path = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		String canonical = method + "\n" + path + "\n\n" + headers + "\n" + signedHeaders + "\n";
		try {
			canonical += sha256(body);
			String toSign = "AWS4-HMAC-SHA256\n" + time + "\n" + scope + "\n" + sha256(canonical.getBytes(StandardCharsets.UTF_8));
			byte[] key = ("AWS4" + keys.secretKey).getBytes(StandardCharsets.UTF_8);
			for (String part : scope.split("/")) {
				key = hmac(key, part);
			}
			request.header("X-Amz-Date", time).header("Authorization", "AWS4-HMAC-SHA256 Credential=" + keys.accessKey + "/" + scope
				+ ", SignedHeaders=" + signedHeaders + ", Signature=" + HexFormat.of().formatHex(hmac(key, toSign)));
		}
		catch (GeneralSecurityException e) {
			throw new ProcessingException("AWS", e.getMessage(), e);
		}
	}

	private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String sha256(byte[] data) throws GeneralSecurityException
	{
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
	}

	/** Sends the request and gives the response body; an error status gives a ProcessingException with the body. */
	static String send(HttpRequest request) throws ProcessingException
	{
		try {
			HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() >= 400) {
				throw new ProcessingException("AWS", request.uri().getHost() + " answered " + response.statusCode() + ": " + response.body());
			}
			return response.body();
		}
		catch (IOException | InterruptedException e) {
			throw new ProcessingException("AWS", request.uri() + ": " + e, e);
		}
	}
}
