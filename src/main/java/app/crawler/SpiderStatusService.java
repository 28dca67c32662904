package app.crawler;

/**
 * What a remote spider node answers about itself, at "_ah/remote/API202": its status ("OK" when
 * it runs).
 */
public interface SpiderStatusService {

    String getStatus();
}
