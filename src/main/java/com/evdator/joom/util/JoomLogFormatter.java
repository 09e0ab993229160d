/*
 * Formats java.util.logging records as one line holding the level, a timestamp and the message.
 * When the record carries a throwable, its full stack trace follows on the next lines.
 */
package com.evdator.joom.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class JoomLogFormatter extends Formatter {
    
    private static final SimpleDateFormat formatter =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    @Override
    public String format(LogRecord logRecord) {
        StringBuffer buf = new StringBuffer(1000);
        
        buf.append("[" + logRecord.getLevel() + "] ");
        // Stamps the time of formatting, not the record's creation time, giving lines such as
        // "[INFO] [yyyy-MM-dd HH:mm:ss] text".
        buf.append("[" + formatter.format(new Date()) + "] ");
        // formatMessage localizes the message and fills in the record's parameters.
        buf.append(formatMessage(logRecord));
        buf.append('\n');
        // The newline above places the trace on its own lines.
        if (logRecord.getThrown() != null) {
            StringWriter stringWriter = new StringWriter();
            logRecord.getThrown().printStackTrace(new PrintWriter(stringWriter));
            buf.append(stringWriter.getBuffer());
        }
        return buf.toString();
    }
}
