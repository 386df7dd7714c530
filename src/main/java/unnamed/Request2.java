/*
 * Request built from a RequestBuilder: the constructor copies URL, method, body and tags and turns
 * the builder's headers into a HeaderList, and newBuilder reverses this. cacheControl is the only
 * non-final field, and nothing here sets it. toString prints a one-line summary.
 */
package unnamed;

import java.util.Iterator;

public final class Request2 {
    public final HttpUrl url;
    public final String method;
    public final HeaderList headers;
    public final RequestBody body;
    public final TagBasedDelegate tags;

    public CacheControl cacheControl;

    public Request2(RequestBuilder builder) {
        HttpUrl url = (HttpUrl) builder.url;
        // If Checks.fail returns, throw null still raises a NullPointerException, so construction
        // never proceeds with a null URL.
        if (url == null) {
            Checks.fail("url == null");
            throw null;
        }
        this.url = url;
        this.method = builder.method;
        HeaderBuilder headerBuilder = (HeaderBuilder) builder.headers;
        headerBuilder.getClass();
        // getClass forces a non-null header builder before the conversion.
        this.headers = ImmutableUtil.toHeaders(headerBuilder);
        this.body = (RequestBody) builder.body;
        this.tags = (TagBasedDelegate) builder.tags;
    }

    public final RequestBuilder newBuilder() {
        RequestBuilder builder = new RequestBuilder();
        builder.url = this.url;
        builder.method = this.method;
        builder.body = this.body;
        builder.tags = this.tags;
        // Only the headers are converted back; url, method, body and tags are passed on as the
        // same references.
        builder.headers = ImmutableUtil.toBuilder(this.headers);
        return builder;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(32);
        sb.append("Request{method=");
        sb.append(this.method);
        sb.append(", url=");
        sb.append(this.url);

        HeaderList headerList = this.headers;
        int headersSize = headerList.size();

        // With no headers, the whole headers=[...] part is left out.
        if (headersSize != 0) {
            sb.append(", headers=[");
            Iterator iterator = headerList.iterator();
            int i = 0;
            while (true) {
                SkippingIterator skippingIterator = (SkippingIterator) iterator;
                if (!skippingIterator.hasNext()) {
                    sb.append(']');
                    break;
                }
                Object next = skippingIterator.next();
                int index = i + 1;
                // Guards the counter against wrapping past Integer.MAX_VALUE into a negative
                // value.
                if (i < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                HeaderEntry headerEntry = (HeaderEntry) next;
                String name = (String) headerEntry.first;
                String value = (String) headerEntry.second;
                // The separator goes before each entry after the first, so two unmasked headers
                // A:1 and B:2 print as headers=[A:1, B:2].
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(name);
                sb.append(':');
                // values of sensitive headers are masked
                sb.append(SensitiveHeaders.isSensitiveHeader(name) ? "██" : value);
                i = index;
            }
        }

        TagBasedDelegate tagBasedDelegate = TagBasedDelegate.EMPTY;
        TagBasedDelegate tagBasedDelegate2 = this.tags;
        // Tags appear only when BundleUtils.areEqual finds them different from
        // TagBasedDelegate.EMPTY.
        if (!BundleUtils.areEqual(tagBasedDelegate2, tagBasedDelegate)) {
            sb.append(", tags=");
            sb.append(tagBasedDelegate2);
        }

        sb.append('}');
        return sb.toString();
    }
}
