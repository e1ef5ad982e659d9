package CyriVel;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.UUID;

/*
 * Stand-in for SharePoint Online's IDCRL endpoint (/_vti_bin/idcrl.svc/): a request authorized
 * "BPOSIDCRL <ticket>" with the ticket it was given gets a new SPOIDCRL cookie; any other gets 401.
 */
class SharePointIdcrlStub extends StubServer
{
	private final String ticket;

	SharePointIdcrlStub(String ticket) throws IOException
	{
		super("/_vti_bin/idcrl.svc/");
		this.ticket = ticket;
	}

	@Override
	void handle(HttpExchange exchange) throws IOException
	{
		if (!("BPOSIDCRL " + ticket).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, "Invalid ticket");
			return;
		}
		String cookie = UUID.randomUUID().toString();
		issued.add(cookie);
		exchange.getResponseHeaders().add("Set-Cookie", "SPOIDCRL=" + cookie + "; path=/; secure; HttpOnly");
		reply(exchange, 200, "");
	}
}
