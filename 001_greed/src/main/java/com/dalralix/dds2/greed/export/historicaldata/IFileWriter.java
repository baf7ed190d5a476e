/*
 * Output contract for export files: one header, then data lines, then close.
 */
package com.dalralix.dds2.greed.export.historicaldata;

import java.io.IOException;

public interface IFileWriter {

    void writeHeader(String header) throws IOException;

    void writeDataLine(String data) throws IOException;

    void close() throws IOException;
}
