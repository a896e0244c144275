package com.game.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the WB ID sign-in service (SOAP 1.1 over HTTP), which is not rebuilt here: a server
 * on loopback holding accounts in memory. It answers the operations that the Ams* classes post, as
 * WsdlManager reads them: a result element on success, a SOAP fault with status 500 otherwise.
 */
public class SignInServer {

	public static class Account {
		public String password;
		public String wbId = UUID.randomUUID().toString();
		public String accountId = UUID.randomUUID().toString();
		public String subscriptionId = UUID.randomUUID().toString();
		public String optIn;
		public int resetRequests;
	}

	/** accounts by email */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** the operations received, in order */
	public final List<String> operations = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	private static class Fault extends Exception {
		Fault(String message) { super(message); }
	}

	public SignInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public Account addAccount(String email, String password) {
		Account account = new Account();
		account.password = password;
		accounts.put(email, account);
		return account;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Element operation = firstElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getElementsByTagName("soap:Body").item(0));
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getNodeName(), n.getTextContent());
				}
			}
			String name = operation.getTagName();
			operations.add(name);
			body = "<" + name + "Response xmlns=\"http://www.turbine.com/SE/AMS\"><" + name + "Result>"
					+ answer(name, params) + "</" + name + "Result></" + name + "Response>";
		} catch (Fault f) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(f.getMessage()) + "</faultstring></soap:Fault>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String operation, Map<String, String> p) throws Fault {
		switch (operation) {
		case "AuthenticateWbid": {
			String email = p.get("wbEmail");
			if (!account(email).password.equals(p.get("password"))) {
				throw new Fault("Authentication failure for " + email);
			}
			String ticket = UUID.randomUUID().toString();
			tickets.put(ticket, email);
			return ticket;
		}
		case "LookupWbid":
			return byTicket(p.get("consoleTicket")).wbId;
		case "CreateAccount":
			if (accounts.containsKey(p.get("Email"))) {
				throw new Fault("The account " + p.get("Email") + " already exists");
			}
			addAccount(p.get("Email"), p.get("PasswordClear"));
			return "1";
		case "GetSubscriptionInformation": {
			Account a = byTicket(p.get("Password"));
			return "<AccountId>" + a.accountId + "</AccountId><SubscriptionId>" + a.subscriptionId
					+ "</SubscriptionId><WbidAccountId>" + a.wbId + "</WbidAccountId>";
		}
		case "SetEmailOptInStatus":
			byTicket(p.get("AuthRequestParameters")).optIn = p.get("Password");
			return "1";
		case "ResetPassword":
			account(p.get("Username")).resetRequests++;
			return "1";
		default:
			throw new Fault("Unknown operation " + operation);
		}
	}

	private Account account(String email) throws Fault {
		Account account = accounts.get(email == null ? "" : email);
		if (account == null) {
			throw new Fault("The account " + email + " was not found");
		}
		return account;
	}

	private Account byTicket(String ticket) throws Fault {
		String email = ticket == null ? null : tickets.get(ticket);
		if (email == null) {
			throw new Fault("Invalid ticket");
		}
		return account(email);
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (!(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
