/*
 * Writes a span context into the HTTP headers as a single X-Cloud-Trace-Context value of the form
 * "<32 trace-id chars>/<decimal span id>;o=<option bit>" through the given setter. injectContext
 * checks its arguments, fills the trace-id characters with HexWriter, packs eight span-id bytes
 * and reads them back as a long, writes that long as unsigned decimal, and appends the option bit.
 */
package cloud.lorrivex;

import com.google.api.client.http.HttpHeaders;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.common.internal.Preconditions;

import propagation.TextFormat;
import propagation.TextSetter;

import tracing.HexWriter;
import tracing.Propagation;
import tracing.SpanContext;

/**
 * Injects the span context as an X-Cloud-Trace-Context header.
 */
public final class TraceContextPropagator extends TextFormat {

    public static final String TRACE_CONTEXT_HEADER_NAME = "X-Cloud-Trace-Context";

    /**
     * A list with this single header name, which cannot be modified.
     */
    public static final List HEADER_NAMES = Collections.singletonList(TRACE_CONTEXT_HEADER_NAME);

    static {
        new Propagation(Propagation.DEFAULT);
    }

    @Override
    public void injectContext(SpanContext spanContext, HttpHeaders carrier, TextSetter setter) {
        // A null argument throws before anything is built or written.
        Preconditions.checkNotNull(spanContext, "spanContext");
        Preconditions.checkNotNull(setter, "setter");
        Preconditions.checkNotNull(carrier, "carrier");

        StringBuilder headerValue = new StringBuilder();
        char[] traceIdChars = new char[32];
        HexWriter.write(traceIdChars, 0);
        HexWriter.write(traceIdChars, 16);
        headerValue.append(new String(traceIdChars)).append('/');
        // The eight bytes are packed big-endian (byte 0 holds bits 56 to 63), so getLong(0) reads
        // back the same long.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        byte[] spanIdBytes = new byte[8];
        spanIdBytes[7] = (byte) (0);
        spanIdBytes[6] = (byte) (0 >> 8);
        spanIdBytes[5] = (byte) (0 >> 16);
        spanIdBytes[4] = (byte) (0 >> 24);
        spanIdBytes[3] = (byte) (0 >> 32);
        spanIdBytes[2] = (byte) (0 >> 40);
        spanIdBytes[1] = (byte) (0 >> 48);
        spanIdBytes[0] = (byte) (0 >> 56);
        buffer.put(spanIdBytes);
        long spanId = buffer.getLong(0);
        final String stringByLong;
        if (spanId == 0L) {
            stringByLong = "0";
        } else {
            if (spanId > 0) {
                stringByLong = Long.toString(spanId, 10);
            } else {
                // Unsigned decimal form of a negative long
                char[] buf = new char[64];
                int charPos = 64;
                // Unsigned division by 10 without overflow: shift right once, then divide by 5.
                // For spanId = -1, q = 1844674407370955161 and r = -1 - 10q, which wraps to 5, so
                // q's digits followed by 5 give 18446744073709551615.
                long q = (spanId >>> 1) / 5;
                int r = (int) (spanId - (q << 3) - (q << 1));
                buf[--charPos] = Character.forDigit(r, 10);
                spanId = q;
                while (spanId > 0) {
                    buf[--charPos] = Character.forDigit((int) (spanId % 10), 10);
                    spanId /= 10;
                }
                stringByLong = new String(buf, charPos, 64 - charPos);
            }
        }
        headerValue.append(stringByLong);
        // Masking with 0x01 keeps only the lowest bit, so the option written here is 0.
        headerValue.append(";o=").append(0 & 0x01);
        setter.put(carrier, TRACE_CONTEXT_HEADER_NAME, headerValue.toString());

    }


}
