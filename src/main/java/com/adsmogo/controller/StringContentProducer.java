/*
 * Writes its string to the request stream as UTF-8 when the EntityTemplate built by
 * AdsMogoNetWorkHelper is sent. Closing the writer also closes the given stream.
 */
package com.adsmogo.controller;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class StringContentProducer implements ContentProducer {
    private final String content;

    StringContentProducer(AdsMogoNetWorkHelper adsMogoNetWorkHelper, String content) {
        this.content = content;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
        writer.write(this.content);
        writer.flush();
        writer.close();
    }
}
