/*
 * Builds a multipart/form-data HTTP body entirely in a byte buffer. addPart appends a token field
 * and a file part. The closing boundary END is never stored; it is added on every read instead.
 * Because of that, getContentLength, getContent and writeTo all see the parts plus END, and more
 * parts can be added until the entity is sent.
 */
package com.velrezo.hrcht5125.viewutil;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/form-data body with the boundary AaB03x, held in memory (known length, repeatable).
 */
public class MultipartEntity extends AbstractHttpEntity {
    private static final String BOUNDARY = "AaB03x";
    private static final byte[] END = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    public MultipartEntity() {
        setContentType("multipart/form-data; boundary=" + BOUNDARY);
    }

    /** Adds the token as the form field "token" and the stream as the file part {@code name}. */
    public void addPart(String token, String name, String fileName, InputStream in) {
        // A read failure is rethrown as IllegalStateException, and whatever was already written
        // stays in the buffer.
        try {
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n");
            write("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                    + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            byte[] buf = new byte[4096];
            // Copies the whole stream in 4 KB chunks until read returns -1. The stream is not
            // closed here, so the caller still owns it.
            for (int n; (n = in.read(buf)) != -1; ) {
                parts.write(buf, 0, n);
            }
            // This CRLF ends the file data, so the next boundary or END starts on its own line.
            write("\r\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        parts.write(b, 0, b.length);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // Example: 1000 buffered bytes plus the 12 bytes of "--AaB03x--\r\n" give 1012.
        return parts.size() + END.length;
    }

    @Override
    public InputStream getContent() {
        // Each call returns a fresh stream over a snapshot of the buffer, which is what makes the
        // entity repeatable.
        return new SequenceInputStream(new ByteArrayInputStream(parts.toByteArray()), new ByteArrayInputStream(END));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        parts.writeTo(out);
        out.write(END);
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
