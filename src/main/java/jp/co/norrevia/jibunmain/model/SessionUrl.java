/*
 * Stores host, path, query and a base URL, all starting as empty strings. hasContent reports
 * whether any of the four is non-empty.
 */
package jp.co.norrevia.jibunmain.model;

import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Holder for the parts of a URL plus an optional "baseUrl" that is
 * returned with the current session id appended.
 */
public class SessionUrl {
    private String host;
    private String path;
    private String query;
    private String baseUrl;

    public SessionUrl() {
        DebugLog.logEnter();
        this.host = "";
        this.path = "";
        this.query = "";
        this.baseUrl = "";
    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String value) {
        this.query = value;
    }

    public String getSessionUrl() {
        // An empty base URL is returned as is, so no bare ";jsessionid=" is produced; a base of
        // "a/b" gives "a/b;jsessionid=" followed by the handler's note value.
        return this.baseUrl.isEmpty()
                ? this.baseUrl
                : this.baseUrl + ";jsessionid=" + AppState.getDbHandler().getNote();
    }

    public void setBaseUrl(String value) {
        this.baseUrl = value;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String value) {
        this.host = value;
    }

    public boolean hasContent() {
        // Each part must be non-null for this check.
        return this.host.length() != 0
                || this.path.length() != 0
                || this.query.length() != 0
                || this.baseUrl.length() != 0;
    }
}
