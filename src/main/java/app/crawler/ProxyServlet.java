/*
 * Fetches an external page for a site and returns it as HTML that a browser can mark up in place.
 * The page is fetched through the page test service, and its root-relative links are made
 * absolute. Scripts, event handler attributes and script URLs are stripped, a base tag is added,
 * and the program's own marking script is injected. The steps must run in this order: stripping
 * has to happen before injection, or the injected scripts would be removed as well.
 */
package app.crawler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ProxyServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		handleRequest(request, response, "POST");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		handleRequest(request, response, "POST");
	}

	public void handleRequest(HttpServletRequest request, HttpServletResponse response, String method)
			throws IOException {
		ServiceContext context = AppContextHolder.getInstance().getServiceContext();
		// Without permission, the caller gets a JSON body with code 401 and a localized message,
		// sent as plain text.
		if (!context.getAccessControl().getPermissions().readXPathServlet()) {
			Map<String, String> map = new HashMap<String, String>(2);
			map.put("code", "401");
			map.put("message", MessageResolver.getMessage("common.no.permissions"));
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/plain");
			response.getWriter().write(TypeToken.toJson(map));
			response.getWriter().close();
			return;
		}
		String url = null;
		String siteId = null;
		try {
			String urlVal = request.getParameter("u");
			if (urlVal != null && !"".equals(urlVal)) {
				urlVal = UrlHelper.decode(urlVal);
				url = urlVal;
			}
			// A missing URL, or one that is not http or https after decoding, ends the request
			// with an empty body. The finally block still closes the writer.
			if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
				return;
			}
			siteId = request.getParameter("siteId");
			// A missing or non-numeric siteId throws here, and the catch below prints the
			// exception text as the response.
			Long siteIdVal = Long.valueOf(siteId);
			TestResult result = (TestResult) context.getPageTestService()
					.fetchPage(siteIdVal, url);
			final String pageUrl = result.getUrl();
			String base = StringUtil2.getBaseUrl(pageUrl);
			String pageResult_ = result.getContent();
			String pageResult = null;
			response.setContentType("text/html");
			response.setCharacterEncoding(result.getCharset());
			pageResult = pageResult_;
			// Group 2 is the attribute value. Only values starting with "/" are rewritten to
			// absolute URLs against the fetched page's URL; the base tag handles the remaining
			// relative values.
			String regex = "(href|src|action)=[\"|'](.*?)[\"|']";
			pageResult = RegexUtil.replaceGroup(regex, pageResult, new RegexUtil.ReplaceCallback() {
				@Override
				public String replace(String path, String val) {
					if (!val.startsWith("/")) {
						return path;
					}
					String newUrl = StringUtil2.toAbsoluteUrl(pageUrl, val);
					// The \Q and \E quoting makes the old value match literally, even if it
					// contains regex characters.
					path = path.replaceFirst("\\Q" + val + "\\E", newUrl);
					return path;
				}
			}, 2);
			String server = context.getServiceUrl();
			if (server == null) {
				// Set only in the test environment; elsewhere the program's own URL is the one this
				// request came to, less the servlet's "proxy".
				server = request.getRequestURL().toString().replaceFirst("[^/]*$", "");
			}
			server = Pattern.compile("(https://)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(server)
					.replaceFirst("http://");
			String html = "<!DOCTYPE html>";
			html = html + pageResult;
			html = stripActiveContent(html);
			regex = "(<\\s*head[^>]*?>)";
			// The base URL is HTML-escaped and quoted for replaceFirst, so "$" or "\" in it are
			// inserted literally. The tag goes only after the first head opening tag.
			html = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html)
					.replaceFirst("$1<base href=\"" + Matcher.quoteReplacement(StringEscapeUtils.escapeHtml(base)) + "\"/>");
			regex = "(<\\s*body[^>]*?>)";
			// Defines the program URL for the injected script, then loads the marking script from
			// that URL right after the first body opening tag.
			html = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html).replaceFirst(
					"$1<script type=\"text/javascript\">var newcrawler_server_url='" + server
							+ "';</script><script type=\"text/javascript\" src=\"" + server
							+ "static/xpath/mark-min.js?v2.2\" charset=\"utf-8\"></script>");
			response.getWriter().print(html);
		} catch (Exception e) {
			// Any failure is reported as plain exception text in the response instead of an error
			// status.
			response.getWriter().print(e.toString());
		} finally {
			response.getWriter().close();
		}
	}

	/**
	 * Removes every script element. It then drops attributes whose name starts with "on" or equals
	 * "srcdoc", and any attribute whose value, once whitespace and control characters are removed
	 * and lowercased, starts with "javascript:" or "vbscript:". Names are collected first and
	 * removed afterwards, so the attribute collection is not changed while it is being iterated.
	 */
	private static String stripActiveContent(String html) {
		Document document = Jsoup.parse(html);
		document.select("script").remove();
		for (Element element : document.getAllElements()) {
			List<String> names = new ArrayList<String>();
			for (Attribute attribute : element.attributes()) {
				String name = attribute.getKey().toLowerCase(Locale.ROOT);
				String value = attribute.getValue().replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase(Locale.ROOT);
				if (name.startsWith("on") || "srcdoc".equals(name) || value.startsWith("javascript:")
						|| value.startsWith("vbscript:")) {
					names.add(attribute.getKey());
				}
			}
			for (String name : names) {
				element.removeAttr(name);
			}
		}
		return document.outerHtml();
	}
}
