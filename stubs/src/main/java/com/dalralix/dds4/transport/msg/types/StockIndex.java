// Stand-in for the transport message library (outside code): news StockIndex; its constants bear the names of the news filter's values, which are converted by name.
package com.dalralix.dds4.transport.msg.types;

public enum StockIndex {
    DOW_JONES, SP_500, NASDAQ, FTSE_100, DAX, CAC_40, NIKKEI_225
}
