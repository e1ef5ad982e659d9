/*
 * Runs IdcrlTicketRequest against a local SharePointIdcrlStub server, and the DataZoneAuthPlugin
 * open handler against StsStub, DataZoneStub and PodIdentityAgentStub, each opened in
 * try-with-resources so it closes when the test ends. The request sends nothing until
 * SPOnlineCookie is read, and after that RawRequest and RawResponse stay readable even when the
 * exchange fails. assertOpened runs a plug-in open, checks that the session token came from the
 * given server, and checks that the results match the connection's output.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** IDCRL (IdcrlTicketRequest against the SharePoint stand-in) and DATAZONE (DataZoneAuthPlugin against the AWS stand-ins). */
class SignInTest
{
	@Test
	void idcrlCookieThroughSpOnlineCookie() throws Exception
	{
		try (SharePointIdcrlStub sharePoint = new SharePointIdcrlStub("t=abc")) {
			IdcrlTicketRequest request = new IdcrlTicketRequest(null, null);
			request.setProperty("ApplicationUrn", sharePoint.url());
			// The ticket is wrapped in a BinarySecurityToken element, yet the header checked below
			// carries only its inner text, after the default BPOSIDCRL scheme.
			request.setProperty("Ticket", "<wsse:BinarySecurityToken Id='c'>t=abc</wsse:BinarySecurityToken>");
			String cookie = request.getProperty("SPOnlineCookie");
			// The cookie value after the SPOIDCRL= prefix must be one that the server issued for
			// the accepted ticket.
			assertTrue(sharePoint.issued.contains(cookie.substring("SPOIDCRL=".length())), cookie);
			assertTrue(request.getProperty("RawRequest").contains("Authorization: BPOSIDCRL t=abc\r\n"));
			String response = request.getProperty("RawResponse");
			assertTrue(response.startsWith("HTTP/1.1 200 OK\r\n") && response.contains(cookie + "; path=/; secure"), response);
		}
	}

	@Test
	void idcrlRejectedTicketIsStillLogged() throws Exception
	{
		try (SharePointIdcrlStub sharePoint = new SharePointIdcrlStub("t=abc")) {
			IdcrlTicketRequest request = new IdcrlTicketRequest(null, null);
			request.setProperty("ApplicationUrn", sharePoint.url());
			request.setProperty("Ticket", "t=other");
			// This replaces the default scheme word in the Authorization header, as the RawRequest
			// check shows.
			request.setProperty("IDCRL_Type", "SPOIDCRL");
			// The server's 401 surfaces as the ErrorSink code, and the raw exchange is still kept
			// afterwards.
			assertEquals(401, assertThrows(ErrorSink.class, () -> request.getProperty("SPOnlineCookie")).getCode());
			assertTrue(request.getProperty("RawRequest").contains("Authorization: SPOIDCRL t=other\r\n"));
			assertTrue(request.getProperty("RawResponse").startsWith("HTTP/1.1 401 Unauthorized\r\n"));
		}
	}

	@Test
	void idcrlPropertiesAndMissingUrn()
	{
		IdcrlTicketRequest request = new IdcrlTicketRequest(null, null);
		request.setProperty("UserRealm", "contoso");
		// Property names are matched without regard to case.
		assertEquals("contoso", request.getProperty("userrealm"));
		assertEquals("/Assertion", request.getProperty("AssertionXPath"));
		request.setProperty("AssertionXPath", "/Response/Assertion");
		request.setProperty("EncryptedAssertionXPath", "/Response/EncryptedAssertion");
		assertEquals("/Response/Assertion", request.getProperty("AssertionXPath"));
		assertEquals("/Response/EncryptedAssertion", request.getProperty("EncryptedAssertionXPath"));
		assertEquals("0", request.getProperty("AssertionAudienceCount"));
		// AssertionAudienceCount is read-only: reading it gives a count, while setting it fails
		// with code -1.
		assertEquals(-1, assertThrows(ErrorSink.class, () -> request.setProperty("AssertionAudienceCount", "2")).getCode());
		assertEquals(602, assertThrows(ErrorSink.class, () -> request.getProperty("SPOnlineCookie")).getCode());
	}

	private static ConnectionProperties connection(String... pairs)
	{
		ConnectionProperties connection = new ConnectionProperties();
		// Names and values alternate, so an odd number of arguments throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < pairs.length; i += 2) {
			connection.setProperty(pairs[i], pairs[i + 1]);
		}
		return connection;
	}

	/** Opens the connection through the plug-in and checks the credentials that the stand-in issued. */
	private static void assertOpened(ConnectionProperties connection, StubServer issuer) throws ProcessingException
	{
		ConnectContext context = new ConnectContext(connection);
		new DataZoneAuthPlugin().getOpenHandler().execute(context);
		// The session token must be one that this issuer handed out, which shows which server
		// supplied the credentials.
		assertTrue(issuer.issued.contains(connection.getProperty("_SessionToken")));
		assertEquals("_accesskey=" + connection.getProperty("_accesskey") + ";_secretkey=" + connection.getProperty("_secretkey") + ";_sessiontoken="
			+ connection.getProperty("_sessiontoken") + ";_expires=" + connection.getProperty("_expires"), context.getResults().get("credentialstoken"));
		long expiresIn = Long.parseLong(context.getResults().get("credentialsexpiresin"));
		// The window of 100,000 below 3,600,000 allows for the time that passes between issuing
		// the credentials and this check.
		assertTrue(expiresIn > 3_500_000 && expiresIn <= 3_600_000, "" + expiresIn);
		assertEquals(context.getResults(), connection.getOutput());
	}

	@Test
	void dataZoneIdcExchangesTheTokenForEnvironmentCredentials() throws Exception
	{
		try (StsStub sts = new StsStub("AKIDEXAMPLE", "idc-token"); DataZoneStub dataZone = new DataZoneStub(sts, "dzd_1", "env_1")) {
			// The DataZone server, not the StsStub, is the issuer checked here, so the final
			// credentials come from it after the access token is exchanged.
			assertOpened(connection("AuthScheme", "AwsDataZoneIDC", "OAuthAccessToken", "idc-token", "AWSRoleARN", "arn:aws:iam::123456789012:role/dz",
				"AWSDataZoneDomainId", "dzd_1", "AWSDataZoneEnvironmentId", "env_1", "AWSStsEndpoint", sts.url(), "AWSDataZoneEndpoint", dataZone.url()),
				dataZone);
		}
	}

	@Test
	void dataZoneEksPodIdentity(@TempDir Path dir) throws Exception
	{
		// The file ends in a newline while the agent expects pod-token, so the token is read
		// without the newline.
		Path tokenFile = Files.writeString(dir.resolve("token"), "pod-token\n");
		try (PodIdentityAgentStub agent = new PodIdentityAgentStub("pod-token")) {
			assertOpened(connection("AuthScheme", "EKSPodIdentity", "AWSPodIdentityUri", agent.url() + "/v1/credentials", "AWSPodIdentityTokenFile",
				tokenFile.toString()), agent);
		}
	}

	@Test
	void dataZoneTemporaryCredentialsUnlessBypassed() throws Exception
	{
		try (StsStub sts = new StsStub("AKIDEXAMPLE", "idc-token")) {
			assertOpened(connection("AccessKey", "AKIDEXAMPLE", "SecretKey", "secret", "AWSStsEndpoint", sts.url()), sts);
			ConnectionProperties bypassed = connection("AccessKey", "AKIDEXAMPLE", "SecretKey", "secret", "AWSStsEndpoint", sts.url(),
				"BypassTemporaryCreds", "true");
			new DataZoneAuthPlugin().getOpenHandler().execute(new ConnectContext(bypassed));
			// With BypassTemporaryCreds set, the handler sets no temporary keys and writes no
			// output.
			assertNull(bypassed.getProperty("_accesskey"));
			assertTrue(bypassed.getOutput().isEmpty());
		}
	}

	@Test
	void dataZoneIsApplicable()
	{
		DataZoneAuthPlugin plugin = new DataZoneAuthPlugin();
		// The scheme is matched without regard to case, and an AccessKey alone is enough to make
		// the plug-in apply.
		assertTrue(plugin.isApplicable(connection("AuthScheme", "awsdatazoneidc")));
		assertTrue(plugin.isApplicable(connection("AuthScheme", "EKSPodIdentity")));
		assertTrue(plugin.isApplicable(connection("AccessKey", "AKIDEXAMPLE")));
		assertFalse(plugin.isApplicable(connection("AuthScheme", "OAuth")));
	}

	@Test
	void dataZoneMissingAccessTokenWithGrantMode()
	{
		ConnectionProperties connection = connection("AuthScheme", "AwsDataZoneIDC", "InitiateOAuth", "GETANDREFRESH");
		ProcessingException e = assertThrows(ProcessingException.class,
			() -> new DataZoneAuthPlugin().getOpenHandler().execute(new ConnectContext(connection)));
		// GETANDREFRESH with no OAuthAccessToken stops the open with this code and message.
		assertEquals(196612, e.getCode());
		assertEquals("Something went wrong. Could not get OAuthAccessToken.", e.getMessage());
	}
}
