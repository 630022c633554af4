/*
 * Wraps an httpmime MultipartEntityBuilder as an HttpEntity. Parts go into the builder, the built
 * entity is made on first need and cached, and every HttpEntity method is forwarded to it. writeTo
 * sends through a counting stream that reports the running byte total to the listener. Add all
 * parts before asking for the length or writing, since a later addPart drops the cached entity.
 */
package com.alnoza.stylebaby.utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart form body (httpmime) that reports the bytes written so far while it is sent.
 */
public class EditorAndroidMultiPartEntity implements HttpEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * It is called without a null check on every write, so it must not be null when writeTo runs.
     */
    private final ProgressListener listener;
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    private HttpEntity entity;

    public EditorAndroidMultiPartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    public void addPart(String name, ContentBody body) {
        builder.addPart(name, body);
        // Forces a rebuild that includes the new part, since the entity already built would leave
        // it out.
        entity = null;
    }

    /** The form built from the parts added so far; it keeps its boundary once built. */
    private HttpEntity entity() {
        if (entity == null) {
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public long getContentLength() {
        return entity().getContentLength();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Each call gets a fresh counter, so a repeated send reports from zero again. For example,
        // writes of 4096 then 1000 bytes report 4096 and then 5096.
        entity().writeTo(new FilterOutputStream(out) {
            long transferred;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }

    @Override
    public boolean isRepeatable() {
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @Override
    @Deprecated
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }
}
