/*
 * Builds NetscapeSpec handlers, each given the same header lines; the no-argument constructor
 * passes null.
 */
package app.crawler;

public class RequestHandlerFactory implements RequestHandlerProvider{

	private final String[] headerLines;
	public RequestHandlerFactory(String[] headerLines){
      this.headerLines = headerLines;
    }
    public RequestHandlerFactory(){
      this(null);
    }

	@Override
	public ResultFetcher createHandler(RequestInfo info) {
		return new NetscapeSpec(this.headerLines);
	}

}
