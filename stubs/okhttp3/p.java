package okhttp3;

import java.io.IOException;

import okio.BufferedSink;

/**
 * Stand-in for okhttp's obfuscated form body (okhttp3.p, not served): a form-encoded request body
 * built by {@link a_2}, handing on to the served {@link FormBody} of okhttp 3.14.9.
 */
public final class p extends RequestBody {

    private final FormBody body;

    private p(FormBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }

    /**
     * Builder of the form: a(name, value) adds a field, a() builds the body.
     */
    public static final class a_2 {

        private final FormBody.Builder builder = new FormBody.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public p a() {
            return new p(builder.build());
        }
    }
}
