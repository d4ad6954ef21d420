// Stands in for the app's dispatch server (which isn't available): one request as the server received it.
package dispatchserver;

import com.sun.net.httpserver.Headers;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Received {
    public final long at = System.currentTimeMillis();
    public final String method;
    /** path without the leading "/" and without the tunnel prefix, e.g. "job/J1001", "polling/2/270/17" */
    public final String path;
    /** "", "loktunnel/" or "loktunnelyves/" */
    public final String prefix;
    public final Map<String, String> query;
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** children of the XML body's root element by name (readpush: its ids joined by ",") */
    public final Map<String, String> fields;
    public final byte[] body;
    /** the file of a multipart upload (or of a raw image/* body), else null */
    public final byte[] upload;
    public final String uploadName;

    Received(String method, URI uri, Headers h, byte[] body) {
        this.method = method;
        String p = uri.getPath().replaceFirst("^/+", "");
        prefix = p.startsWith("loktunnelyves/") ? "loktunnelyves/" : p.startsWith("loktunnel/") ? "loktunnel/" : "";
        path = p.substring(prefix.length());
        query = Collections.unmodifiableMap(Wire.query(uri.getRawQuery()));
        // the HTTP server reads header bytes as ISO-8859-1; the app writes its header values (Extras' signee name) as UTF-8
        h.forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : new String(v.get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
        this.body = body;
        String type = headers.getOrDefault("Content-Type", "");
        Object[] part = type.startsWith("multipart/") ? Wire.filePart(body, type) : null;
        upload = part != null ? (byte[]) part[0] : type.startsWith("image/") ? body : null;
        uploadName = part != null ? (String) part[1] : null;
        fields = Collections.unmodifiableMap(upload == null ? Wire.fields(text()) : new LinkedHashMap<>());
    }

    public String field(String name) {
        return fields.get(name);
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return method + " /" + prefix + path + " " + (upload != null ? "upload " + upload.length + " bytes" : fields);
    }
}
