// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

/** A news story as the platform shows it. */
public interface INewsMessage {

    /** What a message does to the stories already shown. */
    enum Action {
        INSERT, DELETE
    }

    String getId();

    String getHeader();

    /** The story text, or null while it is not loaded. */
    String getContent();

    long getPublishDate();

    /** Null marks the end of a load. */
    Action getAction();
}
