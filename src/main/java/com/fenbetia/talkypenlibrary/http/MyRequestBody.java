package com.fenbetia.talkypenlibrary.http;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that keeps what it carries, so a sent request can be read back: mContent for a
 * text body (HttpUtils2.getHttpMsg), mFilepath for a file part (the chat screens' getHttpFilePath).
 */
public class MyRequestBody extends RequestBody {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public String mContent;
    public String mFilepath;
    private MediaType mContentType;

    private MyRequestBody(MediaType contentType) {
        mContentType = contentType;
    }

    public static MyRequestBody create(MediaType contentType, String content) {
        MyRequestBody body = new MyRequestBody(contentType);
        body.mContent = content;
        return body;
    }

    public static MyRequestBody create(MediaType contentType, File file) {
        MyRequestBody body = new MyRequestBody(contentType);
        body.mFilepath = file.getPath();
        return body;
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        if (mFilepath != null) {
            return new File(mFilepath).length();
        }
        return mContent.getBytes(UTF_8).length;
    }

    /**
     * A missing file throws FileNotFoundException here, so the call ends in onError.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (mFilepath != null) {
            Source source = Okio.source(new File(mFilepath));
            try {
                sink.writeAll(source);
            } finally {
                source.close();
            }
        } else {
            sink.write(mContent.getBytes(UTF_8));
        }
    }
}
