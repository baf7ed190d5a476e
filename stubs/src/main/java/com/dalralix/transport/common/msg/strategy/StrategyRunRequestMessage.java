// Stand-in for the transport message library (outside code): asks the server to run a strategy with parameters on instruments.
package com.dalralix.transport.common.msg.strategy;

import com.dalralix.transport.common.msg.ProtocolMessage;

import java.util.Collection;
import java.util.Set;

public class StrategyRunRequestMessage extends ProtocolMessage {
    private static final long serialVersionUID = 1L;

    private String strategyName;
    private Collection<StrategyParameter> parameters;
    private Set<String> instruments;
    private byte[] file;
    private String fileHash;

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public Collection<StrategyParameter> getParameters() {
        return parameters;
    }

    public void setParameters(Collection<StrategyParameter> parameters) {
        this.parameters = parameters;
    }

    public void setInstruments(Set<String> instruments) {
        this.instruments = instruments;
    }

    /** The strategy's pack. */
    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    /** SHA-256 of the pack, hexadecimal. */
    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }
}
