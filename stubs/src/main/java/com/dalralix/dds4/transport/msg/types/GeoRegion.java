// Stand-in for the transport message library (outside code): news GeoRegion; its constants bear the names of the news filter's values, which are converted by name.
package com.dalralix.dds4.transport.msg.types;

public enum GeoRegion {
    US, CA, GB, DE, FR, IT, ES, CH, JP, CN, AU, NZ, EUROZONE
}
