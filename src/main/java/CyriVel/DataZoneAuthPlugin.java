/*
 * Supplies the open-connection handler that fills in AWS credentials for connections that
 * AwsAuthHelper accepts. The handler copies the context properties into the auth properties and
 * then branches on the connection's authscheme property. For AwsDataZoneIDC it trades an OAuth
 * access token for environment credentials through DataZoneClient. For EKSPodIdentity it fetches
 * them through PodIdentityClient. Otherwise it asks AwsAuthHelper for temporary credentials. Both
 * direct branches write the same four underscore properties on the connection, put the lifetime
 * and a token string into the context results, and commit the context.
 */
package CyriVel;

public class DataZoneAuthPlugin implements AuthPlugin
{
    @Override
    public ConnectionHandler getOpenHandler()
    {
        return new CredentialsHandler();
    }

    @Override
    public ConnectionHandler getCloseHandler()
    {
        // A null return means this plugin registers no close handler.
        return null;
    }

    @Override
    public boolean isApplicable(ConnectionProperties connection)
    {
        return AwsAuthHelper.accepts(connection);
    }

    public static class CredentialsHandler implements ConnectionHandler
    {
        @Override
        public String getDescription()
        {
            return null;
        }

        @Override
        public void execute(ConnectContext context) throws ProcessingException
        {
            // The connection comes from the "connection" context attribute, and the cast requires
            // that attribute to be a ConnectionProperties.
            var connection = (ConnectionProperties) context.getAttribute("connection");
            var authProp = context.getAuthProperties();

            // UseOriginalCredentials is set after the copy, so its value of true is what the auth
            // properties hold whatever the context properties carried.
            StringUtils.copyProperties(context.getProperties(), authProp, false);
            authProp.set("UseOriginalCredentials", "true");

            // The auth properties are prepared before the scheme branch, so every branch below
            // sees them prepared.
            AwsAuthHelper.prepareAuthProperties(authProp, connection);
            if (StringUtils.equalsIgnoreCase("AwsDataZoneIDC", connection.getProperty("authscheme")))
            {
                var domainId = PropertyReader.read(connection, "AWSDataZoneDomainId");
                var accessToken = connection.getProperty("oauthaccesstoken");
                // With no access token, this branch throws only when the grant mode is non-zero.
                // With grant mode 0 it sets no credentials and does not commit.
                if (!StringUtils.isNullOrEmpty(accessToken))
                {
                    // The token exchange runs first because its response is an input to the
                    // environment credentials call, along with the domain and environment ids.
                    var stsResponse = DataZoneClient.exchangeToken(connection, accessToken, domainId);
                    var dzAuthResponse = DataZoneClient.getEnvironmentCredentials(connection, stsResponse, PropertyReader.read(connection, "AWSDataZoneDomainId"), PropertyReader.read(connection, "AWSDataZoneEnvironmentId"));

                    connection.setProperty("_accesskey", dzAuthResponse.accessKey);
                    connection.setProperty("_secretkey", dzAuthResponse.secretKey);
                    connection.setProperty("_sessiontoken", dzAuthResponse.sessionToken);
                    connection.setProperty("_expires", StringUtils.longToString(dzAuthResponse.expires));
                    
                    // Lifetime is expiry minus the current TimeSource time, in the same units. For
                    // example, expires 1,000,000 and now 400,000 gives 600,000.
                    long lifeTime = dzAuthResponse.expires - TimeSource.getInstance().now();
                    context.getResults().put("credentialsexpiresin", StringUtils.longToString(lifeTime));
                    // The token string uses the same four names as the connection properties, in
                    // name=value pairs joined by semicolons.
                    context.getResults().put("credentialstoken", StringUtils.format("_accesskey={0};_secretkey={1};_sessiontoken={2};_expires={3}", new String[] {
                        dzAuthResponse.accessKey, dzAuthResponse.secretKey, dzAuthResponse.sessionToken, StringUtils.longToString(dzAuthResponse.expires)
                    }));

                    // The commit comes only after the connection properties and both results are
                    // filled in.
                    context.commit();
                }
                else if (OAuthSettings.getGrantMode(connection) != 0)
                {
                    throw ResponseBuilder.toException(new RequestBuilder.Builder().setMessage("Something went wrong. Could not get OAuthAccessToken.").setCode(196612).build());
                }
            }
            else if (StringUtils.equalsIgnoreCase("EKSPodIdentity", connection.getProperty("authscheme")))
            {
                final var temporaryCredentials = PodIdentityClient.fetchCredentials(connection);

                connection.setProperty("_accesskey", temporaryCredentials.accessKey);
                connection.setProperty("_secretkey", temporaryCredentials.secretKey);
                connection.setProperty("_sessiontoken", temporaryCredentials.sessionToken);
                connection.setProperty("_expires", StringUtils.longToString(temporaryCredentials.expires));

                long lifeTime = temporaryCredentials.expires - TimeSource.getInstance().now();
                context.getResults().put("credentialsexpiresin", StringUtils.longToString(lifeTime));
                context.getResults().put("credentialstoken", StringUtils.format("_accesskey={0};_secretkey={1};_sessiontoken={2};_expires={3}", new String[] {
                        temporaryCredentials.accessKey, temporaryCredentials.secretKey, temporaryCredentials.sessionToken, StringUtils.longToString(temporaryCredentials.expires)
                }));

                context.commit();

            }
            else if (!connection.getBoolean("BypassTemporaryCreds", false))
            {
                AwsAuthHelper.requestTemporaryCredentials(context, connection, authProp);
            }

        }
    }
}
