/*
 * Writes a text export file. writeHeader creates or overwrites the file at the given path and
 * writes the header, writeDataLine appends each string exactly as given, and close flushes and
 * releases the file, so writeHeader must be called first.
 */
package com.dalralix.dds2.greed.export.historicaldata;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class CSVWriter implements IFileWriter {

    /**
     * Null until writeHeader opens the file.
     */
    private Writer writer;
    private String fullFileName;

    public CSVWriter(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    public void writeHeader(String header) throws IOException {
        FileWriter fileWriter = new FileWriter(new File(fullFileName));
        writer = new BufferedWriter(fileWriter);

        //write header string
        writer.append(header, 0, header.length());

    }

    public void writeDataLine(String line) throws IOException {
        writer.write(line);
    }

    public void close() throws IOException {
        writer.close();
    }
}
