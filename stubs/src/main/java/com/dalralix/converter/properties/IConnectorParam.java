// Stand-in for the MQL converter library (outside code): the members that the platform calls.
package com.dalralix.converter.properties;

/** One input parameter declared in an MQL source, with its default value. */
public interface IConnectorParam {
    /** How the parameter's value is picked in a dialog. */
    enum FileChooserType { NONE, FILE }

    String getName();
    /** The default as Integer, Long (datetime), Double, Boolean or String. */
    Object getValue();
    FileChooserType getFileChooserType();
}
