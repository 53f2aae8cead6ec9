package com.syrato.ppssdk.utils

/**
 * Patterns for SimpleDateFormat-style formatters, shared across parsing and display.
 */
object DateFormats {
    /**
     * The quoted 'Z' is a literal character; no zone offset is parsed or written.
     */
    const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    /**
     * Writes the six-digit fraction as milliseconds followed by "000". SimpleDateFormat reads any
     * fraction as milliseconds, so parse such a timestamp with ISO_FORMAT_WITHOUT_TIME_ZONE in UTC,
     * which stops at the seconds.
     */
    const val ISO_FORMAT_WITH_MS = "yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'"
    const val ISO_FORMAT_WITHOUT_TIME_ZONE = "yyyy-MM-dd'T'HH:mm:ss"
    const val ORDER_DISPLAY = "MMM d, yyyy h:mm a"
    const val EVENT_DATE = "yyyy/MM/dd HH:mm"
    const val EVENT_DISPLAY_DATE = "MMM dd, yy"
    const val EVENT_DISPLAY_FULL_DATE = "MMM dd, yy h:mm a"
    const val MONTH_KEY = "yyyy-MM"
    const val CALENDAR_KEY = "yyyy-MM-dd"
    const val TIME_SLOT_DATE = "yyyy-MM-dd"
    const val TIME_SLOT_TIME = "HH:mm:ss"
    const val TIME_SLOT_TIME_DISPLAY = "hh:mm a"
    const val EXPIRE_FORMAT = "hh:mm a MMM d, yy"
    /**
     * Minutes are unpadded, e.g. 5 min 7 s gives "5:07".
     */
    const val TIMER_FORMAT = "m:ss"
    const val TIME_SLOT_DATE_DISPLAY = "dd MMM, yyyy"
    const val CARD_EXPIRE_DATE = "MM/yy"
}
